package com.rallerex.vyprvpn.apr.common.util

import android.content.Context

/**
 * The developer menu's entries, which MainActivity lists after repeated taps on a tab.
 */
object DevUtils {
    val showRateUsModal: (Context) -> Unit = ShowRateUsModal
    val throwTestCrash: (Context) -> Unit = ThrowTestCrash
    val showStartTroubleshootModal: (Context) -> Unit = ShowStartTroubleshootModal
    val openForceUpdateScreen: (Context) -> Unit = OpenForceUpdateScreen
    val openForceUpdateCall: (Context) -> Unit = OpenForceUpdateCall

    /** The listener that runs the entry picked from the menu. */
    fun startDevMode(items: Array<Pair<String, (Context) -> Unit>>, context: Context) = DevModeItemListener(items, context)
}
