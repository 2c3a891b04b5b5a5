/*
 * Shows a full-screen modal progress dialog with a looping animated icon, animated dots, an
 * optional title, content text and a button. Settings come from fields set before showing or from
 * argument keys read in onCreate. When arguments are present, onCreate also dismisses any earlier
 * dialog held in the shared instance. onCreateDialog builds the views from that state, and
 * onResume starts the animations. Dismissal is held back until the dialog has existed for over a
 * second, and onDismiss clears the shared instance only while it still points at this dialog.
 */
package com.rallerex.vyprvpn.patterns

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallerex.vyprvpn.apr.R
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * A modal progress dialog with an animated icon, an optional title and content text,
 * a button and a set of animated dots.
 */
open class ProgressOverlayDialog : DialogFragment() {
    var button: Button? = null
    /**
     * Attached by updateButton only when non-null, so setting it back to null does not remove a
     * listener already attached.
     */
    var buttonClickListener: View.OnClickListener? = null
    /**
     * Zero or negative leaves the layout's own button text in place.
     */
    var buttonTextResId = 0
    var buttonEnabled = false
    var buttonVisible = true
    /**
     * A non-empty value set before showing takes precedence over the content argument.
     */
    var content: String? = null
    var iconResId = 0
    /**
     * A nonzero value set before showing takes precedence over the title argument.
     */
    var titleResId = 0
    var iconView: ImageView? = null
    var dotsView: ImageView? = null
    var titleView: TextView? = null
    var contentView: TextView? = null
    /**
     * Handlers returned by startLoopingAnimation, kept so onPause can drop their pending restarts.
     */
    var iconAnimHandler: Handler? = null
    var dotsAnimHandler: Handler? = null
    var dismissRequested = false
    /**
     * Taken at construction, not when shown; dismiss measures its one-second minimum from here.
     */
    var createdAt: Long = Date().time

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog without arguments skips all of this, including registration as the shared
        // instance.
        arguments?.let {
            instance?.also { fragment ->
                try {
                    // only dismiss a different fragment
                    if (fragment != this) {
                        fragment.dismissAllowingStateLoss()
                    }
                } catch (e: Exception) {
                    Log.e(
                        ProgressOverlayDialog::class.java.name,
                        e.message, e
                    )
                }
            }
            // set the instance to the current showing fragment
            instance = this
            iconResId = it.getInt(ProgressOverlayDialog.iconKey)
            if (titleResId == 0) {
                titleResId = it.getInt(ProgressOverlayDialog.titleKey)
            }

            if (TextUtils.isEmpty(content)) {
                val resId: Int = it.getInt(ProgressOverlayDialog.contentKey)
                if (resId != 0) {
                    content = getString(resId)
                }
            }
            buttonTextResId = it.getInt(ProgressOverlayDialog.buttonTextKey)
            // Keeps the current field value when the key is absent.
            buttonVisible = it.getBoolean(ProgressOverlayDialog.buttonVisibleKey, buttonVisible)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val inflater = activity.getLayoutInflater()
        @SuppressLint("InflateParams") val activityLayout = inflater.inflate(
            R.layout.view_progress_overlay, null
        ) as RelativeLayout
        activityLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // create the new dialog
        val dialog = Dialog(activityLayout.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(activityLayout)

        button = activityLayout.findViewById<Button>(R.id.button)
        // Applies the enabled, visible and listener fields now that the button view exists.
        updateButton()

        // configure window
        dialog.window?.apply {
            val color: Int = ContextCompat.getColor(activityLayout.context, R.color.progress_overlay_background)
            setBackgroundDrawable(ColorDrawable(color))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setWindowAnimations(R.style.dialog_animation_fade)
        }

        iconView = activityLayout.findViewById<ImageView>(R.id.imageView)
        dotsView = activityLayout.findViewById<ImageView>(R.id.imageViewDots)
        titleView = activityLayout.findViewById<TextView>(R.id.textViewTitle)
        if (titleResId > 0) titleView?.setText(titleResId)

        contentView = activityLayout.findViewById<TextView>(R.id.textViewContent)
        if (!TextUtils.isEmpty(content)) {
            contentView?.setText(content)
            contentView?.setVisibility(View.VISIBLE)
        } else {
            // Hidden entirely so empty content takes no space in the layout.
            contentView?.setVisibility(View.GONE)
        }

        if (buttonTextResId > 0) button?.setText(buttonTextResId)

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the shared reference only if a newer dialog has not already replaced it.
        if (instance == this) instance = null
        // release references
        iconView = null
        dotsView = null
        button = null
        titleView = null
    }

    override fun onPause() {
        super.onPause()
        // Drops pending delayed restarts so the loops stop while paused; onResume creates fresh
        // handlers.
        iconAnimHandler?.removeCallbacksAndMessages(null)
        dotsAnimHandler?.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "ProgressOverlayDialog onResumed $this")
        if (iconResId != 0) {
            // Relies on onCreateDialog having found the views; a zero icon leaves the icon view
            // unanimated.
            iconAnimHandler = startLoopingAnimation(iconView!!, iconResId)
        }
        dotsAnimHandler = startLoopingAnimation(dotsView!!, R.drawable.anim_dots)
        // Blocks dismissal by back press or outside touch.
        setCancelable(false)
    }

    override fun dismiss() {
        val now: Long = Date().time
        // This calculation checks if a dialog is showing for
        // less than 1 second before dismissing it.

        val elapsedTime: Long = now - createdAt
        // Example: a call 300 ms after creation schedules a one-shot timer for 700 ms. Further
        // calls while it waits are ignored through dismissRequested. The timer posts to the main
        // looper because Timer runs its task on its own thread.
        if (elapsedTime > 1000) {
            super.dismiss()
        } else if (!dismissRequested) {
            dismissRequested = true
            val timer: Timer = Timer(false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    if (dismissRequested) {
                        Handler(Looper.getMainLooper()).post {
                            // Zero makes the elapsed time exceed 1000, so later dismiss calls go
                            // straight to super.dismiss.
                            createdAt = 0
                            dismissAllowingStateLoss()
                        }
                    }
                    // Cancelling inside the first run means the one-second period never repeats.
                    timer.cancel()
                }
            }, 1000 - elapsedTime, 1000)
        }
    }

    /**
     * Starts the drawable 600 ms after the call, and through AnimationEndDelayer restarts it 500
     * ms after each end, giving an endless loop. The returned handler uses the calling thread's
     * looper and holds every pending start.
     */
    fun startLoopingAnimation(imageView: ImageView, resourceId: Int): Handler {
        val anim: AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(imageView.context, resourceId)
        imageView.setImageDrawable(anim)
        val animationStarter = AnimationStarter(anim)
        val handler = Handler()
        anim!!.registerAnimationCallback(AnimationEndDelayer(handler, animationStarter))
        handler.postDelayed(animationStarter, 600)
        return handler
    }

    fun updateButton() {
        button?.apply {
            isEnabled = buttonEnabled
            if (buttonVisible) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
            buttonClickListener?.let {
                setOnClickListener(it)
            }
        }
    }

    fun showSafely(fragmentManager: FragmentManager?) {
        try {
            // showNow commits immediately; an IllegalStateException from the fragment manager is
            // printed instead of propagating.
            super.showNow(fragmentManager!!, "progress_overlay")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private class AnimationStarter(private val drawable: AnimatedVectorDrawableCompat?) : Runnable {
        override fun run() {
            // When the drawable is not visible no start happens, so no end callback follows and
            // the loop stops.
            if (drawable?.isVisible() == true) {
                drawable?.start()
            }
        }
    }

    private class AnimationEndDelayer(private val handler: Handler, private val runnable: Runnable) :
        Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            handler.postDelayed(runnable, 500)
        }
    }

    companion object {
        private const val TAG: String = "ProgressOverlayDialog"
        @JvmField
        @Volatile
        var instance: ProgressOverlayDialog? = null
        /**
         * Bundle keys that onCreate reads from the arguments.
         */
        val iconKey: String
            get() = "icon"
        val titleKey: String
            get() = "title"
        val contentKey: String
            get() = "content"
        val buttonTextKey: String
            get() = "button_text"
        val buttonVisibleKey: String
            get() = "button_visible"
    }
}
