/*
 * Wraps each list it is given in a Resource with SUCCESS status and null in the two remaining
 * fields; it keeps no state, so one shared instance serves every caller.
 */
package app.ui.publicwifi;

import com.rallerex.vyprvpn.apr.common.Status;

import app.common.Resource;

import java.util.List;

public final class SuccessResultMapper<I, O> implements androidx.arch.core.util.Function {
    public static final SuccessResultMapper instance = new SuccessResultMapper<>();

    @Override
    public Object apply(Object obj) {
        List it = (List) obj;
        return new Resource<>(Status.SUCCESS, it, null, null);
    }
}
