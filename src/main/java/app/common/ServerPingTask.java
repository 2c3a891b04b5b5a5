/*
 * Measures one server's round-trip time by running the system ping command once and parsing its
 * reply. Tasks sharing a CyclicBarrier wait at it so their pings start together. A completed call
 * stores the result in pingTime and returns the task itself on success, or null on failure.
 * compareTo orders tasks by pingTime, so sorted tasks run from fastest to slowest, with failed
 * ones (-1.0) first.
 */
package app.common;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// like the Linux command line "ping"

public final class ServerPingTask implements Callable, Comparable {
    /**
     * Round-trip time in milliseconds once call ends, or -1.0 when waiting was interrupted or no
     * valid reply was read; 0.0 before that.
     */
    public double pingTime;
    public final Server server;
    public final CyclicBarrier barrier;

    public ServerPingTask(final Server server, final CyclicBarrier barrier) {
        this.server = server;
        this.barrier = barrier;
    }

    public Object call() {
        Timber.d("Fastest Server: waiting to start %s", this.server.name);
        try {
            // All tasks sharing the barrier start pinging at the same moment. If waiting is
            // interrupted, the task ends without pinging; if the barrier breaks, the error is
            // only printed and the ping still runs.
            this.barrier.await();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            this.pingTime = -1.0;
            return null;
        } catch (final BrokenBarrierException e) {
            e.printStackTrace();
        }
        Timber.d("Fastest Server: Pinging %s", this.server.name);

        BusinessLogic businessLogic = VpnApplication.Companion.getInstance().getBusinessLogic();
        String hostIp = this.server.ip;
        if (businessLogic == null) {
            throw null;
        }
        // A null server address ends the call with a NullPointerException before any process is
        // started.
        if (hostIp == null) {
            Intrinsics.checkNotNullParameter(null, "hostIp");
            throw null;
        }
        // reply line of a single ping, capturing the round-trip time in ms
        String replyPattern = "\\d+ bytes from " + hostIp + ": icmp_seq=\\d+ ttl=\\d+ time=(\\d+.\\d+) ms";
        double time;
        Process pingProcess = null;
        try {
            // Sends exactly one echo request (-c 1); the command and address are separate
            // arguments, so no shell parses them.
            pingProcess = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", hostIp});
            // Blocks until ping exits, so the output read below is complete.
            pingProcess.waitFor();
            if (pingProcess.exitValue() == 0) {
                InputStream inputStream = pingProcess.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    String line = reader.readLine();
                    // readLine returns null at the end of output, which TextUtils.isEmpty treats
                    // like an empty line and sends to the -1.0 branch.
                    if (!TextUtils.isEmpty(line)) {
                        Matcher matcher = Pattern.compile(replyPattern).matcher(line);
                        // Lines that don't match, such as the header or the statistics, are
                        // skipped.
                        if (!matcher.matches()) {
                            continue;
                        }
                        time = Double.parseDouble(matcher.group(1));
                        // Accepts nonzero times up to 3500 ms: time=12.4 ms gives 12.4, while
                        // 4012.0 or 0.0 gives -1.0.
                        if (!(time > 3500) && time != 0.0) {
                            break;
                        }
                    }
                    // no usable reply: end of output, empty line or implausible time
                    time = -1.0;
                    break;
                }
                reader.close();
            } else {
                time = -1.0;
            }
        } catch (IOException | InterruptedException e) {
            time = -1.0;
        } finally {
            // Destroying the process in every path releases it even when reading failed.
            if (pingProcess != null) {
                pingProcess.destroy();
            }
        }
        this.pingTime = time;
        Timber.d("Fastest Server: Ping is " + this.pingTime + " for server " + this.server.name);
        Timber.d("Ping -> " + this.server.name + ":" + this.server.ip + " time: " + this.pingTime);
        return pingTime != -1 ? this : null;
    }

    public int compareTo(final Object o) {
        ServerPingTask other = (ServerPingTask) o;
        if (other == null) {
            Intrinsics.checkNotNullParameter(null, "other");
            throw null;
        }
        // Ascending by pingTime; a failed task's -1.0 sorts ahead of every measured time.
        return Double.compare(this.pingTime, other.pingTime);
    }
}
