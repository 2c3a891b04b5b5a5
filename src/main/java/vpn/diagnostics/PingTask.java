package vpn.diagnostics;

import android.text.TextUtils;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.repository.apimodel.ConnectionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Runs a ping, a traceroute or an IP address lookup and keeps its text output in {@link #result}.
 * @param host the host to ping or trace
 * @param timeout how long to wait for the ping output, in milliseconds
 * @param count for traceroute: max number of hops; for ping: how many echo requests to send
 * @param order order in which the result appears
 * @param replacement overrides the host in the ping results
 */
public class PingTask implements Callable<PingTask>, Comparable<PingTask> {

    public int mode; // 0 == normal ping, 1 == traceroute, anything else == get IP address
    public String host;
    public String replacement;
    public int timeout;
    public int count;
    public int order;

    public String result;

    public PingTask(int mode, String host, int timeout, int count, int order, String replacement) {
        this.host = host;
        this.timeout = timeout;
        this.count = count;
        this.mode = mode;
        this.order = order;
        this.replacement = replacement;
    }

    @Override
    public PingTask call() throws Exception {
        switch (mode) {
            case 0:
                result = ping(host, count, timeout, replacement);
                break;
            case 1:
                traceroute(host, count, timeout);
                break;
            default:
                String ip = null;
                try {
                    Response<ConnectionInfo> response = VpnApplication.InstanceHolder.getInstance().networkRepository.fetchConnectionInfo(false);
                    if(response.isSuccessful()) {
                        ConnectionInfo connectionInfo = response.body();
                        if(connectionInfo != null) {
                            ip = connectionInfo.getIpAddress();
                        }
                    }
                } catch (Exception io) {
                    // the repository call may throw IOException without declaring it
                    if (!(io instanceof IOException)) {
                        throw io;
                    }
                    io.printStackTrace();
                }

                if (TextUtils.isEmpty(ip)) {
                    result = "IP Address is unknown ";
                } else {
                    result = "IP Address is: " + ip;
                }
                break;
        }

        return this;
    }

    private static String ping(String ip, int count, int timeout, String replacement) {
        String output = "";
        try {
            // The array form runs ping without a shell, so the host is passed as a single
            // argument.
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count), ip});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            PingOutputParser.OutputReader outputReader = new PingOutputParser.OutputReader(process);
            outputReader.start();
            try {
                // Waits at most timeout ms, or until the reader ends when timeout is 0. Output
                // then holds whatever lines were read so far, and is null only when reading failed
                // before any reply.
                outputReader.join(timeout);
                if (outputReader.output != null) {
                    output = outputReader.output;
                } else {
                    output = String.format("PING %s failed", ip);
                }
            } catch (InterruptedException e) {
                outputReader.interrupt();
                // Restores the interrupt flag for the caller; output stays empty in this case.
                Thread.currentThread().interrupt();
            } finally {
                reader.close();
                process.destroy();
            }
        } catch (IOException e) {
            output = String.format("PING %s failed", ip);
        }

        // the host is matched as a regular expression
        if (replacement != null && output != null) {
            output = Pattern.compile(ip).matcher(output).replaceAll(replacement);
        }
        return output;
    }

    private void traceroute(String ip, int maxHops, int timeout) {
        String line = System.lineSeparator();
        StringBuilder traceroute = new StringBuilder("Traceroute to " + ip + " max hops " + maxHops + ": " + line);
        for (int i = 1; i <= maxHops; i++) {
            // each hop is probed by a single ping whose TTL is the hop number
            boolean isReachable = false;
            double latency = 0;
            String extactedAddr = null;
            try {
                // Sends one probe, with -w (timeout rounded up to whole seconds, at least one)
                // bounding how long ping runs.
                Process process = Runtime.getRuntime()
                        .exec(new String[]{"ping", "-w", String.valueOf(Math.max(1, (timeout + 999) / 1000)),
                                "-c", "1", "-t", String.valueOf(i), ip});
                // Timing starts after the process is launched, so elapsed covers the whole ping
                // run.
                long startTime = System.nanoTime();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                PingOutputParser.OutputReader outputReader = new PingOutputParser.OutputReader(process);
                outputReader.start();
                String output = "";
                float elapsed = 0.0F;
                try {
                    outputReader.join(timeout);
                    output = outputReader.output;
                    if (output != null && (output.contains("from ") || output.contains("From "))) {
                        // Nanoseconds to milliseconds, e.g. 12,500,000 ns gives 12.5 ms; stays 0
                        // unless a reply line is present.
                        elapsed = (System.nanoTime() - startTime) / 1E06F;
                    }
                } catch (InterruptedException e) {
                    outputReader.interrupt();
                    Thread.currentThread().interrupt();
                } finally {
                    reader.close();
                    process.destroy();
                }

                // A hop counts when the output has a reply line and the probe was not all lost, or
                // when the output reports the TTL exceeded even with 100% loss.
                if (output != null && (output.contains("from ") || output.contains("From "))
                        && (!output.contains("100%") || output.contains("exceed"))) {
                    extactedAddr = PingOutputParser.extractIp(output);
                    // Only the target's reply uses the time= value; every other hop uses the
                    // measured elapsed time.
                    latency = ip.equals(extactedAddr) ? PingOutputParser.parseLatency(output) : elapsed;
                    isReachable = !TextUtils.isEmpty(output);
                }
            } catch (IOException e) {
                // the hop is reported as unreachable
            }

            if (isReachable) {
                InetAddress inetAddr = null;
                String hostname = "";
                try {
                    // getHostName does a reverse lookup and may block; on failure hostname stays
                    // empty.
                    inetAddr = InetAddress.getByName(extactedAddr);
                    hostname = inetAddr.getHostName();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // Locale.US keeps a decimal point, e.g. 12.50 ms, whatever the device locale.
                traceroute.append(i)
                        .append(String.format(Locale.US, "    %.2f ms    ", latency))
                        .append(extactedAddr)
                        .append("    (")
                        .append(hostname)
                        .append(")")
                        .append(line);

            } else {
                traceroute.append(i)
                        .append("    *")
                        .append(line);
            }

            // Compare provided and extracted IPs and end traceroute if they match
            if (ip.equals(extactedAddr)) {
                break;
            }
        }

        result = traceroute.toString();

    }

    @Override
    public int compareTo(PingTask other) {
        // Sorts ascending by order; other must be a PingTask or a ClassCastException is thrown.
        return Integer.compare(this.order, other.order);
    }
}
