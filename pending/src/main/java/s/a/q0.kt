/*
 * Counts an event loop's users and runs unconfined tasks from a growable ring buffer. Calls to j0
 * and e0 must be paired: e0 shuts the loop down through r0 once the count hits zero after any
 * non-unconfined use. h0 enqueues into g_2, n0 runs one task, and m0 says whether queued work
 * remains.
 */
package s.a

@PublishedApi
internal abstract class q0 : y_2() {
    /**
     * Use counter; unconfined uses are counted in the upper 32 bits.
     */
    var e = 0L

    /**
     * Set when a non-unconfined use was registered, so the loop is shut down once it is unused.
     */
    var f = false

    /**
     * Queue of unconfined tasks, created on first use.
     */
    var g_2: s.a.a.b<l0<*>>? = null

    /**
     * Unconfined uses weigh 2^32, so both counts share one Long; one unconfined use plus two
     * others gives 4294967298.
     */
    fun g0(z: Boolean): Long = if (z) (1L shl 32) else 1L

    fun j0(z: Boolean = false) {
        e += g0(z)
        if (!z) f = true
    }

    fun e0(z: Boolean = false) {
        e -= g0(z)
        // Stays open while any use of either kind is still counted.
        if (e > 0) return
        if (d0_2.a && e != 0L) throw AssertionError() // extra decrement
        if (f) {
            // shut the loop down: detach it from the thread, close its queue and drain pending work
            val loop = this as r0
            v1.a.set(null)
            loop.isCompleted = true
            if (d0_2.a && !loop.isCompleted) throw AssertionError()
            // Retries because the queue slot may change between the read and compareAndSet.
            while (true) {
                val queue = loop._queue
                if (queue == null) {
                    if (r0.h.compareAndSet(loop, null, t0.b)) break
                } else if (queue is s.a.a.k<*>) {
                    queue.c()
                    break
                } else {
                    if (queue === t0.b) break
                    val newQueue = s.a.a.k<Runnable>(8, true)
                    newQueue.b(queue as Runnable)
                    if (r0.h.compareAndSet(loop, queue, newQueue)) break
                }
            }
            // With q0's own m0, this repeats only while a task ran and more are still queued.
            while (loop.m0() <= 0L) {
                // process remaining events
            }
            val now = System.nanoTime()
            while (true) {
                val delayed = loop._delayed as r0.c? ?: return
                // Locks the delayed heap to take its element at index 0, then passes each task to
                // p0 with the one timestamp taken above.
                val task = synchronized(delayed) {
                    if (delayed._size > 0) delayed.c(0) else null
                } as r0.b? ?: break
                loop.p0(now, task)
            }
            return
        }
    }

    /**
     * True only when at least one unconfined use is counted.
     */
    fun l0(): Boolean = e >= g0(true)

    open fun i0(): Long {
        val queue = g_2
        return if (queue != null && queue.b != queue.c) 0L else Long.MAX_VALUE
    }

    open fun m0(): Long {
        if (!n0()) return Long.MAX_VALUE
        return i0()
    }

    fun h0(l: l0<*>) {
        var queue = g_2
        if (queue == null) {
            queue = s.a.a.b()
            g_2 = queue
        }
        val elements = queue.a
        val tail = queue.c
        elements[tail] = l
        // Masking wraps the tail, which needs a power-of-two array length.
        queue.c = (tail + 1) and (elements.size - 1)
        val head = queue.b
        if (queue.c == head) {
            // queue is full: double its capacity
            val size = elements.size
            // Example: size 16 with head 5 copies slots 5..15 to 0..10 and slots 0..4 to 11..15,
            // then sets head 0 and tail 16.
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, 0, head)
            elements.copyInto(newElements, elements.size - head, 0, head)
            queue.a = newElements
            queue.b = 0
            queue.c = size
        }
    }

    fun n0(): Boolean {
        val queue = g_2 ?: return false
        val head = queue.b
        var task: l0<*>? = null
        if (head != queue.c) {
            val elements = queue.a
            val element = elements[head]
            elements[head] = null
            queue.b = (head + 1) and (elements.size - 1)
            task = element as l0<*>
        }
        if (task == null) return false
        task.run()
        return true
    }
}
