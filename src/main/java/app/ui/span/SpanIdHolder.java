/*
 * Holds a shared singleton and a mutable static short that starts at zero.
 */
package app.ui.span;

public final class SpanIdHolder {

    public static final SpanIdHolder INSTANCE = new SpanIdHolder();

    public static short cachedId = 0;
}
