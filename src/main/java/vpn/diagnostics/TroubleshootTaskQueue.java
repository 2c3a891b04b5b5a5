package vpn.diagnostics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.troubleshoot.TroubleshootState;

import java.util.LinkedList;
import java.util.Queue;

public final class TroubleshootTaskQueue {

    public final Queue<Integer> pendingTasks;
    public Integer currentTask;

    public TroubleshootTaskQueue(TroubleshootQueueBuilder builder, DefaultConstructorMarker marker) {
        // Shares the builder's queue rather than copying it, so later add calls on the builder
        // reach this queue.
        this.pendingTasks = builder.queue;
    }

    /**
     * All state changes synchronize on this instance.
     */
    public synchronized void reset() {
        pendingTasks.clear();
        currentTask = null;
        timber.log.Timber.tag("Troubleshooting -- ").d("reset troubleshooting");
    }

    public synchronized void cancel() {
        // Clears the queue before reporting CANCELLED, so a later start has nothing left to run.
        reset();

        timber.log.Timber.tag("Troubleshooting -- ").d("cancel troubleshooting");
        VpnApplication.InstanceHolder.getInstance().getGlobalStateManager().updateTroubleshootState(TroubleshootState.CANCELLED);
    }

   public synchronized void fail() {
        timber.log.Timber.tag("Troubleshooting -- ").d(currentTask + " taskFailed");

        reset();
        VpnApplication.InstanceHolder.getInstance().getGlobalStateManager().updateTroubleshootState(TroubleshootState.FAILURE);
    }

    /**
     * A new task is taken only when none is current, so repeated starts report the same task;
     * IN_PROGRESS is reported even when the queue is empty.
     */
    public synchronized void start() {

        // take the next pending
        if (currentTask == null && pendingTasks.size() > 0) {
            currentTask = pendingTasks.poll();
        }

        timber.log.Timber.tag("Troubleshooting -- ").d(currentTask + " taskStart");
        VpnApplication.InstanceHolder.getInstance().getGlobalStateManager().updateTroubleshootState(TroubleshootState.IN_PROGRESS);
    }

    public static final class TroubleshootQueueBuilder {
        public final Queue<Integer> queue;
        public final boolean skipOne;
        public final boolean skipFive;

        public TroubleshootQueueBuilder(boolean skipOne, boolean skipFive) {
            this.skipOne = skipOne;
            this.skipFive = skipFive;
            queue = new LinkedList<>();
        }

        // task 1 is queued only when skipOne is set, task 5 only when skipFive is set
        public TroubleshootQueueBuilder add(Integer mode) {
            // A null mode passes both checks and is always queued.
            if (mode == null || mode.intValue() != 1 || skipOne) {
                if (mode == null || mode.intValue() != 5 || skipFive) {
                    queue.add(mode);
                }
            }
            return this;
        }

        public TroubleshootTaskQueue build() {
            return new TroubleshootTaskQueue(this, null);
        }
    }

    // The names the state machine uses for the steps of a run.

    /**
     * The run ends without a working protocol: no network, or every protocol failed.
     */
    public void abort() {
        fail();
    }

    /**
     * The run ends; the caller reports how.
     */
    public void stop() {
        reset();
    }

    /**
     * The user disconnected during the run.
     */
    public void onDisconnected() {
        cancel();
    }

    /**
     * The next protocol of the queue is being tried.
     */
    public void onNextTask() {
        start();
    }

}
