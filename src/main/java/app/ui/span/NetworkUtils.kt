/*
 * Top-level helpers, exposed to Java as static methods of NetworkUtils through the JvmName
 * annotation. They derive a two-round SHA-512 hash of login credentials and read the current Wi-Fi
 * SSID by a path chosen with isAndroid10OrLater. They also build short network descriptions,
 * compare nullable strings and open a URL as a Custom Tab with fallbacks. No state is shared;
 * getWifiSsid only resolves the WifiManager and passes it to getConnectedSsid.
 */
@file:JvmName("NetworkUtils")

package app.ui.span

import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.rallerex.vyprvpn.apr.R
import com.rallerex.vyprvpn.apr.ui.WebViewActivity

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import timber.log.Timber

/**
 * @return true if OS is Android 10.0 or above, false otherwise.
 */
val isAndroid10OrLater: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/**
 * Create a hash of the username and password.
 *
 * @param username The username credential.
 * @param password  The password credential.
 * @return The hex-encoded SHA512 hash of username and password, or null on failure.
 */
@Suppress("SpreadOperator")
fun hashCredentials(username: String, password: String): String? {
    // Stays null unless every step below succeeds, so callers get null whenever one of the caught
    // exceptions is thrown.
    var hashedCredentials: String? = null

    try {
        val bytesUsername = username.toByteArray(Charset.forName("UTF-8"))
        val utf8Username = String(bytesUsername, StandardCharsets.UTF_8)

        val bytesPassword = password.toByteArray(Charset.forName("UTF-8"))
        val utf8Password = String(bytesPassword, StandardCharsets.UTF_8)
        val combined = utf8Username + utf8Password

        // First round: SHA-512 over the username bytes followed by the password bytes.
        val plainCredentialsBytes = combined.toByteArray()
        val messageDigest512 = MessageDigest.getInstance("SHA-512")
        val hashedPassword = messageDigest512.digest(plainCredentialsBytes)

        // The low six bits of the first digest byte give an offset from 0 to 63. For example, a
        // first byte of 0xC5 is the signed value -59, and -59 masked with 0x3F is 5.
        val subKeyOffset = hashedPassword[0].toInt() and 0x3F

        // Writing the 64-byte digest twice gives 128 bytes, so reading 8 bytes from any offset up
        // to 63 (last index 70) stays in range.
        val siltedPassword = ByteArrayOutputStream()
        siltedPassword.write(hashedPassword)
        siltedPassword.write(hashedPassword)
        val siltedPasswd = siltedPassword.toByteArray()

        val subPasswordByteArray = ByteArrayOutputStream()
        // Takes the bytes at offset through offset+7, for example 5 through 12.
        subPasswordByteArray.write(siltedPasswd, subKeyOffset, 8)

        val dataHashOutputStream = ByteArrayOutputStream()
        dataHashOutputStream.write(utf8Username.toByteArray())
        dataHashOutputStream.write(subPasswordByteArray.toByteArray())

        // Second round: SHA-512 over the username bytes plus those 8 bytes. The earlier digest()
        // call reset the instance, so it can be reused here.
        val finalShaBytes = messageDigest512.digest(dataHashOutputStream.toByteArray())

        val r = StringBuilder()
        for (anInput in finalShaBytes) {
            // Each byte is masked to 0..255 and written as two uppercase hex digits, so the result
            // is always 128 characters long.
            r.append(String.format(Locale.US, "%02X", anInput.toInt() and 0xFF))
        }
        hashedCredentials = r.toString()
    } catch (uee: UnsupportedEncodingException) {
        uee.printStackTrace()
    } catch (noSuchAlgExc: NoSuchAlgorithmException) {
        noSuchAlgExc.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return hashedCredentials
}

fun getWifiSsid(context: Context): String {
    return getConnectedSsid(context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
}

fun getConnectedSsid(manager: WifiManager): String {
    // An empty string stands for no SSID: no connection info, networkId -1 (not associated), no
    // matching configuration, or a SecurityException.
    val wifiInfo = manager.connectionInfo ?: return ""

    if (wifiInfo.networkId == -1) {
        return ""
    }
    try {
        // Below Android 10 the SSID comes from the saved configuration whose networkId matches the
        // current connection. From Android 10 on it is read from the connection info itself, and
        // the UNKNOWN_SSID placeholder becomes an empty string.
        if (!isAndroid10OrLater) {
            val connectedNetworkId = wifiInfo.networkId
            val wifiConfigurations = manager.configuredNetworks ?: return ""

            for (i in wifiConfigurations.indices) {
                val wifiConfig = wifiConfigurations[i]
                if (wifiConfig.networkId == connectedNetworkId) {
                    return wifiConfig.SSID
                }
            }
            return ""
        }

        val wifiSSID = wifiInfo.ssid
        if (wifiSSID != null && wifiSSID != WifiManager.UNKNOWN_SSID) {
            return wifiSSID
        }

        return ""
    } catch (e: SecurityException) {
        Timber.e(e)
        return ""
    }
}

fun describeNetwork(text: String, info: NetworkInfo?): String {
    return if (info != null) {
        // Appends the numeric network type and true or false with no separators; for example, text
        // "net", type 1 and connected give "net1true".
        text + info.type + info.isConnected.toString()
    } else {
        text
    }
}

/**
 * Works out to s1 != s2: both null or equal gives false, and null on just one side or unequal
 * strings give true.
 */
fun isDifferent(s1: String?, s2: String?): Boolean {
    if (s1 == null && s2 == null) {
        return false
    }

    return if (s1 == null || s1 == s2) {
        // s1 is null while s2 is not, or both are equal
        s2 != s1
    } else {
        // s1 != null, but s2 is not equal
        true
    }
}

fun openUrlInCustomTab(url: String, context: Context) {
    try {
        val builder = Intent(Intent.ACTION_VIEW)
        // ORing with -0x1000000 sets the alpha byte to 0xFF, so the toolbar color is fully opaque.
        val secondaryColor = ContextCompat.getColor(context, R.color.action_bar_bg) or -0x1000000
        // The Custom Tabs intent is built by hand. The EXTRA_SESSION key, even with a null binder,
        // is what marks a view intent as a Custom Tabs request.
        if (!builder.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
            builder.putExtras(Bundle().apply {
                putBinder(CustomTabsIntent.EXTRA_SESSION, null)
            })
        }
        builder.putExtra(CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true)
        builder.putExtras(Bundle().apply {
            if (secondaryColor != null) {
                putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, secondaryColor)
            }
        })
        builder.data = Uri.parse(url)
        context.startActivity(builder, null)
    } catch (e: Exception) {
        // Any exception from building or starting the first intent lands here. The
        // no_external_browser resource then chooses between the in-app WebViewActivity and a plain
        // view intent.
        if (context.resources.getBoolean(R.bool.no_external_browser)) {
            WebViewActivity.open(context, url)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
