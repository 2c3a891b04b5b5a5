/*
 * A stateless click handler that opens a message modal about trusted Wi-Fi networks, using the
 * clicked view's context to show it.
 */
package com.rallerex.vyprvpn.apr.ui.publicwifi;

import android.content.Context;
import android.view.View;

import com.rallerex.vyprvpn.apr.R;
import com.rallerex.vyprvpn.apr.common.modals.ModalHelper;

public final class TooltipClickListener implements View.OnClickListener {

    public static final TooltipClickListener INSTANCE;

    @Override
    public final void onClick(View it) {
        ModalHelper modalHelper = ModalHelper.INSTANCE;
        Context context = it.getContext();
        modalHelper.showMessageModal(
                context, R.string.trusted_wifi_modal_title,
                R.string.trusted_wifi_modal_content, null, true);
    }

    static {
        // One shared instance is built when the class loads and reused for every tooltip click.
        TooltipClickListener instance = new TooltipClickListener();
        INSTANCE = instance;
    }

}
