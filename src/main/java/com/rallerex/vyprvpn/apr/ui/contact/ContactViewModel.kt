/*
 * Builds a support or error report and posts it as a multipart form, optionally with log files
 * written to the app's cache directory. submitReport sets submitResult to loading and then
 * launches a background coroutine. That coroutine turns the kill switch off, fills formFields with
 * text parts and file attachments, calls contactSupport and posts success or error to
 * submitResult. shouldRestoreKillSwitch is the state shared between that coroutine and
 * restoreKillSwitch, which runs from both the exception handler and the job's completion handler.
 * Because restoreKillSwitch clears the flag, only its first call re-enables the kill switch.
 */
package com.rallerex.vyprvpn.apr.ui.contact

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import app.common.Resource
import app.common.livedata.ResourceLiveData
import com.rallerex.vyprvpn.apr.VpnApplication
import com.rallerex.vyprvpn.apr.common.Status
import com.rallerex.vyprvpn.apr.common.AccountManager
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger
import com.rallerex.vyprvpn.apr.service.businesslogic.collectTroubleshootLogsAsync
import com.rallerex.vyprvpn.apr.service.businesslogic.createTroubleshootLogFile
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository
import com.rallerex.vyprvpn.repository.repositories.ServersRepository
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository
import timber.log.Timber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The application is kept by AndroidViewModel, so getApplication gives the context whose cacheDir
 * holds the log files that are attached.
 */
class ContactViewModel(
    application: Application,
    private val vyprPreferences: VyprPreferences,
    private val connectionLogger: ConnectionLogger,
    private val accountManager: AccountManager,
    private val serversRepository: ServersRepository,
    private val networkRepository: NetworkRepository,
    private val tumblerHostsRepository: TumblerHostsRepository) : AndroidViewModel(application) {

    /* After submitReport is called we disable the local VPN.
       We want the local VPN to be restored at the end of this submit request. */
    var shouldRestoreKillSwitch = false

    /**
     * LOADING is set with value on the calling thread, while the outcome is sent with postValue
     * because it comes from the background coroutine. A success carries an empty string in the
     * second argument and an error carries an empty string in the third.
     */
    val submitResult = ResourceLiveData<Resource<String>>()

    // The running submit job, cleared when it completes.
    var submitJob: Job? = null

    /**
     * Logs any throwable that escapes the submit coroutine and gives the kill switch back, so a
     * crash while building the form still leaves the switch as it was.
     */
    private class ExceptionHandler(private val viewModel: ContactViewModel) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception)
            restoreKillSwitch(viewModel)
        }
    }

    /**
     * Passed to launch in submitReport; one instance serves every submit.
     */
    val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(this)

    /***
     * @return true if the user's account is ready, i.e. the user is logged in.
     */
    fun isLoggedIn(): Boolean {
        return accountManager.isAccountReady
    }

    /**
     * Wraps one string as a text/plain part, used for every plain form field.
     */
    private fun createTextBody(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    /**
     * Adds nothing when there is no current server, or when collecting the troubleshoot logs for
     * that server reports false. Otherwise the created log file is attached.
     */
    suspend fun addTroubleshootLog(formFields: MutableMap<String, RequestBody>) {
        serversRepository.getCurrentServer()?.let {
            val addTroubleshootLog = VpnApplication.getInstance().businessLogic.collectTroubleshootLogsAsync(getApplication<Application>(), it, tumblerHostsRepository)

            if (addTroubleshootLog) {
                val troubleshootLogFile = createTroubleshootLogFile(VpnApplication.getInstance().applicationContext)
                val fileBody = RequestBody.create(MediaType.parse("text/plain"), troubleshootLogFile)
                // The key closes the name quote and adds a filename parameter, so when it is
                // written inside name="..." of a form-data header the part goes out as a file
                // named TroubleshootTesting.log; the other attachments use the same trick.
                formFields["attachment\"; filename=\"TroubleshootTesting.log"] = fileBody
            }
        }
    }

    /**
     * Turns the kill switch off for the duration of the submit request, remembering whether it has
     * to be turned on again afterwards.
     * */
    suspend fun temporarilyDisconnectKillSwitch() {
        Timber.d("MEDIATORTEST: Temporarily disabling local VPN")
        // The flag mirrors the current setting, so if the kill switch was already off,
        // restoreKillSwitch later leaves it off.
        shouldRestoreKillSwitch = vyprPreferences.isKillSwitchTurnedOn()
        if (shouldRestoreKillSwitch) {
            vyprPreferences.setKillSwitchTurnedOn(false)
            VpnApplication.getInstance().businessLogic.analytics.deactivateBlocking()
            delay(100) // Give it a bit to clear the killswitch.
        }
    }

    fun submitReport(userEmail: String?,
                     isError: Boolean,
                     existingTicketNumber: String,
                     message: String,
                     includeConnectionLogs: Boolean,
                     includeTroubleshootLog: Boolean) {
        // Uses value rather than postValue, so submitReport must be called on the main thread.
        submitResult.value = Resource(Status.LOADING, null, null, null)
        // GlobalScope ties the job to no lifecycle, so the submit goes on after the view model is
        // cleared; the job is kept in submitJob so its completion can be observed.
        submitJob = GlobalScope.launch(exceptionHandler) {
            // Every failure path below reports this same ERROR status.
            val status = Status.ERROR

            // Lazy, so the settings are read only when the email argument is null or the user is
            // logged in.
            val userSettings by lazy { vyprPreferences.getSettings() }
            // Runs before any network work so the request can get out while the kill switch is
            // down; it may suspend for 100 ms.
            temporarilyDisconnectKillSwitch()
            val formFields = mutableMapOf<String, RequestBody>()
            // The email comes from the argument first, then the stored settings, then an empty
            // string.
            formFields["user_email"] = createTextBody(userEmail ?: userSettings?.userEmail ?: "")

            if (isLoggedIn()) {
                formFields["uid"] = createTextBody(userSettings?.userId ?: "")            // The user ID
            } else {
                formFields["uid"] = createTextBody("NotLoggedIn")
            }
            formFields["type"] = createTextBody(if (isError) "error" else "support")   // Support or Error

            // If providing an existing ticket number, should update the submitted summary
            if (!TextUtils.isEmpty(existingTicketNumber)) {
                val tempSummary = "Existing Ticket Number: $existingTicketNumber\n\n$message"
                formFields["message"] = createTextBody(tempSummary)                 // The issue or error description
            } else {
                formFields["message"] = createTextBody(message)                     // The issue or error description
            }
            formFields["product"] = createTextBody("vyprvpn")
            formFields["platform"] = createTextBody("android")
            formFields["os_version"] = createTextBody(Build.VERSION.RELEASE ?: "UNKNOWN")
            formFields["device_name"] = createTextBody(Build.MODEL ?: "UNKNOWN")

            val context = VpnApplication.getInstance().applicationContext
            var packageInfo: PackageInfo? = null
            // A missing package is ignored, which leaves the version empty.
            try {
                packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                // do nothing
            }
            // With versionName "4.2" and versionCode 57 this gives "4.2.57", and the next line
            // sends "4.2.57."; without package info only "." is sent.
            val version = if (packageInfo != null) packageInfo.versionName + "." + packageInfo.versionCode else ""
            formFields["app_version"] = createTextBody("$version.")
            formFields["ticket_number"] = createTextBody(existingTicketNumber)

            // This one flag controls four attachments: connection events, logcat, OpenVPN events
            // and WireGuard events.
            if (includeConnectionLogs) {
                // Create a file out of user session connection log
                val context = getApplication<Application>()
                // Locale.US keeps the timestamp digits and format the same on every device
                // language.
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val connectionLog = StringBuilder()
                // Each event becomes one line: a timestamp, the event name in brackets, then only
                // its non-null fields in this fixed order, ending with "\n\r".
                connectionLogger.connectionEvents.forEach {
                    connectionLog.apply {
                        append(formatter.format(Date(it.time)) + " - " + "[" + it.name + "]")

                        it.duration?.let { duration ->
                            append(", duration: $duration")
                        }

                        it.cause?.let { cause ->
                            append(", cause: $cause")
                        }

                        it.server?.let { server ->
                            append(", server: $server")
                        }

                        it.port?.let { port ->
                            append(", port: $port")
                        }

                        it.protocol?.let { protocol ->
                            append(", protocol: $protocol")
                        }

                        it.userIp?.let { ip ->
                            append(", ip: $ip")
                        }

                        it.vyprIp?.let { vyprIp ->
                            append(", vyprIp: $vyprIp")
                        }

                        it.user?.let { user ->
                            append(", user: $user")
                        }

                        it.state?.let { state ->
                            append(", state: $state")
                        }

                        it.fireWall?.let { firewall ->
                            append(", firewall: $firewall")
                        }

                        it.dns?.let { dns ->
                            append(", dns: $dns")
                        }

                        it.backoff?.let { backoff ->
                            append(", backoff: $backoff")
                        }

                        it.attempt?.let { attempt ->
                            append(", attempt: $attempt")
                        }

                        it.message?.let { message ->
                            append(", message: $message")
                        }

                        it.reason?.let { reason ->
                            append(", reason: $reason")
                        }
                    }
                    connectionLog.append("\n\r")
                }
                // With no events the builder is blank and nothing is attached; otherwise
                // Vyprlog.txt is overwritten, not appended, so text from an earlier report is
                // replaced.
                val connectionLogFile = if (connectionLog.isBlank()) null else File(context.cacheDir.toString() + File.separator + "Vyprlog.txt").also { file ->
                    try {
                        val outputStreamWriter = OutputStreamWriter(FileOutputStream(file, false), "UTF8")
                        outputStreamWriter.use { it.write(connectionLog.toString()) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                connectionLogFile?.let {
                    val fileBody = RequestBody.create(MediaType.parse("text/plain"), it)
                    formFields["attachment\"; filename=\"Vyprlog.txt"] = fileBody
                }

                val logPath = context.cacheDir.toString() + File.separator + "Application.log"
                var logCatLogFile: File? = File(logPath)
                try {
                    // -d dumps the current log buffer and exits instead of streaming, -v time adds
                    // timestamps, and *:D keeps debug and higher priorities for all tags.
                    val logExec = "logcat -d -v time *:D"
                    val process = Runtime.getRuntime().exec(logExec)
                    val inputStream = process.inputStream
                    val outputStream = FileOutputStream(logPath)
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    val outWriter = BufferedWriter(OutputStreamWriter(outputStream))

                    // The nested use blocks close both the writer and the reader; hasLines records
                    // whether logcat printed anything.
                    val hasLines = outWriter.use { _ -> reader.use {
                        val lines = it.readLines()
                        for (line in lines) {
                            outWriter.write(line)
                            outWriter.newLine()
                        }
                        lines.isNotEmpty()
                    } }
                    if (hasLines) {
                        // The exit code is only logged and does not affect whether the file is
                        // attached.
                        Timber.d("createApplicationLogFile exitCode is " + process.waitFor())
                        outWriter.close()
                        reader.close()
                        inputStream.close()
                    } else {
                        // An empty log gives no attachment
                        logCatLogFile = null
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Any read, write or wait failure drops the logcat attachment instead of
                    // sending a partial file.
                    logCatLogFile = null
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    logCatLogFile = null
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                    logCatLogFile = null
                }

                logCatLogFile?.let {
                    val fileBody = RequestBody.create(MediaType.parse("text/plain"), it)
                    formFields["attachment\"; filename=\"Application.txt"] = fileBody
                }

                val openVpnLog = StringBuilder()
                // The file is written and attached only when there is at least one OpenVPN event.
                val openVpnLogFile = if (connectionLogger.openVpnEvents.isEmpty()) null else {
                    connectionLogger.openVpnEvents.forEach {
                        openVpnLog.append("${formatter.format(Date(it.time))} - [${it.outputType}] ${it.message}")

                        // A zero or negative errorCode is left out of the line.
                        if (it.errorCode > 0) {
                            openVpnLog.append(", ErrCode: ${it.errorCode}")
                        }

                        openVpnLog.append("\n\r")
                    }

                    File(context.cacheDir.toString() + File.separator + "OpenVpnLog.txt").also { file ->
                        try {
                            val outputStreamWriter = OutputStreamWriter(FileOutputStream(file, false), "UTF8")
                            outputStreamWriter.use { it.write(openVpnLog.toString()) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                openVpnLogFile?.let {
                    val fileBody = RequestBody.create(MediaType.parse("text/plain"), it)
                    formFields["attachment\"; filename=\"OpenVpnLog.txt"] = fileBody
                }

                val wireGuardLog = StringBuilder()
                // WireGuard lines name the server only when it is non-empty and add the message
                // only when it is non-null and non-empty, e.g. "… - [connect] to host - text".
                val weGuardEvents = connectionLogger.wireGuardEvents
                val wireGuardLogFile = if (weGuardEvents.isEmpty()) null else {
                    weGuardEvents.forEach {
                        wireGuardLog.apply {
                            append(formatter.format(Date(it.time)))
                            append(" - [${it.action}]")

                            if (it.server.isNotEmpty()) {
                                append(" to ${it.server}")
                            }

                            it.message?.let { message ->
                                if (message.isNotEmpty()) {
                                    append(" - ${it.message}")
                                }
                            }
                            wireGuardLog.append("\n\r")
                        }
                    }

                    File(context.cacheDir.toString() + File.separator + "WireGuardLog.txt").also { file ->
                        try {
                            val outputStreamWriter = OutputStreamWriter(FileOutputStream(file, false), "UTF8")
                            outputStreamWriter.use { it.write(wireGuardLog.toString()) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                wireGuardLogFile?.let {
                    val fileBody = RequestBody.create(MediaType.parse("text/plain"), it)
                    formFields["attachment\"; filename=\"WireGuardLog.txt"] = fileBody
                }
            }

            // This is independent of includeConnectionLogs and is added after the other
            // attachments.
            if (includeTroubleshootLog) {
                addTroubleshootLog(formFields)
            }

            // Runs a synchronous call with a 15000 ms timeout on the coroutine's background
            // thread; a non-2xx response and any thrown exception both post the same error.
            try {
                val service = networkRepository.createApiService(timeoutMillis = GET_TIMEOUT)
                val responseObject = service.contactSupport(formFields).execute()
                val isSuccess = responseObject.isSuccessful
                if (isSuccess) {
                    submitResult.postValue(Resource(Status.SUCCESS, "", null, null))
                } else {
                    submitResult.postValue(Resource(status, null, "", null))
                }
            } catch (e: Exception) {
                submitResult.postValue(Resource(status, null, "", null))
            }
        }
        // Registered after launch; if the job has already finished, kotlinx runs the handler at
        // once. It runs on normal completion, failure and cancellation alike.
        submitJob?.invokeOnCompletion {
            submitJob = null
            Timber.d("submitReport Job completed")
            // Always restore the Kill Switch
            restoreKillSwitch(this)
        }
    }

    companion object {
        /**
         * Milliseconds, passed as timeoutMillis for the contact request.
         */
        private const val GET_TIMEOUT = 15000

        /**
         * Restores the kill switch if it was turned off for the submit request. This is called from
         * handleException and from the completion handler of submitJob.
         *
         * @param viewModel The ViewModel we are operating on.
         */
        private fun restoreKillSwitch(viewModel: ContactViewModel) {
            // Clearing the flag first makes the second call a no-op when a failure triggers both
            // the exception handler and the completion handler.
            if (viewModel.shouldRestoreKillSwitch) {
                viewModel.shouldRestoreKillSwitch = false
                Timber.d("MEDIATORTEST: Enabling KS")
                viewModel.vyprPreferences.setKillSwitchTurnedOn(true)
                VpnApplication.getInstance().businessLogic.analytics.reactivateBlocking()
            }
        }
    }
}
