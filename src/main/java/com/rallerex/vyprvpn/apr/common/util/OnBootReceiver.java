/*
 * Hands boot-completed broadcasts to VyprOnBootJobService by enqueuing a work intent under the
 * service's job id. Any other action, or a null intent, is only logged.
 */
package com.rallerex.vyprvpn.apr.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.rallerex.vyprvpn.apr.service.VyprOnBootJobService;

import timber.log.Timber;

public final class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("intent. action = " + (intent != null ? intent.getAction() : null));
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent != null ? intent.getAction() : null)) {
            // The work intent carries no extras or action; the enqueue itself is the signal.
            Intent jobIntent = new Intent();
            JobIntentService.enqueueWork(context, VyprOnBootJobService.class, VyprOnBootJobService.getJobId(), jobIntent);
        }
    }
}
