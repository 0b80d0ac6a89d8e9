/*
 * Three breakpoint levels; their ordinals run from 0 for NARROW to 2 for WIDE.
 */
package dev.dorravo.client.ui

enum class HfBreakpoint { NARROW, MEDIUM, WIDE }
