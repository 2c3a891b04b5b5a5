/*
 * Draws dividers between server rows of a ServerAdapter list. getItemOffsets reserves space below
 * each row that needsDivider accepts, and onDraw paints a rectangle into that space for the same
 * rows, so the two agree through needsDivider. Unlike the feature decoration, it requires the
 * RecyclerView to have an adapter and throws when it has none.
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
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;

public final class ServerDividerDecoration extends DividerDecoration {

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
        // A missing adapter throws a NullPointerException here instead of leaving an empty offset.
        if (adapter == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(adapter, "parent.adapter!!");
        if (needsDivider(adapter, childAdapterPosition)) {
            // The bottom offset is the height truncated to whole pixels.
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
            if (adapter == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Intrinsics.checkExpressionValueIsNotNull(adapter, "parent.adapter!!");
            if (needsDivider(adapter, childAdapterPosition)) {
                // Left and right are inset by the padding truncated to int. Top is the child's
                // bottom and bottom is that plus the float height, so the rectangle fills the
                // space reserved below the row.
                final float left = (float) child.getLeft() + (float) ((int) padding);
                final float top = (float) child.getBottom();
                final float right = (float) child.getRight() - (float) ((int) padding);
                final float bottom = (float) child.getBottom() + height;
                final Paint paint = this.paint;
                Intrinsics.checkExpressionValueIsNotNull(child, "view");
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * A divider goes below every server row except the last item of the list.
     */
    public final boolean needsDivider(final RecyclerView.Adapter<?> adapter, final int position) {
        // Example: with 10 items, a server row at position 8 gets a divider, while position 9, the
        // last, does not. Rows of any other type never get one.
        final int viewType = adapter.getItemViewType(position);
        return adapter.getItemCount() - 1 > position
                && (viewType == ServerAdapter.Type.SERVER.value
                || viewType == ServerAdapter.Type.FASTEST_SERVER.value);
    }

    /** The default color, height and padding, without the updated theme. */
    public ServerDividerDecoration(final Context context) {
        // Mask 30 sets bits 2, 4, 8 and 16, so the default color, height, padding and theme flag
        // replace the zero arguments.
        this(context, 0, 0, 0, false, 30);
    }

    /**
     * Bits 2, 4, 8 and 16 of defaultsMask select the default color, height, padding and theme flag.
     */
    public ServerDividerDecoration(final Context context,
            final int dividerColor,
            final int dividerHeight,
            final int dividerPadding,
            final boolean isUpdatedTheme,
            final int defaultsMask) {
        // Example: mask 8 uses the given color and height with the default horizontal padding.
        super(context, (defaultsMask & 2) != 0 ? R.color.divider_color : dividerColor,
                (defaultsMask & 4) != 0 ? R.dimen.row_view_divider_height : dividerHeight,
                (defaultsMask & 8) != 0 ? R.dimen.row_view_padding_horizontal : dividerPadding,
                (defaultsMask & 16) != 0 ? false : isUpdatedTheme);
    }
}
