/*
 * Final WireGuardException subtype carrying only a message, catchable apart from siblings.
 */
package com.rallerex.vyprvpn.apr.common.exception;

public final class WireGuardAuthException extends WireGuardException {

    public WireGuardAuthException(String s) {
        super(s);
    }
}
