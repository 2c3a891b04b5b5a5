/*
 * A job's node whose b() detaches it: if the job's state is this node, it is swapped to h1.c;
 * otherwise m() runs when the state holds a list.
 */
package s.a

internal abstract class f1<J : c1>(
    @JvmField val h: J
) : v_2(), n0, x0 {
    override fun b() {
        // remove this node from the job's state
        val job = h as g1
        while (true) {
            val state = job.x()
            if (state is f1<*>) {
                if (state !== this) return
                // A failed compareAndSet means the state changed meanwhile, so the loop reads it
                // again.
                if (g1.e_2.compareAndSet(job, state, h1.c)) return
            } else {
                if (state is x0 && state.d() != null) m()
                return
            }
        }
    }

    override fun c(): Boolean = true

    override fun d(): l1? = null
}
