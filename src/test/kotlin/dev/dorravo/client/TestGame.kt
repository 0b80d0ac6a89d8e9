package dev.dorravo.client

import host.GameServer
import host.HostExample
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

/**
 * The mod started once per test JVM as the host example starts it (fabric.mod.json, the entry
 * point, the title screen), with a player joined to the game-server stand-in. The game directory
 * is the build's `test-game` folder (surefire sets `dorravo.gameDir`); the voice-pack URL points at
 * a closed local port so the launch sync reaches nothing.
 */
object TestGame {
    val mc: Minecraft get() = Minecraft.getInstance()

    init {
        val config = FabricLoader.getInstance().configDir.resolve("dorravo-client.json")
        config.toFile().delete()
        config.toFile().writeText("""{"voicePackManifestUrl": "http://127.0.0.1:9/manifest.json"}""")
        HostExample.startMod()
        GameServer.join()
    }

    /** Touching the object starts the mod once. */
    fun start() = this

    fun ticks(n: Int = 2) = repeat(n) { mc.tick() }

    /** The server sends one payload (typed values), then [n] ticks let the client handle it. */
    fun send(line: String, n: Int = 2) {
        GameServer.send(line)
        ticks(n)
    }

    fun screen(): Screen? = mc.gui.screen()

    /** The text drawn in one frame, a line a piece. */
    fun frame(): String = mc.extractFrame().joinToString("\n") { it.text() }

    /** The texts drawn in one frame with their positions. */
    fun texts() = mc.extractFrame()

    /** Clicks at the centre of the first text drawn that equals [label]. */
    fun clickText(label: String) {
        val text = texts().firstOrNull { it.text() == label } ?: error("no \"$label\" drawn in:\n${frame()}")
        click(text.x() + 2.0, text.y() + 4.0)
    }

    fun click(x: Double, y: Double) {
        mc.mousePressed(x, y, 0)
        mc.mouseReleased(x, y, 0)
    }

    fun key(key: Int, modifiers: Int = 0) {
        mc.keyPressed(key, modifiers)
        mc.keyReleased(key)
    }

    /** The payloads the mod sent since the last call, each as its readable stream (id read first). */
    fun sent(): List<DataInputStream> {
        val out = GameServer.received().map { DataInputStream(ByteArrayInputStream(it)) }
        GameServer.clearReceived()
        return out
    }
}
