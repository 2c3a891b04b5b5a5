/*
 * Reads a ping process's output on a separate thread and pulls the round-trip time and a dotted
 * IPv4 address out of that text. A caller starts OutputReader, joins it with a timeout, then reads
 * output, where null means reading failed before any reply text arrived.
 */
package vpn.diagnostics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for reading and parsing ping output.
 */
public final class PingOutputParser {

    /**
     * Thread reading the output of a ping process line by line.
     */
    public static final class OutputReader extends Thread {

        /**
         * Volatile so the thread that joins sees the text appended by the reader thread.
         */
        public volatile String output;
        public final String newline;
        public final Process process;

        public OutputReader(Process process) {
            this.process = process;
            output = "";
            newline = System.lineSeparator();
        }

        @Override
        public void run() {
            try {
                String line;

                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Reading stops at end of stream or at the first empty line, so any text after a
                // blank line is not kept.
                while (((line = bufferedReader.readLine()) != null) && line.length() != 0) {
                    output += line + newline;
                }

            } catch (IOException io) {
                // keep what was read only if a reply had already arrived
                if (output == null || !output.contains("bytes")) {
                    output = null;
                }
            }
        }
    }

    /**
     * Takes the text between "time=" and the next space, so "time=12.3 ms" gives 12.3; with no
     * "time=" or unparsable text the result stays 0.0.
     */
    public static double parseLatency(String data) {
        String time = "";
        if(data.contains("time=")) {
            int startIndexIP = data.indexOf("time=");
            int endIndex = data.indexOf(" ", startIndexIP + 5);
            startIndexIP = startIndexIP + 5;
            time = data.substring(startIndexIP, endIndex);
        }

        double latency = 0.0;
        try {
            latency = Double.parseDouble(time);
        }
        catch (Exception ignored) {}

        return latency;
    }

    public static String extractIp(String pingData) {
        String ip = "";

        // Each group accepts one octet from 0 to 255.
        Pattern ipPattern = Pattern.compile("([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])");

        if (pingData.contains("From")){
            // extract IP address from string
            int startIndexIP = pingData.indexOf("From");
            String ipData = pingData.substring(startIndexIP + 5);
            Matcher pingMatcher = ipPattern.matcher(ipData);
            if(pingMatcher.find()) {
                ip = pingMatcher.group();
            }
        } else  {
            // take the first IP address in the output
            Matcher pingMatcher = ipPattern.matcher(pingData);
            if(pingMatcher.find()) {
                ip = pingMatcher.group();
            }
        }

        // Empty when no address matched.
        return ip;
    }

}
