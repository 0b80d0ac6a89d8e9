/*
 * Keeps the local voice pack in step with a remote manifest on a daemon thread.
 * startBackgroundSync claims a single run flag, and sync then fetches and parses the manifest,
 * diffs it against HfVoicePackCache's index and disk, and downloads the changed files. Each file
 * is checked against its sha1 before it is written. The index is rewritten only after every
 * download lands. Progress and results go into one immutable SyncState that is replaced whole, so
 * state() callers on other threads always see a consistent snapshot.
 */
package dev.dorravo.client.audio

import com.google.gson.JsonParser
import dev.dorravo.client.config.HfClientConfig
import org.slf4j.LoggerFactory
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration
import java.util.HexFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Brings `resourcepacks/DorraVoNpcVoices` in line with the voice-pack manifest, off the client thread.
 * Manifest: `{"version": "7", "files": [{"path": "assets/dorravo/sounds/npc/a.ogg", "sha1": "<hex>"}]}`;
 * each path resolves against the manifest URL and lands at the same path in the pack folder. A file is
 * fetched only when its sha1 differs from the cache index or it is missing on disk.
 */
object HfVoicePackSync {
    private val log = LoggerFactory.getLogger("DorraVoClient")
    private const val BANNER_MS = 5000L

    data class SyncState(
        val active: Boolean = false,
        /** "manifest" while the manifest is fetched, then "download". */
        val phase: String = "",
        val total: Int = 0,
        val completed: Int = 0,
        val message: String = "",
        val lastError: String = "",
        val bannerUntilMs: Long = 0L,
    )

    private data class Entry(val path: String, val sha1: String)

    private val running = AtomicBoolean(false)
    @Volatile private var state = SyncState()
    /**
     * Built lazily, so the first fetch on the sync thread creates it.
     */
    private val http: HttpClient by lazy {
        HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build()
    }

    fun state(): SyncState = state

    /**
     * Returns false, and starts nothing, while a sync is running.
     */
    fun startBackgroundSync(): Boolean {
        // The compare-and-set checks and claims the flag in one step, so two callers cannot both
        // start a run.
        if (!running.compareAndSet(false, true)) return false
        // A new run clears the previous error and banner.
        state = SyncState(active = true, phase = "manifest", message = "проверка…")
        // The URL is read on the calling thread, before the worker exists.
        val url = HfClientConfig.voicePackManifestUrl()
        Thread({
            try {
                sync(url)
            } finally {
                // Releasing the flag in finally frees it even when sync throws an Error, which its
                // own catch does not handle.
                running.set(false)
            }
        }, "DorraVo voice sync").apply { isDaemon = true }.start()
        return true
    }

    private fun sync(manifestUrl: String) {
        try {
            val base = URI.create(manifestUrl)
            val (version, entries) = parseManifest(String(fetch(base), Charsets.UTF_8))
            val dir = HfVoicePackCache.packDir()
            val known = HfVoicePackCache.loadIndex().files
            // If the index maps a.ogg to abc and the manifest also says abc, a.ogg is skipped
            // while it exists on disk. It is fetched again if it was deleted, or if the index has
            // no entry for it.
            val todo = entries.filter { known[it.path] != it.sha1 || !Files.exists(dir.resolve(it.path)) }
            state = state.copy(phase = "download", total = todo.size, completed = 0, message = "загрузка…")
            for (entry in todo) {
                val bytes = fetch(base.resolve(entry.path))
                // A mismatch aborts the whole run, and files already written stay on disk.
                if (sha1(bytes) != entry.sha1) throw IOException("sha1 mismatch: ${entry.path}")
                val target = dir.resolve(entry.path)
                Files.createDirectories(target.parent)
                Files.write(target, bytes)
                state = state.copy(completed = state.completed + 1)
            }
            // The index is built from the full manifest, so paths the manifest dropped leave the
            // index, though their files remain.
            HfVoicePackCache.writeIndex(HfVoicePackCache.Index(version, entries.associate { it.path to it.sha1 }))
            state = state.copy(
                active = false,
                message = if (todo.isEmpty()) "v$version, без изменений" else "v$version, обновлено ${todo.size}",
                bannerUntilMs = System.currentTimeMillis() + BANNER_MS,
            )
        } catch (e: Exception) {
            val error = e.message ?: e.javaClass.simpleName
            log.warn("Voice pack sync failed: {}", error)
            state = state.copy(
                active = false,
                message = "ошибка — $error",
                lastError = error,
                bannerUntilMs = System.currentTimeMillis() + BANNER_MS,
            )
        }
    }

    private fun fetch(uri: URI): ByteArray {
        val request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30)).GET().build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofByteArray())
        // Redirects are followed first, so this checks the final response's status.
        if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()}: $uri")
        return response.body()
    }

    private fun parseManifest(text: String): Pair<String, List<Entry>> =
        runCatching {
            val root = JsonParser.parseString(text).asJsonObject
            val entries = root.getAsJsonArray("files").map {
                val file = it.asJsonObject
                // Lower-casing matches the lowercase hex that HexFormat.of() produces in sha1.
                Entry(file.get("path").asString, file.get("sha1").asString.lowercase())
            }
            // A missing field throws inside runCatching and comes out as an IOException, which
            // sync reports as an error.
            root.get("version").asString to entries
        }.getOrElse { throw IOException("bad manifest: ${it.message ?: it.javaClass.simpleName}") }

    private fun sha1(bytes: ByteArray): String =
        HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes))
}
