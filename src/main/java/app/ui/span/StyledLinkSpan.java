/*
 * Forwards clicks on a span of text to a listener and draws that text with a color, font and
 * underline flag resolved through the TextView's context.
 */
package app.ui.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.res.ResourcesCompat;

import androidx.core.content.ContextCompat;

public final class StyledLinkSpan extends ClickableSpan {

    public final View.OnClickListener listener;
    public final TextView textView;
    public final int colorId;
    public final int fontId;
    public final boolean underlined;

    public StyledLinkSpan(View.OnClickListener listener, TextView textView, int colorId, int fontId, boolean isUnderlined) {

        this.listener = listener;

        this.textView = textView;
        this.colorId = colorId;
        this.fontId = fontId;

        this.underlined = isUnderlined;
    }

    @Override
    public void onClick(View widget) {
        // A null view throws NullPointerException naming widget, and the listener is not called.
        if (widget != null) {
            listener.onClick(widget);
        } else {
            Intrinsics.checkNotNullParameter(null, "widget");
            throw null;
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds != null) {
            // The color and font are resolved from their resource ids on each draw-state update
            // rather than cached.
            ds.setColor(ContextCompat.getColor(textView.getContext(), colorId));
            ds.setTypeface(ResourcesCompat.getFont(textView.getContext(), fontId));
            ds.setUnderlineText(underlined);
        } else {
            // A null paint raises a NullPointerException naming ds before anything is set.
            Intrinsics.checkNotNullParameter(null, "ds");
            throw null;
        }
    }
}
