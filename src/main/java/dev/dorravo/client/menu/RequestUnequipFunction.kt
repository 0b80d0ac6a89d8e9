/*
 * Wraps a receiver as a no-argument function whose invoke casts it to HfAchievementsScreen and
 * calls requestUnequip; a receiver of another type fails at that cast.
 */
package dev.dorravo.client.menu

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to HfAchievementsScreen.requestUnequip()
internal class RequestUnequipFunction(receiver: Any?) : FunctionReferenceImpl(0,
    receiver, HfAchievementsScreen::class.java, "requestUnequip", "requestUnequip()V", 0), Function0<Any?> {
    override fun invoke() = (receiver as HfAchievementsScreen).requestUnequip()
}
