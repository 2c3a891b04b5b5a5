/*
 * Final WireGuardException subtype with only a message constructor, caught separately.
 */
package com.rallerex.vyprvpn.apr.common.exception;

public final class WireGuardStartStateException extends WireGuardException {
    public WireGuardStartStateException(String s) {
        super(s);
    }
}
