/*
 * Builds modals with ModalHelper.createModal on a themed Robolectric activity and checks their
 * texts, which callback each button runs and whether back cancels them.
 */
package com.rallerex.vyprvpn.apr.common.modals

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rallerex.vyprvpn.apr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModalHelperTest {
    /**
     * The theme is set on the activity before setup runs its lifecycle, so the activity and its
     * dialogs are built with AppTheme.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(R.style.AppTheme) }.setup().get()

    @Test
    fun logOutModalShowsItsTextsAndRunsTheTappedAction() {
        var positive = 0
        var negative = 0
        // createModal returns a nullable dialog that is already showing; the two counters record
        // which action a tap runs.
        val dialog = ModalHelper.createModal(activity, ModalHelper.MODAL.LOG_OUT, null, { positive++ }, { negative++ })!!

        assertTrue(dialog.isShowing)
        assertEquals("Log out?", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals("Log out", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the buttons answer through the dialog's handler
        assertEquals(1, positive)
        // The negative action stays untouched, which shows that each button is tied to its own
        // callback.
        assertEquals(0, negative)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun reconnectModalIsNotCancelledByBack() {
        var dismissed = false
        val dialog = ModalHelper.createModal(activity, ModalHelper.MODAL.RECONNECT, null, dismissAction = { dismissed = true })!!

        // Back leaves the reconnect dialog showing; only the negative button closes it, and that
        // button runs dismissAction.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(dismissed)
    }
}
