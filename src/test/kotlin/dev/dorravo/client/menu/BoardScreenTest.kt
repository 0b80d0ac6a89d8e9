/*
 * Checks the board screens the server opens by kind number. Each test sends an open message and a
 * one-chunk snapshot, then reads the rendered frame and clicks drawn labels. press() returns the
 * menu actions each click sent, so every test pins both the text shown and the action code and
 * argument sent. This covers daily rewards, jobs, quests, crafts, cosmetics, parties, clans, and
 * the back and Escape keys.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.TestGame
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BoardScreenTest {
    /** The server opens board [kind] and sends [body] as its one-chunk snapshot. */
    private fun open(kind: Int, body: String) {
        TestGame.start(); TestGame.mc.resizeDisplay(640, 360)
        TestGame.send("u8:19 u8:$kind utf:\"\"")
        TestGame.send("u8:20 u8:$kind u16:0 u16:1 $body", 6)
        assertTrue(TestGame.screen() is HfBoardScreen)
        // Drains the actions sent while opening, so press() sees only those caused by its own
        // click.
        TestGame.sent()
    }

    /** Clicks the [n]th text drawn as [label]; returns the menu actions sent as "action arg". */
    private fun press(label: String, n: Int = 0): String {
        // n picks among identical labels, such as the three Снять buttons on the cosmetics board.
        val t = TestGame.texts().filter { it.text() == label }.getOrNull(n) ?: error("no $label in\n${TestGame.frame()}")
        TestGame.click(t.x() + 2.0, t.y() + 4.0)
        // The filter's read consumes the opcode byte, so the join reads the action code and its
        // string from where the filter stopped. Messages with any other opcode are dropped.
        return TestGame.sent().filter { it.readUnsignedByte() == 21 }
            .joinToString(";") { "${it.readUnsignedByte()} ${it.readUTF()}" }
    }

    private fun shows(vararg s: String) = TestGame.frame().let { f -> s.forEach { assertTrue(f.contains(it), "$it in\n$f") } }

    @Test
    fun `loading, chunks out of order, a foreign kind and a broken snapshot`() {
        TestGame.start(); TestGame.mc.resizeDisplay(640, 360)
        // The screen is up before any data arrives and shows a loading line.
        TestGame.send("u8:19 u8:9 utf:\"\"", 4)
        shows("Профиль", "Загрузка…")
        // A chunk for kind 5 is ignored by the kind 9 board.
        TestGame.send("u8:20 u8:5 u16:0 u16:1 u16:0")
        // Chunk 1 of 2 arrives first, and the board keeps loading until chunk 0 completes the
        // snapshot. The last string of this chunk feeds the rating line.
        TestGame.send("""u8:20 u8:9 u16:1 u16:2 utf:"" utf:"" utf:"" utf:"7"""")
        shows("Загрузка…")
        TestGame.send("""u8:20 u8:9 u16:0 u16:2 utf:"u" utf:"Steve" bool:true utf:"Волки" utf:"Герой"""")
        shows("Steve", "Ваш профиль", "Клан: Волки", "Титул: Герой", "Навыки: —", "Рейтинг: 7")
        // A one-chunk snapshot holding a single string cannot be decoded. The board then shows no
        // data instead of the previous profile.
        TestGame.send("u8:20 u8:9 u16:0 u16:1 utf:\"u\"")
        shows("Нет данных")
    }

    @Test
    fun `daily claims login and a ready task by its kind`() {
        open(3, """utf:"Неделя" i32:4 bool:false u16:1 u8:2 utf:"50" u16:2
            utf:"t1" u8:2 utf:"Дуэли" utf:"Победы" utf:"minecraft:bow" i64:5 i64:5 bool:false bool:true
            utf:"t2" u8:0 utf:"Шахта" utf:"" utf:"" i64:3 i64:9 bool:false bool:false""")
        shows("Серия входов: 4 дн.", "✔ День 1", "Дуэли", "Победы", "3/9")
        // The login claim sends action 10 with an empty argument. The first Забрать belongs to t1,
        // which is at 5/5 and ready, and sends 13 with its id.
        assertEquals("10 ", press("Забрать за вход"))
        assertEquals("13 t1", press("Забрать"))
        // A new snapshot with the login taken and t1 claimed turns both buttons into received
        // notes.
        TestGame.send("""u8:20 u8:3 u16:0 u16:1 utf:"" i32:0 bool:true u16:0 u16:1
            utf:"t1" u8:2 utf:"Дуэли" utf:"" utf:"" i64:5 i64:5 bool:true bool:true""")
        shows("Награда за вход получена", "Получено")
    }

    @Test
    fun `jobs join and quit`() {
        open(4, """utf:"" u16:2 utf:"miner" utf:"Шахтёр" utf:"minecraft:stone" i32:3 i32:10 i64:120 f32:0.5 i64:30 bool:true utf:"Руда"
            utf:"farmer" utf:"Фермер" utf:"" i32:1 i32:5 i64:0 f32:0 i64:10 bool:false utf:""""")
        shows("Шахтёр · ур. 3/10", "Руда", "Опыт 120 · до уровня 30", "Фермер · ур. 1/5")
        // A job flagged as held offers quitting (21). The other offers joining (20).
        assertEquals("21 miner", press("Уволиться"))
        assertEquals("20 farmer", press("Устроиться"))
    }

    @Test
    fun `quests and crafts are read-only lists`() {
        open(5, """u16:1 utf:"q" u8:1 utf:"Найти меч" utf:"Кузнец" utf:"В пещере"""")
        shows("Задания", "Найти меч", "Кузнец", "В пещере")
        // Clicking a quest sends nothing, so press returns an empty string.
        assertEquals("", press("Найти меч"))
        open(6, """u16:1 utf:"r" utf:"shaped" utf:"minecraft:torch" utf:"Факел" utf:"" i32:4
            u8:3 utf:"minecraft:coal" utf:"Уголь" utf:"" utf:"" utf:"minecraft:stick" utf:"Палка" utf:""""")
        shows("Рецепты", "Факел ×4", "Уголь, Палка")
    }

    @Test
    fun `cosmetics equip and clear hats, trails and name colours`() {
        // Builds one option: id, name and two empty strings.
        val o = { id: String, name: String -> """utf:"$id" utf:"$name" utf:"" utf:"" """ }
        open(7, """i32:1 utf:"" utf:"crown" utf:"sparks" utf:"red" utf:"ash" utf:"" utf:"" i32:0
            u16:2 ${o("crown", "Корона")} ${o("cap", "Кепка")} u16:1 ${o("sparks", "Искры")}
            u16:2 ${o("red", "Алый")} ${o("gold", "Золото")} u16:1 ${o("ash", "Пепел")} u16:0 u16:0""")
        shows("✔ Корона", "✔ Искры", "✔ Алый", "✔ Пепел")
        // Hats, trails and colours each have an equip code (40, 42, 44) sent with the option id,
        // and a clear code (41, 43, 45) sent with an empty argument. The second and third Снять
        // belong to the trail and colour rows.
        assertEquals("40 cap", press("Кепка"))
        assertEquals("41 ", press("Снять"))
        assertEquals("42 sparks", press("✔ Искры"))
        assertEquals("43 ", press("Снять", 1))
        assertEquals("44 gold", press("Золото"))
        assertEquals("45 ", press("Снять", 2))
        // The checked Пепел entry sends no action.
        assertEquals("", press("✔ Пепел"))
    }

    @Test
    fun `party leader kicks, leaves, accepts and invites, outside a party creates one`() {
        open(8, """bool:true utf:"u-me" bool:true u16:2 utf:"u-me" utf:"Me" bool:true bool:true
            utf:"u-bob" utf:"Bob" bool:false bool:false u16:1 utf:"u-eve" utf:"Eve" u16:1 utf:"u-tom" utf:"Tom"""")
        shows("Вы лидер пати", "★ Me", "не в сети", "Eve", "Tom")
        // Leader actions use codes 51 to 54 with the target's id, or no argument for leaving. A
        // snapshot with the first flag false shows only creation, code 50.
        assertEquals("51 u-bob", press("Исключить"))
        assertEquals("52 ", press("Покинуть пати"))
        assertEquals("53 u-eve", press("Принять"))
        assertEquals("54 u-tom", press("Пригласить"))
        TestGame.send("u8:20 u8:8 u16:0 u16:1 bool:false utf:\"\" bool:false u16:0 u16:0 u16:0")
        assertEquals("50 ", press("Создать пати"))
    }

    @Test
    fun `clan rows with an id open their section`() {
        open(10, """i32:1 i64:7 utf:"Обзор" utf:"WLF" utf:"Волки" utf:"900" utf:"Лидер" i32:1 i32:2 i32:20
            u16:1 utf:"u-ann" utf:"Ann" utf:"Офицер" bool:true bool:false
            u16:2 utf:"bank" utf:"Хранилище" utf:"Вклады" utf:"12" i32:0 utf:"" utf:"Налог" utf:"" utf:"5%" i32:0 bool:false""")
        shows("[WLF] Волки", "Лидер · казна 900 · в сети 1 · 2/20", "ОБЗОР", "Ann", "Офицер")
        // A row with an id sends 60 with that id. The tax row has an empty id and sends nothing.
        assertEquals("60 bank", press("Хранилище"))
        assertEquals("", press("Налог"))
    }

    @Test
    fun `back and escape ask the server for the guide`() {
        open(5, "u16:0")
        val commands = TestGame.mc.player!!.connection.sentCommands
        val before = commands.size
        // 256 is GLFW's Escape key. Both the click and the key only send the guide command and
        // leave the board open, so the next screen depends on the server.
        TestGame.click(30.0, 28.0)
        TestGame.key(256)
        assertEquals(listOf("guide", "guide"), commands.drop(before))
        assertTrue(TestGame.screen() is HfBoardScreen)
    }
}
