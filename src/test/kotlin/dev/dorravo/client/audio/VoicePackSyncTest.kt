/*
 * Serves a voice pack from a local HTTP server on a free port: /vp/manifest.json lists every path
 * in files or sha1s with a sha1 and version "7", and other paths return their bytes or 404. hits
 * counts requests per path. Each test points the config at this server, starts a background sync
 * once none is running, polls until it is inactive, and then checks the state, the saved index and
 * the files on disk.
 */
package dev.dorravo.client.audio

import com.sun.net.httpserver.HttpServer
import dev.dorravo.client.TestGame
import dev.dorravo.client.config.HfClientConfig
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.HexFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class VoicePackSyncTest {
    /**
     * The nonce makes file contents, and so their sha1, differ from any pack left in the test-game
     * folder by an earlier run, so files really are fetched.
     */
    private val nonce = System.nanoTime().toString()
    private val files = ConcurrentHashMap<String, ByteArray>()
    /**
     * An entry here overrides the sha1 the manifest lists, and it can list a path that files does
     * not serve.
     */
    private val sha1s = ConcurrentHashMap<String, String>()
    private val hits = ConcurrentHashMap<String, Int>()
    /**
     * While set, manifest requests block on this latch, which keeps a sync active.
     */
    @Volatile private var gate: CountDownLatch? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val path = ex.requestURI.path.removePrefix("/vp/")
            hits.merge(path, 1, Int::plus)
            val body = if (path == "manifest.json") {
                gate?.await()
                // When a path is in sha1s, that value is used and files[it]!! is never evaluated,
                // so a listed but unserved path does not throw.
                val list = (files.keys + sha1s.keys).sorted().distinct().joinToString(",") { """{"path":"$it","sha1":"${sha1s[it] ?: sha1(files[it]!!)}"}""" }
                """{"version":"7","files":[$list]}""".toByteArray()
            } else files[path]
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        start()
    }
    /**
     * Captured when the test instance is created, so tearDown can restore the URL the other tests
     * rely on.
     */
    private val oldUrl = HfClientConfig.voicePackManifestUrl()

    @BeforeEach
    fun setUp() {
        TestGame.start()
        HfClientConfig.setVoicePackManifestUrl("http://127.0.0.1:${server.address.port}/vp/manifest.json")
    }

    @AfterEach
    fun tearDown() {
        HfClientConfig.setVoicePackManifestUrl(oldUrl)
        server.stop(0)
    }

    @Test
    fun `a sync fetches what changed or went missing and writes the index, and a running sync blocks another`() {
        val a = "assets/dorravo/sounds/npc/a.ogg"
        val b = "assets/dorravo/sounds/npc/b.ogg"
        files[a] = "a$nonce".toByteArray()
        files[b] = "b$nonce".toByteArray()
        // The held gate keeps the started sync active on its manifest fetch, so a second start
        // returns false. countDown sits in finally so the server thread and the sync are released
        // even if that assertion fails.
        gate = CountDownLatch(1)
        start()
        try {
            assertFalse(HfVoicePackSync.startBackgroundSync())
        } finally {
            gate!!.countDown()
        }
        val state = finish()
        assertEquals("", state.lastError)
        assertEquals(2, state.total)
        assertEquals(mapOf(a to sha1(files[a]!!), b to sha1(files[b]!!)), HfVoicePackCache.loadIndex().files)
        assertEquals("7", HfVoicePackCache.loadIndex().manifestVersion)
        assertEquals("b$nonce", Files.readString(HfVoicePackCache.packDir().resolve(b)))

        // Only the changed file a is fetched again, along with the manifest.
        hits.clear()
        files[a] = "a2$nonce".toByteArray()
        sync()
        assertEquals(mapOf("manifest.json" to 1, a to 1), hits.toMap())
        assertEquals(sha1(files[a]!!), HfVoicePackCache.loadIndex().files[a])

        hits.clear()
        // Even with an unchanged index, a file missing from disk is fetched again.
        Files.delete(HfVoicePackCache.packDir().resolve(b))
        sync()
        assertEquals(mapOf("manifest.json" to 1, b to 1), hits.toMap())
        assertEquals("b$nonce", Files.readString(HfVoicePackCache.packDir().resolve(b)))
    }

    @Test
    fun `an unreachable URL, a missing file or a wrong sha1 ends in an error and keeps the old index`() {
        val c = "assets/dorravo/sounds/npc/c.ogg"
        files[c] = "c$nonce".toByteArray()
        // This first sync sets the index that the failing syncs below must leave untouched.
        sync()
        val index = HfVoicePackCache.loadIndex()

        // Port 9 is closed, so the sync ends inactive with an error.
        HfClientConfig.setVoicePackManifestUrl("http://127.0.0.1:9/manifest.json")
        var state = sync()
        assertFalse(state.active)
        assertTrue(state.lastError.isNotEmpty())
        HfClientConfig.setVoicePackManifestUrl("http://127.0.0.1:${server.address.port}/vp/manifest.json")

        files[c] = "c2$nonce".toByteArray()
        // The served bytes no longer hash to the listed sha1.
        sha1s[c] = sha1("other".toByteArray())
        state = sync()
        assertTrue(state.lastError.startsWith("sha1 mismatch"), state.lastError)

        sha1s.clear()
        // This path is listed but not served, so the server answers 404.
        sha1s["assets/dorravo/sounds/npc/gone.ogg"] = sha1(ByteArray(1))
        state = sync()
        assertTrue(state.lastError.startsWith("HTTP 404"), state.lastError)
        assertFalse(state.active)
        assertEquals(index, HfVoicePackCache.loadIndex())
    }

    private fun sha1(bytes: ByteArray) = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes))

    /** Starts a sync once the one running (the launch sync at first) has ended. */
    private fun start() {
        // Polls every 10 ms for at most 15 seconds. startBackgroundSync returns false while a sync
        // is running.
        val until = System.currentTimeMillis() + 15_000
        while (!HfVoicePackSync.startBackgroundSync()) {
            assertTrue(System.currentTimeMillis() < until, "a sync never ended")
            Thread.sleep(10)
        }
    }

    private fun finish(): HfVoicePackSync.SyncState {
        val until = System.currentTimeMillis() + 15_000
        while (HfVoicePackSync.state().active) {
            assertTrue(System.currentTimeMillis() < until, "the sync never ended")
            Thread.sleep(10)
        }
        return HfVoicePackSync.state()
    }

    private fun sync() = start().let { finish() }
}
