package shared.util.base.core.ext

/**
 * The project's extension helpers, called from Java as AppExtensionsKt.
 */

/** True when value is one of values; a null value matches nothing. */
fun containsString(values: Array<String>, value: String?): Boolean = value != null && value in values

/**
 * The API's base URL for a host name, which may carry a port ("host:port"). A host on this machine
 * is reached over plain http.
 */
fun buildBaseUrl(host: String, secure: Boolean): String {
    val local = host.startsWith("127.") || host.startsWith("localhost")
    return (if (secure && !local) "https://" else "http://") + host + "/"
}

/** Blocks the calling thread for the given time; used between request retries. */
fun delayMillis(millis: Int) {
    Thread.sleep(millis.toLong())
}
