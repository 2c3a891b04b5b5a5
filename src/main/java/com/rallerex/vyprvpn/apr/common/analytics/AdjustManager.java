/*
 * Defines the tracked analytics events; each event wraps a Tagged token, and the event's string
 * form is that token's tag.
 */
package com.rallerex.vyprvpn.apr.common.analytics;

import app.common.tag.Tagged;

/**
 * Manager to track Adjust Analytics
 */
public class AdjustManager {

    public enum Event {
        CREATE_ACCOUNT_SUCCESS(new Tagged("ADJUST_EVENT_TOKEN", null));

        public final Tagged token;

        Event(Tagged tt) {
            token = tt;
        }

        @Override
        public String toString() {
            return token.tag;
        }

    }
}
