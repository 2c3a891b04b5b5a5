// Stand-in for the crash reporter SDK (Fabric / Crashlytics), which no registry serves; its servers are not
// rebuilt. It keeps the kits it is started with and reports nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
