/*
 * Restores a text view to full opacity and zero vertical translation when an animation ends,
 * putting back the alpha and translationY the animation may have changed. Start and repeat events
 * are ignored, and cancel has no handling of its own.
 */
package app.ui.server;

import android.animation.Animator;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewResetAnimatorListener implements Animator.AnimatorListener {
    public final TextView view;

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    public ViewResetAnimatorListener(TextView textView) {
        this.view = textView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        TextView textView = this.view;
        Intrinsics.checkExpressionValueIsNotNull(textView, "view");
        textView.setAlpha(1.0f);
        TextView textView2 = this.view;
        Intrinsics.checkExpressionValueIsNotNull(textView2, "view");
        textView2.setTranslationY(0.0f);
    }
}
