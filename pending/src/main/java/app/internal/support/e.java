package app.internal.support;

import s.a.a.r;

public final class e {
    public static final r a = new r("UNLOCK_FAIL");
    public static final r b = new r("LOCKED");
    public static final r c = new r("UNLOCKED");
    public static final a d = new a(s.a.b2.e.b);
    public static final a e = new a(s.a.b2.e.c);

    /**
     * Mask bit 0 overrides the flag: a(true, 1) still builds new c(false), while a(true, 0) builds
     * new c(true).
     */
    public static b a(boolean locked, int mask) {
        // bit 0 set means the argument was left at its default (unlocked)
        if ((mask & 1) != 0) {
            locked = false;
        }
        return new c(locked);
    }
}
