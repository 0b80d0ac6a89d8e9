/*
 * Covers the player GUI screens opened by kinds 11 to 15: expedition, guide, report, clan
 * contracts and economy terminal. Each test sends a one-chunk snapshot, clicks drawn labels and
 * decodes the actions sent under opcode 29 as kind, an int equal to the snapshot's first i32, an
 * action byte and a string. Later snapshots raise that first i32, and the asserted actions follow
 * it, as with 14 1 and then 14 2.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.TestGame
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayerGuiScreenTest {
    /** The server opens kind [kind] and sends [body] as its snapshot. */
    private fun open(kind: Int, body: String) {
        TestGame.start(); TestGame.mc.resizeDisplay(640, 360)
        TestGame.send("u8:19 u8:$kind utf:\"\"")
        snapshot(kind, body)
        assertTrue(TestGame.screen() is HfPlayerGuiScreen)
        // Drains the actions sent during opening.
        TestGame.sent()
    }

    /**
     * Resending a snapshot changes what the open screen shows.
     */
    private fun snapshot(kind: Int, body: String) = TestGame.send("u8:20 u8:$kind u16:0 u16:1 $body", 6)

    /** Clicks the first text drawn as [label]; returns the player GUI actions sent as "kind rev action arg". */
    private fun press(label: String): String {
        val t = TestGame.texts().firstOrNull { it.text() == label } ?: error("no $label in\n${TestGame.frame()}")
        TestGame.click(t.x() + 2.0, t.y() + 4.0)
        // The filter's read consumes the opcode and the rest is read in place. So "12 4 0 party"
        // is kind 12, the value 4 from the snapshot, action 0 and the section id.
        return TestGame.sent().filter { it.readUnsignedByte() == 29 }
            .joinToString(";") { "${it.readUnsignedByte()} ${it.readInt()} ${it.readUnsignedByte()} ${it.readUTF()}" }
    }

    private fun shows(vararg s: String) = TestGame.frame().let { f -> s.forEach { assertTrue(f.contains(it), "$it in\n$f") } }

    /**
     * Commands recorded on the player's connection. They show that closing sends guide and that
     * Escape on the report modal sends nothing.
     */
    private fun commands() = TestGame.mc.player!!.connection.sentCommands

    @Test
    fun `expedition shows its phase, goals and leaders`() {
        open(11, """i32:1 u8:1 bool:false i32:2 i32:7 utf:"Добыть руду" i32:3 i32:10 bool:false
            utf:"Убить стража" i32:1 i32:1 bool:true i32:40 u16:1 utf:"u" utf:"Ann" i32:50 i32:3 i32:9 bool:true""")
        shows("Полевой планшет", "НАПРЯЖЕНИЕ", "День 2/7 · ваш вклад 40", "Добыть руду", "3/10", "Убить стража",
            "Выполнено", "#1 Ann", "50 · ⚔ 3 · ⛏ 9")
    }

    @Test
    fun `guide cards send their section, filters narrow them, escape closes`() {
        // Builds a guide section: id, title, description, an empty string and its command.
        val s = { id: String, t: String -> """utf:"$id" utf:"$t" utf:"О разделе" utf:"" utf:"/$id" """ }
        open(12, """i32:4 bool:true utf:"Шаг 1" utf:"Найдите NPC" u16:2 ${s("profile", "Профиль")} ${s("party", "Пати")}""")
        shows("ВАША ИСТОРИЯ НАЧИНАЕТСЯ", "Найдите NPC", "Профиль")
        // A card click sends action 0 with the section id, and the screen then shows that
        // section's command.
        assertEquals("12 4 0 party", press("Пати"))
        shows("/party")
        // The Развитие filter hides the Пати card. Escape then closes the screen, leaving none
        // open.
        press("Развитие")
        assertTrue(!TestGame.frame().contains("Пати"))
        TestGame.key(256)
        assertNull(TestGame.screen())
    }

    @Test
    fun `report picks a player and a category, the modal closes on escape or an accepted result`() {
        open(13, """i32:2 utf:"" utf:"" i32:0 u16:1 utf:"u-bob" utf:"Bob" u16:1 utf:"cheat" utf:"Читы" utf:"Чужие моды" utf:"" """)
        press("Bob")
        shows("Жалоба на Bob", "Чужие моды")
        press("Читы")
        shows("Отправить жалобу?", "Категория: Читы")
        val before = commands().size
        // Escape here closes only the confirmation and sends no command.
        TestGame.key(256)
        assertTrue(!TestGame.frame().contains("Отправить жалобу?"))
        assertEquals(before, commands().size)
        press("Читы")
        // Sending joins the player id and category id with |, as action 2.
        assertEquals("13 2 2 u-bob|cheat", press("Отправить"))
        // A refused result keeps the modal open with its message. An accepted one shows its
        // message and closes the modal.
        TestGame.send("u8:22 bool:false utf:\"\" utf:\"Кулдаун\"")
        shows("Кулдаун", "Отправить жалобу?")
        TestGame.send("u8:22 bool:true utf:\"\" utf:\"Принято\"")
        shows("Принято")
        assertTrue(!TestGame.frame().contains("Отправить жалобу?"))
        // The next Escape closes the report screen and sends guide, the only command since the
        // count was taken.
        TestGame.key(256)
        assertEquals(listOf("guide"), commands().drop(before))
    }

    @Test
    fun `clan contracts hand in, cancel, and create through the composer`() {
        open(14, """i32:1 bool:true utf:"" i32:0 i64:900 u16:1 i64:5 utf:"minecraft:iron_ingot" i32:8 i64:200 i32:10 u8:2 i64:100 i64:500""")
        shows("Iron ingot ×8", "200 мон. · у вас 10")
        // Hand-in and cancel are actions 4 and 5, with contract id 5.
        assertEquals("14 1 4 5", press("Сдать"))
        assertEquals("14 1 5 5", press("Отменить"))
        // Contract 5 is gone: nothing listed is selected, so a new one can be composed.
        snapshot(14, """i32:2 bool:true utf:"" i32:0 i64:900 u16:1 i64:6 utf:"minecraft:coal" i32:8 i64:100 i32:1 u8:2 i64:100 i64:500""")
        press("Новый контракт")
        // Choosing the 500 reward marks it with a bullet. Creating then sends action 3 with that
        // amount.
        press("500 мон.")
        shows("• 500 мон.", "Новый контракт")
        assertEquals("14 2 3 500", press("Создать контракт"))
        press("К списку")
        // The coal contract needs 8 and the player has 1, so its button reads Не хватает ресурсов
        // and clicking it sends nothing.
        press("Coal ×8")
        shows("Не хватает ресурсов")
        assertEquals("", press("Не хватает ресурсов"))
    }

    @Test
    fun `economy terminal steps, rotates, pays and cancels, also by Escape`() {
        open(15, """i32:3 u8:0 i64:50 i64:40 utf:"север" utf:"юг" bool:true f64:5""")
        shows("НАСТРОЙКА ТЕРМИНАЛА", "Комиссия: 50 мон.", "Баланс: 40 мон.", "Вход север  →  выход юг")
        // Steps are actions 7 and 6 with signed amounts, and rotation is action 8.
        assertEquals("15 3 7 100", press("+100"))
        assertEquals("15 3 6 -10", press("-10"))
        assertEquals("15 3 8 ", press("Повернуть направление"))
        // A balance of 40 under the 50 fee blocks payment. A later snapshot with a balance of 60
        // enables Оплатить, action 2.
        snapshot(15, """i32:4 u8:1 i64:50 i64:40 utf:"" utf:"" bool:true f64:5""")
        assertEquals("", press("Не хватает монет"))
        assertEquals("15 4 9 ", press("Отмена"))
        snapshot(15, """i32:5 u8:1 i64:50 i64:60 utf:"" utf:"" bool:true f64:5""")
        assertEquals("15 5 2 ", press("Оплатить"))
        TestGame.key(256) // Escape declines the payment as "Отмена" does
        // Skips the opcode, kind and int to read the action byte, which must match Отмена's 9.
        assertEquals(9, TestGame.sent().single().let { it.readUnsignedByte(); it.readUnsignedByte(); it.readInt(); it.readUnsignedByte() })
    }
}
