/*
 * Profile fields, all strings except the self flag, carried as a BoardPayload variant.
 */
package dev.dorravo.client.menu

data class ProfileBoard(
    val uuid: String,
    val username: String,
    val self: Boolean,
    val clan: String,
    val title: String,
    val skills: String,
    val pass: String,
    val registered: String,
    val rating: String
) : BoardPayload
