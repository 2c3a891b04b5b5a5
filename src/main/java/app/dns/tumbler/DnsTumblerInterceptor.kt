/*
 * OkHttp interceptor that sends the request once, and on a lookup, connection, timeout or
 * certificate-peer failure asks a DNSTumbler for another host and retries there. Subclasses supply
 * the tumbler and the replacement "host" or "host:port". The retry runs inside the tumbler
 * callback and stores its response in a captured variable, which is checked right after tumble
 * returns. So a retry counts only if the callback runs before tumble returns; otherwise the
 * request fails with UnknownHostException.
 */
package app.dns.tumbler

import com.rallerex.vyprvpn.repository.api.DNSTumbler
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

abstract class DnsTumblerInterceptor : Interceptor {

    abstract fun getHostPort(): String

    abstract fun getDnsTumbler(): DNSTumbler

    companion object {
        fun proceedWithResolvedHost(interceptor: DnsTumblerInterceptor, request: Request, chain: Interceptor.Chain):  Response {
            var host = interceptor.getHostPort()
            // -1 means the original URL's port is kept.
            var port = -1
            // The host may carry a port as "host:port"
            if (host.contains(":")) {
                val split = host.split(":").toTypedArray()
                // Only a string with exactly one colon is split, e.g. "h:8443" gives host "h" and
                // port 8443; with more colons the whole string is used as the host.
                if (split.size == 2) {
                    try {
                        port = Integer.parseInt(split[1])
                        host = split[0]
                    } catch (e: Exception) {
                        timber.log.Timber.e(e)
                    }
                }
            }

            val urlBuilder = request.url().newBuilder()
            urlBuilder.host(host)

            if (port != -1) {
                urlBuilder.port(port)
            }

            val url = urlBuilder.build()
            // Only the URL changes; method, headers and body come from the original request.
            return chain.proceed(request.newBuilder().url(url).build())
        }

    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null

        val tumblerCallback = object:DNSTumbler.TumblerCallback {
            override fun onTumblingSuccess() {
                try {
                    // An IOException on the retry is logged and leaves response null.
                    response = proceedWithResolvedHost(this@DnsTumblerInterceptor, request, chain)
                } catch (e: IOException) {
                    timber.log.Timber.e(e)
                }
            }

        }

        try {
            response = chain.proceed(request)

        } catch (e: UnknownHostException) {
            // Only these four exception types trigger the tumbler; any other failure propagates
            // unchanged.
            getDnsTumbler().tumble(tumblerCallback)
        } catch (e: ConnectException) {
            getDnsTumbler().tumble(tumblerCallback)
        } catch (e: SocketTimeoutException) {
            getDnsTumbler().tumble(tumblerCallback)
        } catch (e: SSLPeerUnverifiedException) {
            getDnsTumbler().tumble(tumblerCallback)
        }

        // Null means the first attempt failed and no retry response was stored.
        if (response != null) {
            return response as Response
        } else {
            throw UnknownHostException("#DNSTumbler: Request is not successful ")
        }
    }

}
