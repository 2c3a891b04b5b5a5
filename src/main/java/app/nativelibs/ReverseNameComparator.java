/*
 * Orders File objects by name in descending order, so "b" sorts before "a", because second is
 * compared to first.
 */
package app.nativelibs;

import java.io.File;
import java.util.Comparator;

public final class ReverseNameComparator implements Comparator {
    @Override  // java.util.Comparator
    public int compare(Object first, Object second) {
        return ((File) second).getName().compareTo(((File) first).getName());
    }
}
