/*
 * Holds the source whose directory NativeDirLoader searches, and a shared FileFilter that keeps
 * only directories when a folder is listed.
 */
package app.nativelibs;

import java.io.File;
import java.io.FileFilter;

public class NativeStorage implements StorageProvider {
    public static final FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isDirectory();
        }
    };

    public final z.a.a.a.o.f.a source;

    public NativeStorage(z.a.a.a.o.f.a source) {
        this.source = source;
    }
}
