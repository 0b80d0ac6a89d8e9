/*
 * Integer codes in three groups: NPC service kinds, actions and flags. Service and action values
 * overlap (1 and 2 appear in both), so context decides the meaning. Flags are distinct powers of
 * two and combine with bitwise or.
 */
package dev.dorravo.client.npc

/** Коды услуг NPC, действий и флагов. */
object HfNpcServiceProtocol {
    const val TRADER = 1
    const val BUYER = 2
    const val MERCENARY = 3
    const val REPAIR = 4
    const val GUIDE = 5
    const val QUESTS = 6

    const val BUY = 1
    const val SELL = 2
    const val REPAIR_ITEM = 6
    const val BACK = 10
    const val SELECT_HAND = 11

    const val FLAG_ENABLED = 1
    const val FLAG_CONFIRM = 2
    const val FLAG_ALL_AMOUNT = 4
    const val FLAG_ACTIVE = 8
    const val FLAG_COMPLETED = 16
}
