/*
 * One leaderboard row: player uuid, name, score, kills, mined count, self flag.
 */
package dev.dorravo.client.menu

data class ExpeditionLeader(val uuid: String, val name: String,
                            val score: Int, val kills: Int, val mined: Int,
                            val self: Boolean)
