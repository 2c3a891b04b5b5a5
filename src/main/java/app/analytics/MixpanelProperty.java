package app.analytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * A single Mixpanel event or global property.
 */
public final class MixpanelProperty {

    public final String name;
    public final String value;


    /**
     * Returns a new instance of {@link MixpanelProperty} using the provided {@link String}
     * components.
     *
     * @param name  the name to be used in the Mixpanel property
     * @param value the value to be used in the Mixpanel property
     */
    public MixpanelProperty(final String name, final String value) {
        // A null value is rejected, and throw null raises a NullPointerException. A null name is
        // allowed.
        if (value == null) {
            Intrinsics.checkNotNullParameter(null, "value");
            throw null;
        }

        this.name = name;
        this.value = value;
    }


    /**
     * Indicates whether the provided object is equal to this {@link MixpanelProperty}.
     *
     * @param other the object to check against this {@link MixpanelProperty}
     * @return {@code true} if the provided object is equal to this {@link MixpanelProperty}
     */
    @Override
    public boolean equals(final Object other) {
        // Equality uses name and value together, each checked with Intrinsics.areEqual. hashCode
        // uses the same two fields, so the two methods must change together.
        if (this != other) {
            if (other instanceof MixpanelProperty) {
                final MixpanelProperty that = (MixpanelProperty) other;
                if (!Intrinsics.areEqual(this.name, that.name) || !Intrinsics.areEqual(this.value, that.value)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns this {@link MixpanelProperty}'s hash code.
     *
     * @return this {@link MixpanelProperty}'s hash code
     */
    @Override
    public int hashCode() {
        String name = this.name;
        // A null name or value counts as 0. For example, name hash h and value hash v give h * 31
        // + v.
        int result = ((name != null) ? name.hashCode() : 0) * 31;
        String value = this.value;
        return result + ((value != null) ? value.hashCode() : 0);
    }

    /**
     * Returns a string representation of {@link MixpanelProperty}.
     *
     * @return a string representation of {@link MixpanelProperty}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MixpanelProperty(name=");
        sb.append(this.name);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(")");
        return sb.toString();
    }
}
