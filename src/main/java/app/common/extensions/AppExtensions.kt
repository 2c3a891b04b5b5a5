package app.common.extensions

/**
 * Blocks the calling thread for the given milliseconds; an interrupt ends the wait early and is
 * kept set on the thread.
 */
fun sleep(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
    }
}
