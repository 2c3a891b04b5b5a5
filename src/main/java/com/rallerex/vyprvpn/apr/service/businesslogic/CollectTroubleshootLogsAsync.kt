/*
 * Pings a fixed set of targets plus every API tumbler host in parallel, then writes the results to
 * a UTF-8 log file in the app cache, one result per line. Each PingTask runs on its own pool
 * thread. Results come back in completion order through an ExecutorCompletionService, are sorted
 * by PingTask's own ordering and are then joined. Without a network connection nothing runs and
 * the result is false. Otherwise the caller learns only whether the log file exists at the end.
 */
package com.rallerex.vyprvpn.apr.service.businesslogic

import android.content.Context
import android.text.TextUtils
import vpn.diagnostics.PingTask
import app.security.PasswordCipher.hashPassword
import com.rallerex.vyprvpn.apr.common.util.NetworkConnectivity
import com.rallerex.vyprvpn.repository.databasemodel.Server
import com.rallerex.vyprvpn.repository.databasemodel.TumblerHost
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors

/**
 * Runs the ping tests on individual threads (PingTask) and writes their sorted results
 * to the troubleshoot log file. Returns true when that file exists afterwards.
 */
internal suspend fun BusinessLogic.collectTroubleshootLogsAsync(context: Context, server: Server, tumblerHostsRepository: TumblerHostsRepository): Boolean {
    if (!NetworkConnectivity.isNetworkConnected(context)) {
        return false
    }
    val res = StringBuilder()
    Timber.tag("Troubleshooting -- ").d("--- Start of create statistic test")
    val hosts = tumblerHostsRepository.tumblerDao.getHostNamesByType(TumblerHost.Companion.HostType.API)
    // four fixed tests plus one per API host
    val taskCount = hosts.size + 4
    // The pool size equals the task count, so every ping runs at once and none waits for a free
    // thread.
    val pool = Executors.newFixedThreadPool(taskCount)
    val completionService = ExecutorCompletionService<PingTask>(pool)
    val tasks: MutableList<PingTask> = ArrayList()

    completionService.submit(PingTask(2, null, 0, 0, 0, null))
    completionService.submit(PingTask(1, server.ip, 15000, 30, 1, null))
    completionService.submit(PingTask(0, server.ip, 15000, 10, 2, null))
    completionService.submit(PingTask(0, server.hostname, 15000, 10, 3, null))
    // The fifth argument numbers the tasks 0 to taskCount-1, so host i gets i + 4 after the four
    // fixed tasks.
    for (i in hosts.indices) {
        completionService.submit(PingTask(0, hosts[i], 15000, 10, i + 4, hashPassword(hosts[i])))
    }
    // take() blocks until the next task finishes. A task that threw, or an interrupted wait, is
    // logged and skipped, so tasks can end up shorter than taskCount.
    for (i in 0 until taskCount) {
        try {
            tasks.add(completionService.take().get())
        } catch (e: InterruptedException) {
            Timber.e(e)
        } catch (e: ExecutionException) {
            Timber.e(e)
        }
    }
    pool.shutdown()
    if (tasks.size > 0) {
        Collections.sort(tasks)
    }
    for (task in tasks) {
        res.append(task.result).append("\n")
    }
    Timber.tag("Troubleshooting -- ").d("--- End of create statistic test")
    var file: File? = null
    val resStr = res.toString()
    // If no task produced a result, no file is written and the function returns false.
    if (!TextUtils.isEmpty(resStr)) {
        file = createTroubleshootLogFile(context)
        try {
            if (file.exists()) {
                file.delete()
            }
            val fileOutputStream = FileOutputStream(file, false)
            try {
                val outputStreamWriter = OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)
                outputStreamWriter.write(resStr)
                outputStreamWriter.flush()
                outputStreamWriter.close()
            } finally {
                fileOutputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Write errors are only printed, so the outcome depends on the file existing: a file left
        // behind by a failed write still gives true.
        if (!file.exists()) {
            file = null
        }
    }
    return file != null
}

/** The file the troubleshooting results are written to, attached to a bug report. */
fun createTroubleshootLogFile(context: Context): File = File(context.cacheDir, "TroubleshootTesting.log")
