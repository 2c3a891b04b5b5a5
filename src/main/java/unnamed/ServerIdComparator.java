/*
 * Orders items by a text key chosen by mode: 0 compares ServerAdapter.ServerItem by name, and 1
 * compares Server by region. Other modes throw NullPointerException.
 */
package unnamed;

import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;
import com.rallerex.vyprvpn.repository.databasemodel.Server;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ServerIdComparator<T> implements Comparator<T> {
    public final int mode;

    public ServerIdComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(T first, T second) {
        if (this.mode != 0) {
            if (this.mode != 1) {
                throw null;
            }
            // compareValues puts a null region before any non-null one and treats two nulls as
            // equal.
            return ComparisonsKt.compareValues(((Server) first).region, ((Server) second).region);
        }
        return ComparisonsKt.compareValues(((ServerAdapter.ServerItem) first).name, ((ServerAdapter.ServerItem) second).name);
    }
}
