/*
 * Holds f1 nodes in a circular list whose sentinel is the list itself; o renders them in link
 * order.
 */
package s.a

import s.a.a.g
import s.a.a.i

/**
 * A concurrent linked list of [f1] nodes.
 */
internal class l1 : g(), x0 {
    override fun c(): Boolean = true
    override fun d(): l1 = this

    override fun toString(): String =
        if (d0_2.b) o("Active") else super.toString()

    fun o(state: String): String {
        val sb = StringBuilder()
        sb.append("List").append("{").append(state).append("}[")
        var first = true
        var cur = h() as i
        // Stops on returning to the list itself, and skips any node that is not an f1.
        while (cur != this) {
            // all other nodes are always f1
            if (cur is f1<*>) {
                if (first) first = false else sb.append(", ")
                sb.append(cur)
            }
            cur = cur.i()
        }
        sb.append("]")
        return sb.toString()
    }
}
