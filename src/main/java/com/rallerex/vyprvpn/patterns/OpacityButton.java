/*
 * Button that signals its enabled state through opacity: full alpha when enabled and 30% when
 * disabled, set on every setEnabled call.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public final class OpacityButton extends AppCompatButton {
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.3f);
    }

    public OpacityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
