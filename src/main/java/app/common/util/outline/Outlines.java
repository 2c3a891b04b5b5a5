package app.common.util.outline;

import android.os.Bundle;

/**
 * Small steps shared by the navigation arguments and directions: the start and end of their
 * toString texts, and the test for an argument in a bundle.
 */
public final class Outlines {
    private Outlines() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendIntAndBuild(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String appendStringAndBuild(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Unpacks the bundle with the arguments class's loader, then looks the key up. */
    public static boolean hasArgument(Class<?> argumentsClass, Bundle bundle, String key) {
        bundle.setClassLoader(argumentsClass.getClassLoader());
        return bundle.containsKey(key);
    }
}
