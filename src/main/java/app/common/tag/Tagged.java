/*
 * Holds a public, mutable string tag given at construction.
 */
package app.common.tag;

public class Tagged {
    public String tag;

    public Tagged(final String tag, final Marker marker) {
        this.tag = tag;
    }
}
