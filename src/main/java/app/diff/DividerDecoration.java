/*
 * Holds the fill paint, divider height and horizontal inset shared by the divider decorations,
 * resolving all three from resource ids once at construction.
 */
package app.diff;

import android.content.Context;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    public final float height;
    public final float padding;
    public final Paint paint = new Paint();

    public DividerDecoration(final Context context, final int dividerColor, final int dividerHeight, final int dividerPadding,
            final boolean isUpdatedTheme) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(dividerColor));
        // Dimensions come back in pixels as floats; subclasses truncate them to int when
        // offsetting and insetting.
        height = context.getResources().getDimension(dividerHeight);
        padding = context.getResources().getDimension(dividerPadding);
    }
}
