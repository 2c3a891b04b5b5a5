/*
 * Implements the (Context) -> Unit action with an invoke that takes no action.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.content.Context

object ThrowTestCrash : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Intentionally does nothing.
    }
}
