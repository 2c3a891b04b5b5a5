package s.a.z1;

import app.internal.support.e;

import s.a.h0;
import s.a.k1;

public abstract class a extends k1 implements h0 {
    public a() {}

    /**
     * The e argument is ignored, so both constructors give the same state.
     */
    public a(e marker) {}
}
