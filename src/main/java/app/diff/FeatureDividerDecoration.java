/*
 * Draws a divider under each app row (view type 3) of a list such as ConnectionPerAppAdapter, and
 * leaves header and search rows without one. getItemOffsets reserves the divider's height below
 * each such row, and onDraw paints the rectangle into that space. Both decide by the adapter's
 * view type at the child's position.
 */
package app.diff;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;

public final class FeatureDividerDecoration extends DividerDecoration {

    @Override
    public final void getItemOffsets(final Rect outRect,
            final View view,
            final RecyclerView parent,
            final RecyclerView.State state) {
        if (outRect == null) {
            Intrinsics.checkNotNullParameter(null, "outRect");
            throw null;
        }
        if (state == null) {
            Intrinsics.checkNotNullParameter(null, "state");
            throw null;
        }
        final int childAdapterPosition = parent.getChildAdapterPosition(view);
        final RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, or for any other view type, the offset is empty, so no gap is
        // reserved.
        if (adapter != null && adapter.getItemViewType(childAdapterPosition) == 3) {
            // Only the bottom edge is offset, by the height truncated to whole pixels.
            outRect.set(0, 0, 0, (int) height);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public final void onDraw(final Canvas c,
            final RecyclerView parent,
            final RecyclerView.State state) {
        if (c == null) {
            Intrinsics.checkNotNullParameter(null, "c");
            throw null;
        }
        if (state == null) {
            Intrinsics.checkNotNullParameter(null, "state");
            throw null;
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int childAdapterPosition = parent.getChildAdapterPosition(child);
            final RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                Intrinsics.checkExpressionValueIsNotNull(adapter, "parent.adapter ?: return");
                if (adapter.getItemViewType(childAdapterPosition) == 3) {
                    // The rectangle spans the child's width inset by the padding on each side and
                    // sits just below the child. Example: a child from 0 to 400 with 16 px padding
                    // and 2 px height gives left 16 and right 384, with top at the child's bottom
                    // and bottom 2 px lower.
                    final float left = (float) child.getLeft() + (float) ((int) padding);
                    final float top = (float) child.getBottom();
                    final float right = (float) child.getRight() - (float) ((int) padding);
                    final float bottom = (float) child.getBottom() + height;
                    final Paint paint = this.paint;
                    Intrinsics.checkExpressionValueIsNotNull(child, "view");
                    c.drawRect(left, top, right, bottom, paint);
                }
            } else {
                // With no adapter, the loop stops and nothing more is drawn.
                return;
            }
        }
    }

    /** The default color, height and padding, without the updated theme. */
    public FeatureDividerDecoration(final Context context) {
        // The mask 30 is 2 + 4 + 8 + 16, so all four defaults apply and the zero arguments are
        // ignored.
        this(context, 0, 0, 0, false, 30);
    }

    /**
     * Bits 2, 4, 8 and 16 of defaultsMask select the default color, height, padding and theme flag.
     */
    public FeatureDividerDecoration(final Context context,
            final int dividerColor,
            final int dividerHeight,
            final int dividerPadding,
            final boolean isUpdatedTheme,
            final int defaultsMask) {
        // Each bit set in defaultsMask replaces the matching argument with its default. For
        // example, a mask of 6 uses the default color and height with the given padding and theme
        // flag.
        super(context, (defaultsMask & 2) != 0 ? R.color.divider_color : dividerColor,
                (defaultsMask & 4) != 0 ? R.dimen.row_view_divider_height : dividerHeight,
                (defaultsMask & 8) != 0 ? R.dimen.row_view_padding_horizontal : dividerPadding,
                (defaultsMask & 16) != 0 ? false : isUpdatedTheme);
    }
}
