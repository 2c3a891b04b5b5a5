/*
 * Watches which apps run in the foreground and background by running top through sh. When a
 * package set to auto-connect comes into view, it starts an auto-connect request and stops itself.
 * onStartCommand records the manual-disconnect flag from the intent and starts a worker thread;
 * when that flag is set, the thread first saves a top snapshot into the two disconnect lists in
 * preferences. The thread then seeds a cache from those lists and polls top about every 500 ms
 * while per-app connection is on, the connection state allows auto-connect and the user is logged
 * in. AndroidInjection in onCreate sets the vyprPreferences, accountManager and perAppRepository
 * fields, so it must run before the worker thread reads them.
 */
package com.rallerex.vyprvpn.apr.service.perapptrigger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.AppConstants;
import com.rallerex.vyprvpn.apr.service.NotificationActionService;
import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dagger.android.AndroidInjection;

import vpn.cache.CacheEntry;

public class AppMonitorService extends Service {
    /**
     * find() matches the first dotted name, such as com.example.app (the second part may hold ':'
     * as in com.example.app:remote). The trailing .* takes the rest of the line with it, so
     * group(0) is just that name only when it is the last thing on the line.
     */
    public static final Pattern packagePattern = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*\\.[a-zA-Z_][a-zA-Z0-9_:]*.*$");
    /**
     * A line counts as foreground when it has '% ' followed by S, D, R or T and later contains fg;
     * backgroundPattern is the same test with bg, and one line can satisfy both.
     */
    public static final Pattern foregroundPattern = Pattern.compile(".*% [SDRT].*fg");
    public static final Pattern backgroundPattern = Pattern.compile(".*% [SDRT].*bg");

    public final Runtime runtime = Runtime.getRuntime();

    // Runs top and collects the package names of foreground (index 0) and background (index 1) processes
    public final ArrayList<Set<String>> getRunningApps(int iterations, float delay) {
        // Sets drop duplicates, so a package seen in several top iterations appears once.
        Set<String> backgroundPackages = new HashSet<>();
        Set<String> foregroundPackages = new HashSet<>();
        BufferedReader reader = null;

        try {
            // With iterations 1 and delay 0f this builds "top -n 1 -d 0.0"; the float is printed
            // by Java, so .002f becomes 0.002.
            String command = "top -n " + iterations + " -d " + delay + "\n";
            reader = runShell(command);

            String currentline;
            Matcher matcher;

            // Reading ends when sh exits after the command and closes stdout.
            while ((currentline = reader.readLine()) != null) {
                if (foregroundPattern.matcher(currentline).find()) {
                    matcher = packagePattern.matcher(currentline);

                    if (matcher.find()) {
                        foregroundPackages.add(matcher.group(0));
                    }
                }

                if (backgroundPattern.matcher(currentline).find()) {
                    matcher = packagePattern.matcher(currentline);

                    if (matcher.find()) {
                        backgroundPackages.add(matcher.group(0));
                    }
                }
            }

        } catch (IOException e) {
            // On an IO failure the sets gathered so far are still returned, possibly empty.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Index 0 is the foreground set and index 1 the background set; callers rely on this
        // order.
        ArrayList<Set<String>> list = new ArrayList<Set<String>>(2);
        list.add(foregroundPackages);
        list.add(backgroundPackages);
        return list;

    }

    /**
     * Starts sh, sends the command and then "exit". The returned reader covers stdout only.
     * Closing the reader also ends the process and releases its streams.
     */
    public final BufferedReader runShell(String command) throws IOException {
        final Process process = runtime.exec("sh");

        DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
        outputStream.writeBytes(command);
        outputStream.flush();

        // Sending exit lets the shell end after top, so stdout reaches end of stream and readLine
        // returns null.
        outputStream.writeBytes("exit\n");
        outputStream.flush();

        return new BufferedReader(new InputStreamReader(process.getInputStream())) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    process.destroy();
                }
            }
        };
    }


    public VyprPreferences vyprPreferences;
    public AccountManager accountManager;
    public PerAppRepository perAppRepository;

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate so the fields are set before anything else in the
        // service runs.
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("App monitor service destroyed");
    }


    /**
     * Static, so the value survives across starts of the service; an intent without the extra
     * resets it to false, while a null intent leaves it as it was.
     */
    public static boolean userManualDisconnectFlag = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Timber.d("AppMonitorService Started");
        if(intent!=null) {
            userManualDisconnectFlag = intent.getBooleanExtra("UserManualDisconnectFlag", false);
        }

        // Copied into a final local so the thread uses this start's value even if a later start
        // changes the static field.
        final boolean storeSnapshot = userManualDisconnectFlag;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Store the currently running foreground and background apps
                if (storeSnapshot) {
                    Timber.d("UserManualDisconnectFlag");
                    // The snapshot is stored before the lists are read below, so this run's
                    // lists are read and not older ones.
                    ArrayList<Set<String>> list = getRunningApps(10, .002f);
                    // Ten top passes 0.002 s apart catch apps that show up in any of them; the
                    // foreground set is saved to the foreground list and the background set to the
                    // background list.
                    VpnApplication.instance.vyprPreferences.putStringSet(VyprPreferences.Key.PER_APP_DISCONNECT_FOREGROUND_LIST.keyName, list.get(0));
                    VpnApplication.instance.vyprPreferences.putStringSet(VyprPreferences.Key.PER_APP_DISCONNECT_BACKGROUND_LIST.keyName, list.get(1));
                }

                VyprPreferences.Key key = VyprPreferences.Key.PER_APP_DISCONNECT_BACKGROUND_LIST;
                Set<String> oldForegroundStrings = VpnApplication.instance.vyprPreferences.getStringSet(
                        VyprPreferences.Key.PER_APP_DISCONNECT_FOREGROUND_LIST);
                Set<String> oldBackgroundStrings = VpnApplication.instance.vyprPreferences.getStringSet(key);

                // Despite its name, the cache holds both kinds: persistent true marks a package
                // last seen in the foreground, false one last seen in the background.
                Set<CacheEntry> oldForegroundCache = new HashSet<>();
                for (String app : oldBackgroundStrings) {
                    oldForegroundCache.add(new CacheEntry(app, false));
                }
                for (String app : oldForegroundStrings) {
                    oldForegroundCache.add(new CacheEntry(app, true));
                }


                // Each condition is re-read on every pass, so turning per-app off, a state that
                // forbids auto-connect or logging out ends the loop within one poll.
                while(vyprPreferences.getBoolean(VyprPreferences.Key.CONNECTION_PER_APP_TURNED_ON.keyName, false) &&
                        VpnApplication.instance.globalStateManager.connectionState.getValue().getConnectionState().allowsAutoConnect() &&
                        accountManager.isLoggedIn()
                ){
                    // One quick top pass per poll keeps each cycle short.
                    ArrayList<Set<String>> list = getRunningApps(1, 0f);
                    for (String app : list.get(0)) {
                        Timber.d("app: " + app +" - ");
                    }

                    Set<String> newForegroundStrings = list.get(0);
                    Set<String> newBackgroundStrings = list.get(1);

                    Set<String> oldForegroundKeys;
                    Set<String> oldBackgroundKeys;
                    // Update the oldForegroundCache
                    for (Iterator<CacheEntry> it = oldForegroundCache.iterator(); it.hasNext(); ) {
                        CacheEntry entry = it.next();
                        // A foreground entry that shows in neither set is left untouched, so it
                        // stays foreground until it is seen in the background.
                        if (entry.persistent) { // This entry was in the foreground
                            if (newForegroundStrings.contains(entry.key)) {
                                entry.touch();
                            } else if (newBackgroundStrings.contains(entry.key)) {
                                // The app has been moved from the foreground to the background:
                                // retain the entry but mark it as no longer persistent
                                entry.persistent = false;
                                entry.touch();
                            }
                        } else { // This entry was in the background.
                            // If an app is still in the background, retain it. If an app is anywhere else,
                            // discard it unless it was last seen within the last 5 seconds
                            if (newBackgroundStrings.contains(entry.key)) {
                                entry.touch();
                            } else if (entry.timestamp > SystemClock.elapsedRealtime() - 5000) {
                                // Do nothing, keep the entry for now
                            } else {
                                // Get rid of this entry that has been here too long without the app
                                // showing as backgrounded
                                it.remove();
                            }
                        }
                    }

                    // Split the cache into foreground and background package names
                    oldForegroundKeys = new HashSet<>();
                    // Only entries seeded from the stored lists are ever in the cache; newly seen
                    // packages are never added, so these keys always come from the saved snapshot.
                    oldBackgroundKeys = new HashSet<>();
                    for (CacheEntry entry : oldForegroundCache) {
                        if (entry.persistent) {
                            oldForegroundKeys.add(entry.key);
                        } else {
                            oldBackgroundKeys.add(entry.key);
                        }
                    }

                    // Both sets must be non-empty, so a top run that yields nothing, such as after
                    // an IO failure, never triggers a connect.
                    if (!newForegroundStrings.isEmpty() && !newBackgroundStrings.isEmpty()) {

                        List<String> autoConnectApps = perAppRepository.getPerAppDao().getPackageNamesBySetting(PerAppSetting.AUTO_CONNECT);
                        // Auto-connect apps in the cached foreground are excluded, and so are
                        // cached background ones unless they are now in the foreground. Example:
                        // the cache has A foreground and B background, top gives foreground {B, X}
                        // and background {C}, and the auto-connect apps are A, B, C, X; A is
                        // removed, while B survives because it moved to the foreground, leaving B,
                        // C and X as candidates.
                        autoConnectApps.removeAll(oldForegroundKeys);
                        oldBackgroundKeys.removeAll(newForegroundStrings);
                        autoConnectApps.removeAll(oldBackgroundKeys);

                        // The background set is merged in so an auto-connect app running in either
                        // state can trigger.
                        newForegroundStrings.addAll(newBackgroundStrings);

                        // The first match in HashSet iteration order wins, and only one app
                        // triggers per run.
                        for (String app : newForegroundStrings) {
                            if (autoConnectApps.contains(app)) {
                                String appName = perAppRepository.getPerAppDao().getAppName(app);
                                Timber.d("#### Vpn started by App trigger: " + appName + " - " + app);
                                VpnApplication.instance.vyprPreferences.putString(VyprPreferences.Key.LAST_TRIGGERED_APP.keyName, appName);

                                Context context = AppMonitorService.this;
                                context.startService(NotificationActionService.createAutoconnectIntent(context,
                                        AppConstants.AutoconnectEvent.TRIGGER_CONNECT_APP));

                                // Clear the stored background list
                                VpnApplication.instance.vyprPreferences.putStringSet(key.keyName,
                                        new HashSet<>());

                                // Stopping and returning here ends both the service and the worker
                                // thread after the first trigger, with the stored background list
                                // already emptied.
                                stopSelf();
                                return;
                            }
                        }
                    }

                    try {
                        // The 500 ms sleep sets how often top runs; an interrupt is only logged
                        // and the loop goes on.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Timber.d("AppMonitorService Stopped");
                // Reached when a loop condition fails, even on the first check, so the service
                // does not stay running idle.
                stopSelf();

            }
        }).start();

        // START_REDELIVER_INTENT makes the system restart the service with the last intent if it
        // is killed, so the manual-disconnect flag is read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }
}
