/*
 * Returns the default locale's text form, such as en_GB, and falls back to en_US when that text is
 * empty.
 */
package app.security;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class LocaleUtils {
    public static final String getLocaleName() {
        final String localeName = Locale.getDefault().toString();
        // The Kotlin check throws if toString() gives null, so the empty test below only has to
        // catch an empty string.
        Intrinsics.checkExpressionValueIsNotNull(localeName, "Locale.getDefault().toString()");
        return TextUtils.isEmpty(localeName)?"en_US":localeName;
    }
}
