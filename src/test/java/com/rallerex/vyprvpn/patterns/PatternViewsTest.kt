/*
 * Builds each custom pattern view straight from a Robolectric attribute set on an AppTheme
 * activity, then checks what those attributes turn into. For the bordered input that is the input
 * type and button text, for the title bar its colours, and for the row which child views are shown
 * or gone. Each test then drives one interaction, such as the password toggle, the overflow button
 * or the right icon, and checks the state afterwards.
 */
package com.rallerex.vyprvpn.patterns

import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.ui.FontResIds
import com.rallerex.vyprvpn.apr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The custom views, inflated from their own layouts with attributes as a screen's layout gives them. */
@RunWith(RobolectricTestRunner::class)
class PatternViewsTest {
    /**
     * The theme is set on the activity before setup() creates it, so the views built later resolve
     * their attributes from AppTheme.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(R.style.AppTheme) }.setup().get()

    /**
     * Resolves a colour resource to its ARGB int, the form the views report their colours in.
     */
    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    @Test
    fun borderedTextInputTogglesPasswordVisibility() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.vypr_bordered_text_input_type, "password")
            .addAttribute(R.attr.vypr_bordered_text_input_password_button_show_text, "Show")
            .addAttribute(R.attr.vypr_bordered_text_input_password_button_hide_text, "Hide")
            .build()
        val input = BorderedTextInput(activity, attrs)
        // A masked field is the text class combined with the password variation: 0x1 or 0x80 gives
        // 0x81.
        val masked = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        assertEquals(masked, input.editText.inputType)
        // the hint's font comes through the hard-coded id in FontResIds
        assertNotNull(ResourcesCompat.getFont(activity, FontResIds.open_sans_semibold))
        // The not-null check just above keeps this equality from passing when both sides are null.
        assertEquals(ResourcesCompat.getFont(activity, FontResIds.open_sans_semibold), input.textInputLayout.typeface)
        assertEquals(View.VISIBLE, input.passwordButton.visibility)
        assertEquals("Show", input.passwordButton.text.toString())

        // Each click flips between masked and plain text and swaps the button label, so two clicks
        // must bring back the starting state.
        input.passwordButton.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT, input.editText.inputType)
        assertEquals("Hide", input.passwordButton.text.toString())

        input.passwordButton.performClick()
        assertEquals(masked, input.editText.inputType)
        assertEquals("Show", input.passwordButton.text.toString())
    }

    @Test
    fun titleBarFollowsItsTheme() {
        // The theme is given by its name, "dark", as a layout would give it.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.pattern_titleBarTheme, "dark")
            .addAttribute(R.attr.pattern_title, "Servers")
            .build()
        val bar = TitleBar(activity, attrs)

        assertEquals(color(R.color.patterns_title_bar_dark_bg), (bar.background as ColorDrawable).color)
        assertEquals(color(R.color.patterns_title_bar_text_dark), bar.titleView.currentTextColor)
        assertEquals("Servers", bar.titleView.text.toString())
        assertEquals(View.GONE, bar.logoView.visibility)

        // After switching with 1, the background and title colours are expected to be the light
        // ones.
        bar.setTheme(1)
        assertEquals(color(R.color.patterns_title_bar_light_bg), (bar.background as ColorDrawable).color)
        assertEquals(color(R.color.patterns_title_bar_text_light), bar.titleView.currentTextColor)
    }

    @Test
    fun titleBarButtonCallsItsListener() {
        // With an empty attribute set there is no title, so the defaults are used.
        val bar = TitleBar(activity, Robolectric.buildAttributeSet().build())
        var clicks = 0
        // The listener counts its calls, and the overflow button is what triggers it.
        bar.setIconClickListener { clicks++ }

        // no title: the logo shows in its place
        assertEquals(View.VISIBLE, bar.logoView.visibility)
        assertEquals(View.VISIBLE, bar.overflowButton.visibility)
        bar.overflowButton.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun rowViewShowsItsTextsAndTakesRightIconClicks() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.vypr_row_label, "Network")
            .addAttribute(R.attr.vypr_row_text, "Home Wi-Fi")
            .addAttribute(R.attr.vypr_row_iconRight, "@drawable/ic_hamburger")
            .build()
        val row = RowView(activity, attrs)

        assertEquals("Network", row.labelView.text.toString())
        assertEquals("Home Wi-Fi", row.textView.text.toString())
        // No value attribute is given, so the value view is expected to be gone.
        assertEquals(View.GONE, row.valueView.visibility)
        assertEquals(View.VISIBLE, row.iconRightView.visibility)
        // Before any listener is set, the right icon is not clickable.
        assertTrue(!row.iconRightView.isClickable)

        var clicked: View? = null
        row.setOnIconRightClickListener { clicked = it }
        row.iconRightView.performClick()
        // The listener receives the icon view itself as its argument.
        assertEquals(row.iconRightView, clicked)
    }
}
