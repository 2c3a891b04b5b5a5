package app.database.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * equals compares id, name and type. When id is null, hosts match on
 * name and type alone.
 */
public final class TumblerHost {

    public Long id;
    public String name;
    public int type;

    // The id argument is kept unless bit 1 of defaults marks it as defaulted, which leaves id null.
    public TumblerHost(Long id, String name, int type, int defaults) {
        int idDefault = defaults & 1;
        if (name == null) {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
        this.id = idDefault != 0 ? null : id;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TumblerHost) {
                TumblerHost tumblerHost = (TumblerHost) obj;
                if (Intrinsics.areEqual(this.id, tumblerHost.id) && Intrinsics.areEqual(this.name, tumblerHost.name) && this.type == tumblerHost.type) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null id contributes 0, so a freshly built host's hash depends only on name and type.
        int hash = (id != null ? id.hashCode() : 0) * 31;
        hash = (hash + (name != null ? name.hashCode() : 0)) * 31;
        return hash + this.type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TumblerHost(id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", type=");
        builder.append(this.type);
        builder.append(")");
        return builder.toString();
    }
}
