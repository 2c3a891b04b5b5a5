/*
 * Keeps an owner, a c instance and an extra value for i.a; b(node) returns null when that c's
 * _state is the same reference as owner, else h.a, and throws on a null node.
 */
package app.internal.support;

import kotlin.jvm.internal.Intrinsics;

import s.a.a.h;
import s.a.a.i;

public final class d extends i.a {
    public final c e;
    public final Object d;
    public final Object f;

    public d(i node, i next, Object owner, s.a.i waiter, c.a lockWaiter, c mutex, Object extra) {
        super(next);
        this.d = owner;
        this.e = mutex;
        this.f = extra;
    }

    @Override
    public Object b(Object node) {
        i affected = (i) node;
        if (affected != null) {
            return this.e._state == this.d ? null : h.a;
        } else {
            Intrinsics.checkNotNullParameter(null, "affected");
            throw null;
        }
    }
}
