package app.security;

import android.text.TextUtils;

import app.internal.support.g;

import java.util.Locale;

public final class LocaleUtils {
    public static final String getLocaleName() {
        final String localeName = Locale.getDefault().toString();
        g.b(localeName, "Locale.getDefault().toString()");
        return TextUtils.isEmpty(localeName)?"en_US":localeName;
    }
}
