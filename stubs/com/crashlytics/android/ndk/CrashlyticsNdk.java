// Stand-in for the crash reporter SDK (Fabric / Crashlytics), which no registry serves; its servers are not
// rebuilt. It keeps the kits it is started with and reports nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
