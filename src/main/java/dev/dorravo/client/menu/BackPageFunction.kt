/*
 * Wraps a receiver as a no-argument function whose invoke casts it to HfAchievementsScreen and
 * calls backPage, so any other receiver type fails there.
 */
package dev.dorravo.client.menu

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HfAchievementsScreen.backPage()
internal class BackPageFunction(receiver: Any?) : FunctionReferenceImpl(0,
    receiver, HfAchievementsScreen::class.java, "backPage", "backPage()V", 0), Function0<Any?> {
    override fun invoke() = (receiver as HfAchievementsScreen).backPage()
}
