package app.nativelibs;

import java.io.File;
import java.util.Comparator;

public final class ReverseNameComparator implements Comparator {
    @Override  // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        // Arguments are swapped to give descending name order, e.g. "b" before "a". Arguments that
        // are not File throw ClassCastException.
        return ((File) obj2).getName().compareTo(((File) obj).getName());
    }
}
