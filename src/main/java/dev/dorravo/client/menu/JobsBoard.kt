/*
 * Immutable BoardPayload pairing a focus id string with a list of JobCard entries.
 */
package dev.dorravo.client.menu

data class JobsBoard(
    val focusId: String,
    val jobs: List<JobCard>,
) : BoardPayload
