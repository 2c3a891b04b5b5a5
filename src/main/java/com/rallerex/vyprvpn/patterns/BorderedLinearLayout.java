/*
 * Draws a LinearLayout with its own rounded background and stroked border, and ties the border
 * color to focus in a hosted Material text field. The constructor takes colors and sizes from
 * resources, lets XML attributes override them and prepares the paints. addView hooks a
 * TextInputLayout child so that its edit text's focus flips focused and recolors the border; it
 * also adjusts the edit text's container padding. onDraw paints the background and then the
 * border, dimming the view when disabled, while setEnabled and setClickable push those states down
 * to descendants found by collectChildViews.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;

import androidx.transition.TransitionManager;
import androidx.core.content.ContextCompat;

import com.rallerex.vyprvpn.apr.R;
import app.ui.FontResIds;

public class BorderedLinearLayout extends LinearLayout {

  /**
   * Colors and sizes default from resources and may be overridden by XML. The border paint's
   * stroke width is fixed at construction, so changing strokeWidth later only shifts the drawn
   * rectangle.
   */
  public int borderColor;
  public int borderColorFocused;
  public int backgroundColor;
  public float radius;
  public float strokeWidth;
  public Paint borderPaint;
  public Paint backgroundPaint;
  public RectF borderRect;

  public BorderedLinearLayout(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    borderColor = ContextCompat.getColor(getContext(), R.color.bordered_linear_layout_border);
    borderColorFocused = ContextCompat.getColor(getContext(), R.color.bordered_linear_layout_border_focused);
    // The background color comes only from resources; no styleable attribute overrides it.
    backgroundColor = ContextCompat.getColor(getContext(), R.color.bordered_linear_layout_background);
    radius = getResources().getDimension(R.dimen.bordered_linear_layout_radius);
    strokeWidth = getResources().getDimension(R.dimen.bordered_linear_layout_stroke_width);

    final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BorderedLinearLayout, 0, 0);
    borderColor = typedArray.getColor(R.styleable.BorderedLinearLayout_vypr_border_color, borderColor);
    borderColorFocused = typedArray.getColor(R.styleable.BorderedLinearLayout_vypr_border_color_focused, borderColorFocused);
    radius = typedArray.getDimension(R.styleable.BorderedLinearLayout_vypr_border_radius, radius);
    strokeWidth = typedArray.getDimension(R.styleable.BorderedLinearLayout_vypr_border_stroke_width, strokeWidth);
    typedArray.recycle();

    borderPaint = new Paint();
    borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(strokeWidth);
    backgroundPaint = new Paint();
    backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setStyle(Paint.Style.FILL);
    borderRect = new RectF();
    // Needed because a ViewGroup skips onDraw by default; without it neither the border nor the
    // background would appear.
    setWillNotDraw(false);
    updateColors();
  }

  /**
   * Adjusts the bottom padding of the edit text's container: padded while it is empty and
   * unfocused, unpadded otherwise. Optionally animates the change.
   */
  public static void updateEditTextPadding(BorderedLinearLayout parent, final TextInputLayout inputLayout,
                                           final TextInputEditText editText, final boolean hasFocus,
                                           final boolean hasText, final boolean withAnimation) {
    // A null transition makes TransitionManager use its default one, animating the padding change
    // within inputLayout.
    if (withAnimation) {
      TransitionManager.beginDelayedTransition(inputLayout, null);
    }

    // When the field is unfocused and empty, the bottom padding equals the edit text's top inside
    // its frame plus the frame's top inside the input layout; e.g. tops of 20 and 8 px give 28 px.
    // Focus or text clears all padding.
    if (hasFocus || hasText) {
      ((FrameLayout) editText.getParent()).setPadding(0, 0, 0, 0);
    } else {
      final FrameLayout frameLayout = (FrameLayout) editText.getParent();
      final int hintHeight = editText.getTop();
      frameLayout.setPadding(0, 0, 0, hintHeight + ((View) editText.getParent()).getTop());
    }
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // A new child takes the current enabled state; later changes reach only EditText focusability
    // and this view's alpha.
    child.setEnabled(isEnabled());
    if (child instanceof TextInputLayout) {
      final TextInputLayout inputLayout = (TextInputLayout) child;
      inputLayout.setTypeface(ResourcesCompat.getFont(getContext(), FontResIds.open_sans_semibold));
      // Hooks only the exact nesting TextInputLayout, then FrameLayout at index 0, then
      // TextInputEditText at index 0; any other TextInputLayout only gets the typeface.
      if (inputLayout.getChildAt(0) instanceof FrameLayout) {
        final FrameLayout frameLayout = (FrameLayout) inputLayout.getChildAt(0);
        if (frameLayout.getChildAt(0) instanceof TextInputEditText) {
          final TextInputEditText editText = (TextInputEditText) frameLayout.getChildAt(0);
          inputLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
              // Waits until the input layout has a height, so the tops used for padding are laid
              // out. The listener then removes itself and returns false to cancel this one frame,
              // so the padded layout is what gets drawn first. hintEnabled is read here, so
              // setting it after addView but before the first draw still counts.
              if (inputLayout.getHeight() > 0) {
                inputLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                if (hintEnabled) {
                  updateEditTextPadding(BorderedLinearLayout.this, inputLayout, editText,
                      editText.hasFocus(), !TextUtils.isEmpty(editText.getText()), false);
                } else {
                  final int paddingBottom =
                      getResources().getDimensionPixelSize(R.dimen.bordered_text_input_bottom_margin_without_hint);
                  editText.setPadding(0, 0, 0, paddingBottom);
                }
                return false;
              }
              return true;
            }
          });
          // Replaces any focus listener already set on the edit text. focused is one field for the
          // whole layout, so with several fields the last focus change decides the border color.
          editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
              if (hintEnabled) {
                updateEditTextPadding(BorderedLinearLayout.this, inputLayout, editText,
                    hasFocus, !TextUtils.isEmpty(editText.getText()), true);
              }

              focused = hasFocus;
              updateColors();
            }
          });
        }
      }
    }
  }

  /**
   * Collects all descendant views of the given group, depth first.
   */
  public final List<View> collectChildViews(ViewGroup parent) {
    // Walks the tree pre-order and leaves out parent itself: children A (holding B) and C give [A,
    // B, C].
    ArrayList<View> childList = new ArrayList<>();

    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      childList.add(child);

      if (child instanceof ViewGroup) {
        childList.addAll(collectChildViews((ViewGroup) child));
      }
    }

    return childList;
  }

  /**
   * Called after every setter, including setRadius, because the invalidate here is what triggers
   * the redraw.
   */
  public final void updateColors() {
    borderPaint.setColor(focused ? borderColorFocused : borderColor);
    backgroundPaint.setColor(backgroundColor);
    invalidate();
  }

  public int getBorderColor() {
    return borderColor;
  }

  public void setBorderColor(final int borderColor) {
    this.borderColor = borderColor;
    updateColors();
  }

  public int getBorderColorFocused() {
    return borderColorFocused;
  }

  public void setBorderColorFocused(int borderColorFocused) {
    this.borderColorFocused = borderColorFocused;
    updateColors();
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(final float radius) {
    this.radius = radius;
    updateColors();
  }

  /**
   * hintEnabled chooses between focus-dependent container padding and a fixed bottom padding on
   * the edit text itself.
   */
  public boolean hintEnabled = true;
  public boolean focused = false;

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    // Left, right and bottom are inset by half the stroke so it stays inside the view; the top is
    // inset by the full width. E.g. width 200, height 50 and stroke 2 give left 1, right 199, top
    // 2, bottom 49.
    borderRect.left = strokeWidth / 2;
    borderRect.right = getWidth() - strokeWidth / 2;
    borderRect.top = strokeWidth / 1;
    borderRect.bottom = getHeight() - strokeWidth / 2;
    // The background is filled first so the border draws over its edge.
    canvas.drawRoundRect(borderRect, radius, radius, backgroundPaint);
    canvas.drawRoundRect(borderRect, radius, radius, borderPaint);

    // Opacity follows the enabled state on each draw: 0.3 when disabled.
    if (isEnabled()) {
      setAlpha(1.0f);
    } else {
      setAlpha(0.3f);
    }

  }

  @Override
  public void setEnabled(final boolean enabled) {
    // Returns early when the state is unchanged, so the descendant walk runs only on a real
    // change.
    if (isEnabled() == enabled) {
      return;
    }

    super.setEnabled(enabled);
    setFocusable(enabled);
    setFocusableInTouchMode(enabled);
    // Only EditText descendants lose focusability; other descendants keep their own enabled and
    // focus state.
    for (View child : collectChildViews(this)) {
      if (child instanceof EditText) {
        child.setFocusable(enabled);
        child.setFocusableInTouchMode(enabled);
      }
    }
  }

  @Override
  public void setClickable(final boolean clickable) {
    // Unlike setEnabled, every descendant is set, and there is no early return.
    super.setClickable(clickable);
    for (View child : collectChildViews(this)) {
      child.setClickable(clickable);
    }
  }
}
