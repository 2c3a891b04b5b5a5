/*
 * Finds a working host for the API or the download server list by probing known hosts in parallel
 * and saving the winner to preferences. tumble is the entry point: only one search runs per
 * instance at a time, while concurrent callers wait up to ten seconds and reuse its outcome. The
 * search walks the DAO's host list starting at the currently saved host, pinging three at a time
 * through PingTask, each of which calls isHostReachable. The first reachable host goes to
 * onServerFound, which may prefer the first listed or the current host, and saveHost stores the
 * choice; success is reported through TumblerCallback.
 */
package com.rallerex.vyprvpn.repository.api;

import android.annotation.SuppressLint;

import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost.Companion.HostType;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import com.rallerex.vyprvpn.repository.utils.UtilsKt;

import app.dns.tumbler.ApiServiceFactory;

public class DNSTumbler
{
    public static volatile DNSTumbler instance;
    public static volatile DNSTumbler fallbackInstance;
    /**
     * Both flags are volatile and are also read and written under the instance lock; tumbling
     * marks a search in progress and tumblingSucceeded holds the last search's outcome for waiting
     * callers.
     */
    public volatile boolean tumbling = false;
    public volatile boolean tumblingSucceeded = false;

    public TumblerHostsRepository hostsRepository;
    public ServerListType serverListType;

    public DNSTumbler(ServerListType serverListType, TumblerHostsRepository hostsRepo)
    {
        hostsRepository = hostsRepo;
        this.serverListType = serverListType;
        timber.log.Timber.d("#DNSTumbler: Tumbler create type is %s", serverListType);
    }


    /**
     * Runs one reachability check on a pool thread and returns itself, so the completion service
     * hands back the host together with its result.
     */
    public class PingTask implements Callable
    {
        public boolean reachable;
        public boolean apiType;
        public String host;

        public PingTask(boolean apiType, String host)
        {
            this.apiType = apiType;
            this.host = host;
        }

        @Override
        public Object call() throws Exception
        {
            reachable = isHostReachable(host, apiType);
            timber.log.Timber.d("#DNSTumbler: TumblerPingCallable result  %s", reachable);
            return this;
        }
    }

    public enum ServerListType
    {
        TYPE_API,
        TYPE_DL
    }

    /**
     * Chooses which host to save once foundHost has answered. If foundHost is neither the saved
     * current host nor the first proposed host, the first proposed host is re-tested and saved if
     * it answers, then the current host; only if neither answers is foundHost saved. With current
     * A, list [B, C] and found C: B is pinged and saved if it answers, else A, else C.
     */
    public final void onServerFound(String foundHost, List<String> proposedList, ServerListType serverListType)
    {
        timber.log.Timber.d("#DNSTumbler: Found server " + foundHost + " " + serverListType);
        boolean apiType = serverListType == ServerListType.TYPE_API;
        String currentHost = serverListType == ServerListType.TYPE_API ? hostsRepository.getApiHost()
                : hostsRepository.preferences.getCurrentTumblerDownloadHost();
        String firstProposed = null;
        if (proposedList != null && proposedList.size() > 0)
        {
            firstProposed = proposedList.get(0);
        }
        if (!foundHost.equals(currentHost) && !foundHost.equals(firstProposed))
        {
            timber.log.Timber.d("#DNSTumbler: Run additional test of firstHost " + firstProposed + " " + serverListType);
            if (isHostReachable(firstProposed, apiType))
            {
                timber.log.Timber.d("#DNSTumbler: firsthost is working  " + firstProposed + " " + serverListType);
                saveHost(firstProposed, serverListType);
                return;
            }
            timber.log.Timber.d("#DNSTumbler: Run additional test of currentHost %s", currentHost);
            // The equality check avoids pinging the same host twice when the current host is also
            // first in the list.
            if (!currentHost.equals(firstProposed) && isHostReachable(currentHost, apiType))
            {
                timber.log.Timber.i("#DNSTumbler: currentHost is working  " + currentHost + " " + serverListType);
                saveHost(currentHost, serverListType);
                return;
            }
        }
        timber.log.Timber.d("#DNSTumbler: Setting new current host " + foundHost + " " + serverListType);
        saveHost(foundHost, serverListType);
    }

    /**
     * A new service is built for each host, and the call blocks the calling thread; only HTTP 200
     * from the ping endpoint counts as reachable, and an IOException is logged and reported as
     * unreachable.
     */
    @SuppressLint("TimberExceptionLogging")
    public final boolean isHostReachable(String host, boolean isAPIType)
    {
        VyprApiService vyprApiService = ApiServiceFactory.createApiService(host, isAPIType);
        try
        {
            Response response = vyprApiService.sendTest().execute();
            return response.code() == 200;
        } catch (IOException e)
        {
            timber.log.Timber.d(e.getMessage());
        }
        return false;
    }

    /**
     * Writes API_HOST_NAME for the API list and CURRENT_TUMBLER_DOWNLOAD_HOST for any other type.
     */
    public final void saveHost(String host, ServerListType serverListType)
    {
        if (serverListType == ServerListType.TYPE_API)
        {
            hostsRepository.preferences.putString(VyprPreferences.Key.API_HOST_NAME, host);
        } else
        {
            hostsRepository.preferences.putString(VyprPreferences.Key.CURRENT_TUMBLER_DOWNLOAD_HOST, host);
        }
    }

    public synchronized void setTumbling(boolean tumbling)
    {
        this.tumbling = tumbling;
    }


    public interface TumblerCallback
    {
        void onTumblingSuccess();
    }

    public void tumble(TumblerCallback onTumblingSuccess)
    {
        boolean isTumbling;
        // Check and set happen under one lock, so only one caller starts a search and the rest
        // take the waiting branch.
        synchronized (this)
        {
            isTumbling = tumbling;
            if (!isTumbling)
            {
                setTumbling(true);
            }
        }
        if (isTumbling)
        {
            timber.log.Timber.d("#DNSTumbler:  tumbling is already run, starting wait polling for max 10 sec ");
            // Polls once a second for ten seconds: if the running search ends successfully the
            // callback runs, if it failed nothing runs, and if it is still running after the tenth
            // poll the method returns without calling back.
            for (int i = 1; i <= 10; i++)
            {
                UtilsKt.sleepCoroutineSafety(1000L);
                timber.log.Timber.d("#DNSTumbler:  request wait " + i + " sec");
                boolean stillRunning;
                synchronized (this)
                {
                    stillRunning = tumbling;
                }
                if (stillRunning)
                {
                    timber.log.Timber.d("#DNSTumbler:  tumbling is still running");
                    continue;
                }
                timber.log.Timber.d("#DNSTumbler:  tumbling is completed");
                boolean lastTumblingSucceed;
                synchronized (this)
                {
                    lastTumblingSucceed = tumblingSucceeded;
                }
                if (lastTumblingSucceed)
                {
                    timber.log.Timber.d("#DNSTumbler:  tumbling success - restarting request");
                    onTumblingSuccess.onTumblingSuccess();
                }
                return;
            }
            return;
        }
        setTumbling(true);
        synchronized (this)
        {
            // Cleared before searching so that waiters never see the previous run's success.
            tumblingSucceeded = false;
        }
        // The whole search shares a ten-second deadline, checked before each batch and while
        // waiting for results.
        long stopTime = System.currentTimeMillis() + 10000L;
        boolean tryAPI = serverListType == ServerListType.TYPE_API;
        timber.log.Timber.d("#DNSTumbler: Run tumbler search %s", serverListType);
        List<String> hosts = serverListType == ServerListType.TYPE_API
                ? hostsRepository.getTumblerDao().getHostNamesByType(HostType.API)
                : hostsRepository.getTumblerDao().getHostNamesByType(HostType.DOWNLOAD);
        final int batchSize = 3;
        final int timeoutSec = 2;
        boolean hostFound = false;
        int start = 0;
        int currentHostIndex = 0;
        // probing starts at the position of the current host in the list
        String currentHost = serverListType == ServerListType.TYPE_API ? hostsRepository.getApiHost()
                : hostsRepository.preferences.getCurrentTumblerDownloadHost();
        // If the current host is not in the list, probing starts at index 0.
        for (int i = 0; i < hosts.size(); i++)
        {
            if (currentHost.equals(hosts.get(i)))
            {
                currentHostIndex = i;
                break;
            }
        }

        for (int j = start; j < hosts.size() && System.currentTimeMillis() < stopTime && !Thread.currentThread().isInterrupted(); j += batchSize)
        {
            ExecutorService requestExecutor = Executors.newFixedThreadPool(batchSize);
            ExecutorCompletionService<PingTask> completionService = new ExecutorCompletionService<PingTask>(requestExecutor);
            // Each batch probes up to three hosts offset by currentHostIndex and wrapped around
            // the list; k stays below twice the list size, so one subtraction suffices. With five
            // hosts and the current host at index 3, the first batch tries indexes 3, 4 and 0.
            for (int b = 0; b < batchSize && (j + b) <= hosts.size(); b++)
            {
                int k = j + currentHostIndex + b;
                if (k >= hosts.size()) k -= hosts.size();
                String hostToTry = hosts.get(k);
                timber.log.Timber.d("#DNSTumbler: submit new thread worker for %s", hostToTry);
                completionService.submit(new PingTask(tryAPI, hostToTry));
            }
            try
            {
                // Takes results in the order the pings finish, waiting up to two seconds for each;
                // a null result means none finished in time, which ends the batch.
                Future<PingTask> task = completionService.poll(timeoutSec, TimeUnit.SECONDS);
                while ((task != null) && (System.currentTimeMillis() < stopTime))
                {
                    try
                    {
                        PingTask pingTask = task.get();
                        if (pingTask.reachable)
                        {
                            hostFound = true;
                            onServerFound(pingTask.host, hosts, serverListType);
                            // The first reachable host wins, and later results from this batch are
                            // dropped.
                            break;
                        }
                        task = completionService.poll(timeoutSec, TimeUnit.SECONDS);
                    } catch (ExecutionException e)
                    {
                        // A failed ping is logged and the next result is awaited.
                        timber.log.Timber.e(e);
                        task = completionService.poll(timeoutSec, TimeUnit.SECONDS);
                    }
                }
            } catch (InterruptedException e)
            {
                timber.log.Timber.e(e);
                // Restoring the interrupt flag makes the loop condition stop further batches.
                Thread.currentThread().interrupt();
            }
            // shutdownNow interrupts pings still running in this batch before the next batch
            // starts or the loop exits.
            requestExecutor.shutdownNow();
            if (hostFound)
            {
                synchronized (this)
                {
                    tumblingSucceeded = true;
                }
                setTumbling(false);
                break;
            }
        }
        // On success the flags were already updated inside the loop; on failure only tumbling is
        // reset, leaving tumblingSucceeded false.
        if (hostFound)
        {
            timber.log.Timber.d("#DNSTumbler:  tumbling success - restarting request ");
            onTumblingSuccess.onTumblingSuccess();
        } else
        {
            timber.log.Timber.d("#DNSTumbler: Tumbler doesnot find anything  %s", serverListType);
            setTumbling(false);
        }
    }
}
