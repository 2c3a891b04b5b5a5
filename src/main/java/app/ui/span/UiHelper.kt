/*
 * UI helpers for screens: a text view whose formatted string gets one styled or clickable
 * substring, keyboard dismissal, and a single progress overlay that is shown or updated in place.
 * showProgress works on the shared ProgressOverlayDialog.instance while holding the
 * DialogDismisser.instance lock. Repeated calls therefore reuse one dialog instead of stacking new
 * ones.
 */
package app.ui.span

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.patterns.ProgressOverlayDialog

import app.common.dialog.DialogDismisser

import java.util.Date

object UiHelper {

    /**
     * Fills the fullId format string with the linkId text and styles the first place that text
     * occurs. For example, "Read our %1$s" with "Terms" gives "Read our Terms" and a span from 9
     * to 14. If the text is not found, the plain string stays. A click listener selects
     * StyledLinkSpan; without one, only the link color is applied.
     */
    fun setLinkText(
        textView: TextView,
        fullId: Int,
        linkId: Int,
        linkFontResId: Int = R.font.open_sans_semibold,
        linkColorResId: Int = R.color.text_color_link_states,
        hasUnderline: Boolean = false,
        clickListener: View.OnClickListener? = null
    ) {
        val linkText = textView.context.getString(linkId)
        val fullText = textView.context.getString(fullId, linkText)

        // LinkMovementMethod routes taps to clickable spans, and a transparent highlight hides the
        // pressed background.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
        textView.text = fullText

        val textVal = textView.text
        val spannableString = SpannableString(textVal)

        val startIndex = fullText.indexOf(linkText, ignoreCase = false)
        if (startIndex != -1) {
            val endIndex = startIndex + linkText.length
            val span: CharacterStyle = if (clickListener != null) {
                StyledLinkSpan(clickListener, textView, linkColorResId, linkFontResId, hasUnderline)
            } else {
                ForegroundColorSpan(ContextCompat.getColor(textView.context, linkColorResId))
            }

            // Exclusive bounds keep the span from growing when text is inserted at its edges.
            spannableString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableString
        }
    }

    /**
     * Does nothing when the activity is null or nothing in it has focus.
     */
    fun hideKeyboard(activity: Activity?) {
        activity?.currentFocus?.let {
            hideSoftInput(activity, it)
        }
    }

    fun hideSoftInput(context: Context, focusView: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The focused view supplies the window token. Passing no flags means the hide is not
        // limited to a keyboard that was shown implicitly.
        inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, 0)
    }

    fun showProgress(
        activity: FragmentActivity,
        titleResId: Int,
        buttonVisible: Boolean = false,
        buttonTextResId: Int = R.string.btn_cancel,
        buttonClickListener: View.OnClickListener? = null,
        buttonEnabled: Boolean = true,
        contentResId: Int? = null
    ) {
        synchronized(DialogDismisser.instance) {
            var overlay: ProgressOverlayDialog? = ProgressOverlayDialog.instance
            // A null contentResId is stored as 0 in the arguments.
            val contentResIdValue = contentResId ?: 0
            // A new dialog gets all its settings through its arguments. An existing one only has
            // its dismiss flag, creation time, title and button visibility refreshed, so its icon,
            // content and button text keep their earlier values.
            if (overlay == null) {
                overlay = ProgressOverlayDialog()
                val args = Bundle()
                args.putInt(ProgressOverlayDialog.iconKey, R.drawable.anim_snake)
                args.putInt(ProgressOverlayDialog.titleKey, titleResId)
                args.putInt(ProgressOverlayDialog.contentKey, contentResIdValue)
                args.putInt(ProgressOverlayDialog.buttonTextKey, buttonTextResId)
                args.putBoolean(ProgressOverlayDialog.buttonVisibleKey, buttonVisible)
                overlay.arguments = args
            } else {
                // Reuse the dialog that is already showing
                overlay.dismissRequested = false
                overlay.createdAt = Date().time
                overlay.titleResId = titleResId
                overlay.titleView?.setText(titleResId)
                overlay.buttonVisible = buttonVisible
                overlay.updateButton()
            }

            // Applied on both paths. The listener below is replaced only when one is passed;
            // otherwise the earlier listener stays.
            overlay.buttonEnabled = buttonEnabled
            overlay.updateButton()

            buttonClickListener?.apply {
                overlay.buttonClickListener = this
                overlay.updateButton()
            }

            // Skips showing a dialog that is already attached, so reusing it does not add the
            // fragment twice.
            if (!overlay.isAdded) {
                overlay.showSafely(activity.supportFragmentManager)
            }
        }
    }
}
