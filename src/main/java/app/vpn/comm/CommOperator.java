/*
 * Runs the daemon's line-by-line input on two long-lived worker threads. The constructor starts
 * both CommThreads at once, and each blocks until a Runnable is placed in its pendingTask and it
 * is notified. From then on it runs that Runnable again and again. attachProcess hands the stdout
 * thread a task that reads one line of the daemon's standard output per run and passes it to the
 * controller and to a reaction built by StdOutParser. The socket thread stays idle until
 * connectManagementSocket in SocketPathReaction fills in socket, reader and writer and hands it a
 * SocketReader.
 */
package app.vpn.comm;

import android.net.LocalSocket;

import app.vpn.control.VpnController;
import app.vpn.reaction.StdOutParser;
import com.rallerex.vypervpn.vpncontroller.control.VpnControllerEventListener;
import com.rallerex.vyprvpn.mixpanel.DebugMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CommOperator
{
    public BufferedReader reader, processReader;
    public CommThread stdoutThread;
    public CommThread socketThread;
    public BufferedWriter writer;
    public LocalSocket socket;
    public VpnController vpnManager;

    public CommOperator(VpnController controller)
    {
        vpnManager = controller;

        //The communication thread(s)
        stdoutThread = new CommThread();
        socketThread = new CommThread();

        //start them up
        stdoutThread.start();
        socketThread.start();
    }

    public void attachProcess(Process process) throws IOException
    {
        //handle stdout from the daemon process
        processReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        OutputStream processWriter = process.getOutputStream();
        // Closing the process's input stream gives the daemon end of input on its stdin, because
        // only its stdout is used here.
        processWriter.close();

        Runnable stdoutTask = new Runnable()
        {
            String line;

            @Override
            public void run()
            {
                try
                {
                    // This reads one line per run, and the thread loop calls this Runnable again
                    // right away, so the task as a whole reads stdout continuously. Empty lines
                    // are skipped without any event.
                    line = processReader.readLine();
                    if (line == null)
                    {
                        vpnManager.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                                new Object[]{"readline() call on CommOperator stdout thread returned null"},
                                new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Null inbound message in stdout comm thread",
                                "CommOperator", null, null));
                    }
                    else if (!line.equals("")) //transmission was successful
                    {
                        vpnManager.vpnController.onMessage(line);
                        StdOutParser.createStdOutReaction(vpnManager, line).react();
                    }
                }
                catch (IOException e)
                {
                    timber.log.Timber.e(e);
                    String exceptionMessage = e.getMessage();
                    if (exceptionMessage == null) exceptionMessage = "";
                    vpnManager.notifyListeners(VpnControllerEventListener.VpnEvent.ERR_OPENVPN_DEMON_COMMUNICATION,
                            new Object[]{"readline() call on CommOperator stdout thread threw IOException"},
                            new DebugMessage(DebugMessage.Message.OPENVPN_CONNECTION_ERROR, "Unable to read socket line in stdout comm thread",
                                    "CommOperator", e.toString(), exceptionMessage));
                }
            }
        };
        // notify() needs the monitor held. Setting pendingTask under the same lock the thread
        // reads it under means the task is seen either on wake-up or, if the thread has not
        // reached wait() yet, on its next check.
        synchronized (stdoutThread)
        {
            stdoutThread.pendingTask = stdoutTask;
            stdoutThread.notify();
        }
    }

    /**
     * Waits for a task, then runs it over and over.
     */
    public class CommThread extends Thread
    {
        public Runnable pendingTask = null;

        @Override
        public void run()
        {
            while (true)
            {
                Runnable task;
                synchronized (this)
                {
                    // pendingTask is never cleared, so once set the same task runs on every pass;
                    // a later assignment replaces it from the following pass on.
                    task = pendingTask;
                    if (task == null)
                    {
                        try
                        {
                            // A wake-up with no task set, or an interrupt, just loops back to read
                            // pendingTask again.
                            wait();
                        }
                        catch (InterruptedException ignored) { }
                    }
                }

                if (task != null)
                {
                    task.run();
                }
            }
        }
    }
}
