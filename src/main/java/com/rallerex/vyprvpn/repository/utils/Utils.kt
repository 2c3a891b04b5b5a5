package com.rallerex.vyprvpn.repository.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/* Blocks the calling thread for the given time by running a coroutine delay. */
fun sleepCoroutineSafety(timeMills: Long) {
    // runBlocking holds the calling thread, even the main thread, until the delay ends.
    runBlocking {
        delay(timeMills)
    }
}
