/*
 * Three operations: boolean c, a taking an owner and a Continuation, and b taking an owner.
 */
package app.internal.support;

public interface b {
    boolean c();

    Object a(Object owner, kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
    void b(Object owner);
}
