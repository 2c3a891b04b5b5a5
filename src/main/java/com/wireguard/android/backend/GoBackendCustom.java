/*
 * Hands the running VPN service instance to other code through a shared holder. Whenever the
 * system creates or starts the service, the service offers itself into the holder's one-slot
 * queue. Destroying the service swaps in a fresh, empty holder, so a later service can be handed
 * out again.
 */
package com.wireguard.android.backend;

import android.content.Intent;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class GoBackendCustom implements Backend {
    public static ServiceHolder<VpnService> holder = new ServiceHolder<>();

    public static class VpnService extends android.net.VpnService {
        @Override
        public void onCreate() {
            // The offer fails once the slot is full, so only the first of onCreate or
            // onStartCommand runs the task; later calls leave the holder unchanged.
            if (holder.services.offer(this))
                holder.task.run();
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            holder = new ServiceHolder<>();
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (holder.services.offer(this))
                holder.task.run();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Holds at most one service instance; the task yields that instance once it has been offered.
     */
    public static final class ServiceHolder<V> {
        public final LinkedBlockingQueue<V> services = new LinkedBlockingQueue<>(1);
        /**
         * Peek reads without removing, so the instance stays in the slot and blocks further
         * offers.
         */
        public final FutureTask<V> task = new FutureTask<>(services::peek);
    }
}
