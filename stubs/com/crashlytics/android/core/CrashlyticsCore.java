// Stand-in for the crash reporter SDK (Fabric / Crashlytics), which no registry serves; its servers are not
// rebuilt. It keeps the kits it is started with and reports nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    public final float delay;
    public final CrashlyticsListener listener;
    public final boolean disabled;

    /** pinningInfo is the SDK's certificate pinning, which this stand-in has no use for. */
    public CrashlyticsCore(float delay, CrashlyticsListener listener, Object pinningInfo, boolean disabled) {
        this.delay = delay;
        this.listener = listener;
        this.disabled = disabled;
    }
}
