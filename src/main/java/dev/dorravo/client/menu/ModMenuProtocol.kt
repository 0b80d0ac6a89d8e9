/*
 * Holds the integer codes shared by the menu's message exchange: message ids, tab and content-kind
 * numbers, action codes, feature sub-action codes, and bit flags for per-entry state. Everything
 * is a compile-time constant, so the values here must match whatever sits on the other end of the
 * exchange.
 */
package dev.dorravo.client.menu

object ModMenuProtocol {
    /**
     * Message ids for opening the menu, receiving a snapshot, sending an action and getting its
     * result, numbered 19 to 22 in sequence.
     */
    const val MENU_OPEN = 19
    const val MENU_SNAPSHOT = 20
    const val MENU_ACTION = 21
    const val MENU_ACTION_RESULT = 22

    const val PLAYER_GUI_ACTION = 29

    /**
     * Tab indexes run from 0 to 15 without gaps.
     */
    const val TAB_ACHIEVEMENTS = 0
    const val TAB_TITLES = 1
    const val TAB_SKILLS = 2
    const val TAB_DAILY = 3
    const val TAB_JOBS = 4
    const val TAB_QUESTS = 5
    const val TAB_CRAFTS = 6
    const val TAB_COSMETICS = 7
    const val TAB_PARTY = 8
    const val TAB_PROFILE = 9
    const val TAB_CLAN = 10
    const val TAB_EXPEDITION = 11
    const val TAB_GUIDE = 12
    const val TAB_REPORT = 13
    const val TAB_CLAN_CONTRACTS = 14
    const val TAB_ECONOMY_TERMINAL = 15

    /**
     * Kind codes have the same numbers as the tab codes with matching names.
     */
    const val KIND_ACHIEVEMENTS = 0
    const val KIND_TITLES = 1
    const val KIND_SKILLS = 2
    const val KIND_DAILY = 3
    const val KIND_JOBS = 4
    const val KIND_QUESTS = 5
    const val KIND_CRAFTS = 6
    const val KIND_COSMETICS = 7
    const val KIND_PARTY = 8
    const val KIND_PROFILE = 9
    const val KIND_CLAN = 10
    const val KIND_EXPEDITION = 11
    const val KIND_GUIDE = 12
    const val KIND_REPORT = 13
    const val KIND_CLAN_CONTRACTS = 14
    const val KIND_ECONOMY_TERMINAL = 15

    /**
     * Action codes are grouped by tens per feature area, leaving room to add codes within each
     * group.
     */
    const val ACTION_EQUIP_TITLE = 0
    const val ACTION_UNEQUIP_TITLE = 1

    const val ACTION_DAILY_LOGIN = 10
    const val ACTION_DAILY_QUEST = 11
    const val ACTION_DAILY_WEEKLY = 12
    const val ACTION_DAILY_CLAN = 13
    const val ACTION_DAILY_CHAIN = 14
    const val ACTION_JOB_JOIN = 20
    const val ACTION_JOB_QUIT = 21
    const val ACTION_HAT_EQUIP = 40
    const val ACTION_HAT_CLEAR = 41
    const val ACTION_TRAIL_EQUIP = 42
    const val ACTION_TRAIL_CLEAR = 43
    const val ACTION_NAMECOLOR_EQUIP = 44
    const val ACTION_NAMECOLOR_CLEAR = 45
    const val ACTION_PARTY_CREATE = 50
    const val ACTION_PARTY_KICK = 51
    const val ACTION_PARTY_LEAVE = 52
    const val ACTION_PARTY_ACCEPT = 53
    const val ACTION_PARTY_INVITE = 54
    const val ACTION_CLAN_SECTION = 60

    /**
     * Generic sub-action codes numbered 0 to 12, not tied to one feature.
     */
    const val FEATURE_OPEN = 0
    const val FEATURE_SELECT = 1
    const val FEATURE_CONFIRM = 2
    const val FEATURE_CREATE = 3
    const val FEATURE_FULFILL = 4
    const val FEATURE_CANCEL = 5
    const val FEATURE_DECREMENT = 6
    const val FEATURE_INCREMENT = 7
    const val FEATURE_ROTATE = 8
    const val FEATURE_DECLINE = 9
    const val FEATURE_SECONDARY = 10
    const val FEATURE_TERTIARY = 11
    const val FEATURE_HAND = 12

    /**
     * Single-bit masks meant to be combined with bitwise OR and tested with AND.
     */
    object AchFlags {
        const val COMPLETED = 0x01
        const val SKILL_LOCKED = 0x02
        const val HIDDEN_OBFUSCATED = 0x04
        const val SERVER_UNIQUE = 0x08
        const val TAKEN_BY_OTHER = 0x10
    }

    object TitleFlags {
        const val EQUIPPED = 0x01
    }

    object SkillTierFlags {
        const val UNLOCKED = 0x01
    }

    /** Resource id of the UI font. */
    const val HF_UI_FONT: String = "dorravo:hf_ui"
}
