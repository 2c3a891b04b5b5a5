/*
 * Runs the action paired with the clicked dialog item, passing it the stored context. Errors are
 * logged, and only CrashTestException is thrown on.
 */
package com.rallerex.vyprvpn.apr.common.util

import android.content.Context
import android.content.DialogInterface
import com.rallerex.vyprvpn.apr.common.exception.CrashTestException
import timber.log.Timber

class DevModeItemListener(
        private val items: Array<Pair<String, (Context) -> Unit>>,
        private val context: Context
) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        try {
            // which indexes items directly. An index past the end of the array throws, and that
            // error is logged and swallowed like the others.
            items[which].second.invoke(context)
        } catch (e: Exception) {
            Timber.e(e)
            if (e is CrashTestException) {
                throw e
            }
        }
    }
}
