/*
 * Prepares the OpenVPN executable and runs it. extractLibrary copies a native file out of the
 * installed APK, and start launches the binary with a config file and keeps the resulting Process.
 * When OpenVpnDaemonStandIn.isNeeded is true, both methods skip the native files, and start goes
 * through OpenVpnDaemonStandIn instead. The controller supplies the Context used for paths.
 */
package app.vpn.comm;

import android.content.Context;
import android.os.Build;

import app.vpn.control.VpnController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VpnBinaryLauncher {

    public final long startTime;
    public Process process;
    public VpnController holder;
    public static final String[] libraryNames = {"libovpnexec.so", "libopenvpn.so", "libopvpnutil.so"};
    public static final String[] fallbackBinaryNames = {"minivpn", "libopenvpn.so", "libopvpnutil.so"};

    public VpnBinaryLauncher(VpnController newHolder) {
        startTime = (new Date()).getTime();
        this.holder = newHolder;
    }

    // Copies lib/<abi>/<libraryName> out of the installed APK (or its splits) into target
    public final boolean extractLibrary(Context context, String libraryName, File target) throws IOException {
        if (openvpndaemon.OpenVpnDaemonStandIn.isNeeded(context)) {
            // No OpenVPN executable on this host: the stand-in daemon needs no files installed.
            return true;
        }
        // A set is used so that a path listed as both base and split APK is opened only once; its
        // iteration order is unspecified.
        HashSet<String> seenSourceDirs = new HashSet<>();
        if (context.getApplicationInfo().sourceDir != null) {
            seenSourceDirs.add(context.getApplicationInfo().sourceDir);
        }
        if (context.getApplicationInfo().splitSourceDirs != null) {
            seenSourceDirs.addAll(Arrays.asList(context.getApplicationInfo().splitSourceDirs));
        }
        // ABIs are tried in the device's preference order and, within each ABI, every APK, so the
        // most preferred ABI with a match wins. With arm64-v8a listed before armeabi-v7a,
        // lib/arm64-v8a/<name> is taken whenever any APK holds it.
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            for (String sourcePath : seenSourceDirs) {
                // If an APK fails to open, the IOException leaves this method rather than moving
                // on to the next APK.
                try (ZipFile zipFile = new ZipFile(new File(sourcePath), ZipFile.OPEN_READ)) {
                    final String path = "lib" + File.separatorChar +
                            abi + File.separatorChar + libraryName;
                    final ZipEntry zipEntry = zipFile.getEntry(path);
                    if (zipEntry != null) {
                        timber.log.Timber.d("Extracting apk:/" + path + " to " + target.getAbsolutePath());
                        byte[] buffer = new byte[32 * 1024];
                        try (FileOutputStream output = new FileOutputStream(target);
                             InputStream input = zipFile.getInputStream(zipEntry)) {
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                            }
                            // Flushes the written bytes to storage before the file is reported
                            // ready.
                            output.getFD().sync();
                        }
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final File getCodeCacheDir() {
        return holder.context.getCodeCacheDir();
    }

    public Process start(File startConfigPath) throws IOException {
        if (openvpndaemon.OpenVpnDaemonStandIn.isNeeded(holder.context)) {
            // No OpenVPN executable on this host: the stand-in daemon runs the config instead.
            process = openvpndaemon.OpenVpnDaemonStandIn.start(startConfigPath);
            return process;
        }
        File cacheDir = getCodeCacheDir();

        ArrayList<String> args = new ArrayList<>();
        // OpenVPN stuff
        String mini = "minivpn";
        String useNdkBinary = "libovpnexec.so";

        String binaryPath;
        // From Android P onward, the packaged executable runs straight from the native library
        // directory. Older versions run "minivpn" from the code cache directory, which must
        // already be there, or pb.start throws IOException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            File nativeLibDir = new File(holder.context.getApplicationInfo().nativeLibraryDir);
            binaryPath = new File(nativeLibDir, useNdkBinary).getPath();
        } else {
            binaryPath = getCodeCacheDir().getAbsolutePath() + "/" + mini;
        }
        args.add(binaryPath);
        args.add("--config");
        args.add(startConfigPath.toString());

        ProcessBuilder pb = new ProcessBuilder(args);
        // The child's library search path always gets the code cache directory. It is used alone
        // when the inherited variable is unset; otherwise it is appended after the existing
        // entries along with a fixed extra path.
        String lbpath = pb.environment().get("LD_LIBRARY_PATH");
        if (lbpath == null) {
            lbpath = cacheDir.getAbsolutePath();
        } else {
            lbpath = lbpath + ":" + cacheDir.getAbsolutePath() + ":/pojo/pojo/example.vpnclient.vpn/cache/minivpn";
        }

        pb.environment().put("LD_LIBRARY_PATH", lbpath);
        // Merges stderr into stdout so the caller reads all output from one stream.
        pb.redirectErrorStream(true);
        timber.log.Timber.d("environment is  %s", pb.environment());
        // The process runs with the code cache directory as its working directory, so relative
        // paths resolve there.
        pb.directory(cacheDir);
        timber.log.Timber.d("directory is  %s", pb.directory());

        process = pb.start();

        return process;
    }
}
