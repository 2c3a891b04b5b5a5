package com.rallerex.vyprvpn.apr.common.listeners

/**
 * No-op callback that receives the changed text and ignores it
 */
object CustomTextWatcherLambda : (CharSequence?) -> Unit {
    /**
     * Accepts null or any text and keeps no state, so one shared instance serves every caller.
     */
    override fun invoke(text: CharSequence?) = Unit
}
