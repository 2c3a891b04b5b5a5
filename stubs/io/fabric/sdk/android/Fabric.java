// Stand-in for the crash reporter SDK (Fabric / Crashlytics), which no registry serves; its servers are not
// rebuilt. It keeps the kits it is started with and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static volatile List<Kit> kits = Collections.emptyList();

    public static void with(Context context, Kit... started) {
        kits = Arrays.asList(started);
    }

    /** The kits the app started, in order. */
    public static List<Kit> kits() {
        return kits;
    }
}
