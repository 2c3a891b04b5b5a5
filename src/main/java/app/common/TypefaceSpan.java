/*
 * Text span that applies one Typeface to the paint both when text is measured and when it is
 * drawn, so the space laid out fits the glyphs drawn.
 */
package app.common;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public final class TypefaceSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public void updateDrawState(TextPaint textPaint) {
        // A null paint ends in a NullPointerException naming the parameter.
        if (textPaint == null) {
            Intrinsics.checkNotNullParameter(null, "paint");
            throw null;
        }
        textPaint.setTypeface(this.typeface);
    }

    public void updateMeasureState(TextPaint textPaint) {
        if (textPaint == null) {
            Intrinsics.checkNotNullParameter(null, "paint");
            throw null;
        }
        textPaint.setTypeface(this.typeface);
    }

}
