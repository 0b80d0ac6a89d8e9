package dev.dorravo.client.audio

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import net.minecraft.client.Minecraft
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * The voice pack's folder and its index: what the last sync fetched, as path → sha1.
 */
object HfVoicePackCache {
    private val gson = GsonBuilder().setPrettyPrinting().create()

    data class Index(
        val manifestVersion: String = "",
        val files: Map<String, String> = emptyMap(),
    )

    /**
     * The last index read or written. It is read from disk once, so the per-frame callers touch no
     * file.
     */
    @Volatile private var cached: Index? = null

    fun packDir(): Path =
        Minecraft.getInstance().gameDirectory.toPath().resolve("resourcepacks").resolve("DorraVoNpcVoices")

    private fun indexFile(): Path = packDir().resolve("dorravo-index.json")

    /**
     * A missing or unreadable index gives an empty one.
     */
    fun loadIndex(): Index {
        cached?.let { return it }
        val index = runCatching {
            val file = indexFile()
            if (!Files.exists(file)) return@runCatching Index()
            val root = JsonParser.parseString(file.readText()).asJsonObject
            Index(
                manifestVersion = root.get("manifestVersion")?.asString.orEmpty(),
                files = root.getAsJsonObject("files")?.entrySet()
                    ?.associate { it.key to it.value.asString }.orEmpty(),
            )
        }.getOrDefault(Index())
        cached = index
        return index
    }

    fun writeIndex(index: Index) {
        val file = indexFile()
        Files.createDirectories(file.parent)
        file.writeText(gson.toJson(index))
        cached = index
    }
}
