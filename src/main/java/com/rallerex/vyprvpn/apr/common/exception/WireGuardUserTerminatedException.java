/*
 * Final WireGuardException subtype holding just a message, distinguishable by type.
 */
package com.rallerex.vyprvpn.apr.common.exception;

public final class WireGuardUserTerminatedException extends WireGuardException {
    public WireGuardUserTerminatedException(String s) {
        super(s);
    }
}
