/*
 * Decodes a framed binary stream into skill unlocks grouped under a string-and-int key, keeping
 * wire order through a LinkedHashMap. Any bad header, broken size limit, duplicate key, short read
 * or trailing payload byte makes read return an empty map instead of throwing.
 */
package dev.dorravo.client.menu

import java.io.ByteArrayInputStream
import java.io.DataInputStream

object SkillUnlockCodec {
    const val MAGIC = 1329746737
    const val VERSION = 1

    fun read(input: DataInputStream): Map<Pair<String, Int>, List<SkillUnlock>> = runCatching {
        if (input.available() == 0) return emptyMap()
        require(input.readInt() == MAGIC)
        require(input.readUnsignedByte() == VERSION)
        val payloadLength = input.readInt()
        require(payloadLength in 0..1_048_576 && payloadLength <= input.available())
        // Only payloadLength bytes are taken from the outer stream, so any bytes after them are
        // left unread.
        val data = DataInputStream(ByteArrayInputStream(input.readNBytes(payloadLength)))
        val groups = data.readUnsignedShort()
        require(groups <= 4096)
        var total = 0
        val result = LinkedHashMap<Pair<String, Int>, List<SkillUnlock>>()
        repeat(groups) {
            val key = data.readUTF() to data.readInt()
            val count = data.readUnsignedShort()
            total += count
            // The running total is checked across groups. For example, four groups of 4096 reach
            // 16384 and pass, but any fifth non-empty group fails the whole read.
            require(count <= 4096 && total <= 16_384 && key !in result)
            result[key] = List(count) {
                SkillUnlock(
                    group = data.readUTF(),
                    itemKey = data.readUTF(),
                    name = data.readUTF(),
                    description = data.readUTF(),
                )
            }
        }
        require(data.available() == 0)
        result
    }.getOrDefault(emptyMap())
}
