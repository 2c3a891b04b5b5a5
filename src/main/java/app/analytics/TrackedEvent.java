package app.analytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a {@code MixpanelEvent} together with a {@code sent} flag.
 */
public final class TrackedEvent {

    /**
     * sent starts as false. Nothing in this class changes it.
     */
    public boolean sent;
    public final MixpanelEvent event;


    public TrackedEvent(final MixpanelEvent event) {
        if (event == null) {
            Intrinsics.checkNotNullParameter(null, "event");
            throw null;
        }

        this.event = event;
    }
}
