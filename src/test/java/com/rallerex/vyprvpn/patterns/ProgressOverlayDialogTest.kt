/*
 * Shows two ProgressOverlayDialog instances one after the other. It checks that only the later one
 * stays added and becomes the shared instance, and that its title, content and button follow the
 * arguments bundle. It also checks that a dismiss is held back for about a second before the
 * dialog goes and the instance is cleared. The main looper is idled after each step, so that
 * posted fragment work and delayed messages run.
 */
package com.rallerex.vyprvpn.patterns

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.rallerex.vyprvpn.apr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressOverlayDialogTest {
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(R.style.AppTheme) }.setup().get()

    /**
     * The arguments use the dialog's own key constants, and the button is set to hidden.
     */
    private fun overlay(title: Int) = ProgressOverlayDialog().apply {
        arguments = Bundle().apply {
            putInt(ProgressOverlayDialog.titleKey, title)
            putInt(ProgressOverlayDialog.contentKey, R.string.troubleshoot_start_content)
            putBoolean(ProgressOverlayDialog.buttonVisibleKey, false)
        }
    }

    @Test
    fun onlyOneOverlayShowsAndItStaysAtLeastASecond() {
        val first = overlay(R.string.troubleshoot)
        first.showSafely(activity.supportFragmentManager)
        val second = overlay(R.string.success)
        second.showSafely(activity.supportFragmentManager)
        // The looper is idled once, after both show calls, so the two shows meet before either is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(first.isAdded)
        assertSame(second, ProgressOverlayDialog.instance)
        assertTrue(second.dialog!!.isShowing)
        assertEquals("Success", second.titleView!!.text.toString())
        assertEquals(View.VISIBLE, second.contentView!!.visibility)
        assertEquals(View.GONE, second.button!!.visibility)

        // Right after dismiss the dialog is still showing: the minimum display time holds it.
        second.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.dialog!!.isShowing)

        // 1200 ms is longer than the one-second minimum. Idling afterwards lets the held-back
        // dismissal finish and clear the instance.
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isAdded)
        assertNull(ProgressOverlayDialog.instance)
    }
}
