/*
 * Checkable RelativeLayout whose background receives state_checked and which is raised while
 * checked. setChecked stores the flag, refreshes the drawable state and sets the elevation.
 * onCreateDrawableState adds the checked state to the set, and drawableStateChanged pushes that
 * set into the background.
 */
package com.rallerex.vyprvpn.patterns;

import com.rallerex.vyprvpn.apr.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A checkable {@link RelativeLayout}; its background follows the checked state and it
 * is raised while checked.
 * <p>
 * <pre>
 *  &lt;selector xmlns:android="http://schemas.android.com/apk/res/android" &gt;
 *      &lt;item android:state_checked="true"
 *          android:drawable="@drawable/selected"/&gt;
 *      &lt;item android:state_checked="false"
 *          android:drawable="@drawable/unselected"/&gt;
 *  &lt;/selector&gt;
 * </pre>
 */
public final class PlanRelativeLayout extends RelativeLayout implements Checkable {
    public boolean checked;

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable background = getBackground();
        if (background != null) {

            // Hands the current state set to the background so a selector can pick its checked or
            // unchecked item, then redraws.
            background.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one extra slot so the checked state can be merged in without
        // overflowing the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        float elevation;
        if (checked) {
            // Checked plans are raised by button_elevation; unchecked ones sit flat at 0.
            elevation = getResources().getDimension(R.dimen.button_elevation);
        } else {
            elevation = 0f;
        }
        setElevation(elevation);
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }

    public PlanRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts flat, and is clickable and focusable so it can be chosen by touch or keys.
        setClickable(true);
        setFocusable(true);
        setElevation(0f);
    }
}
