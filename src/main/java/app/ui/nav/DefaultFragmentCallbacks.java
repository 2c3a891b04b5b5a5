package app.ui.nav;

import w.o.d.m;

/**
 * Default implementation does nothing
 */
public final class DefaultFragmentCallbacks extends m.e {
}
