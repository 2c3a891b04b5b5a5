/*
 * Lists the subdirectories of a "native" folder under the directory returned by the storage
 * source, orders them by name from highest to lowest, and removes the highest one. The rest are
 * wrapped in a NativeDirectorySet.
 */
package app.nativelibs;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

import app.nativedirs.NativeDirectorySet;

public class NativeDirLoader {
    public final Context context;
    public final Settings2 settings;
    public final StorageProvider storage;

    public NativeDirLoader(Context context, Settings2 settings, StorageProvider storage) {
        this.context = context;
        this.settings = settings;
        this.storage = storage;
    }

    public NativeDirectorySet loadNativeDirectories() throws IOException {
        // The cast requires the StorageProvider given to the constructor to be a NativeStorage;
        // any other implementation throws ClassCastException here.
        NativeStorage nativeStorage = (NativeStorage) storage;
        File nativeDir = new File(((z.a.a.a.o.f.b) nativeStorage.source).a(), "native");
        TreeSet dirSet;
        // When "native" is missing or is not a directory, the set stays empty and the result holds
        // no directories.
        if (!nativeDir.isDirectory()) {
            dirSet = new TreeSet();
        } else {
            File[] dirs = nativeDir.listFiles(NativeStorage.directoryFilter);
            dirSet = new TreeSet(new ReverseNameComparator());
            dirSet.addAll(Arrays.asList(dirs));
        }
        if (!dirSet.isEmpty()) {
            // Drop the directory with the highest name, which sorts first
            dirSet.pollFirst();
        }
        return new NativeDirectorySet(dirSet);
    }
}
