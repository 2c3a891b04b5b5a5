package app.analytics;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * A single event that can be sent to Mixpanel for user behavior tracking.
 */
public final class MixpanelEvent {

    /** The name of the event */
    public final String name;

    /** The properties associated with the event instance */
    public final List<MixpanelProperty> properties;

    /** The timestamp the analytics event occurred at */
    public final long timestamp;


    /**
     * Returns a new instance of {@link MixpanelEvent} using the provided
     * instance of {@code Builder}.
     *
     * @param builder the instance to use to create the {@link MixpanelEvent}
     */
    public MixpanelEvent(final Builder builder) {
        // The event keeps the builder's own list, not a copy, so properties put on the builder
        // afterwards also appear in this event.
        name = builder.name;
        properties = builder.properties;
        // The timestamp is taken when the event is constructed, not when the builder was created
        // or when the event is sent.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Returns a string representation of {@link MixpanelEvent}.
     *
     * @return a string representation of {@link MixpanelEvent}
     */
    @Override
    public String toString() {
        return "MixpanelEvent(name='" + name + "', properties=" + properties + ", timestamp="
               + timestamp + ')';
    }

    /**
     * Provides methods for constructing a {@link MixpanelEvent} object.
     */
    public static final class Builder {

        public final String name;
        public final List<MixpanelProperty> properties;


        /**
         * Returns a new instance of {@code Builder}.
         *
         * @param name the mixpanel event name to be used in {@link MixpanelEvent}
         */
        public Builder(final String name) {
            this.name = name;
            this.properties = new ArrayList<>();
        }


        /**
         * Returns this {@code Builder} after adding the provided boolean property to it.
         *
         * @param key   the mixpanel event property name to be used in {@link MixpanelEvent}
         * @param value the mixpanel event property value to be used in {@link MixpanelEvent}
         * @return this builder
         */
        public final Builder putBoolean(final String key, final Boolean value) {
            // Only a value for which Intrinsics.areEqual(value, Boolean.TRUE) holds is written as "true". Every
            // other value, null included, is written as "false".
            put(key, Intrinsics.areEqual(value, Boolean.TRUE) ? "true" : "false");
            return this;
        }

        /**
         * Returns this {@code Builder} after updating the value for the provided property name to
         * the provided integer.
         *
         * @param key   the mixpanel event property name to be used in {@link MixpanelEvent}
         * @param value the mixpanel event property value to be used in {@link MixpanelEvent}
         * @return this builder
         */
        public final Builder putInt(final String key, final Integer value) {
            // A null Integer goes to String.valueOf(Object) and becomes the text "null", while put
            // on its own stores null as an empty value.
            put(key, String.valueOf(value));
            return this;
        }

        /**
         * Returns this {@code Builder} after adding a property formed using the provided parameters
         * to the event being created.
         *
         * @param key   the mixpanel event property name to be used in {@link MixpanelEvent}
         * @param value the mixpanel event property value to be used in {@link MixpanelEvent}
         * @return this builder
         */
        public final Builder put(final String key, final String value) {
            // Properties are appended in call order. A repeated key adds a second entry instead of
            // replacing the first, and the key is not checked.
            List<MixpanelProperty> properties = this.properties;
            // Null is stored as "" because MixpanelProperty rejects a null value.
            String storedValue = (value == null) ? "" : value;
            properties.add(new MixpanelProperty(key, storedValue));
            return this;
        }
    }
}
