package com.rallerex.vyprvpn.apr.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

/**
 * BroadcastReceiver that hands the received intent to Adjust's referrer receiver
 */
public class InstallReceiver extends BroadcastReceiver {
    /**
     * A new Adjust receiver is made for each broadcast, so nothing is kept between broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Delegates the intent to the Adjust referrer receiver.
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
