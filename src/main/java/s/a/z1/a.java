/*
 * Abstract main-thread coroutine dispatcher that also implements Delay; neither constructor sets
 * any state.
 */
package s.a.z1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class a extends MainCoroutineDispatcher implements Delay {
    public a() {}

    public a(DefaultConstructorMarker marker) {}
}
