/*
 * Unchecked base for the WireGuard exceptions, extending IllegalStateException with a message.
 */
package com.rallerex.vyprvpn.apr.common.exception;

public class WireGuardException extends IllegalStateException {
    public WireGuardException(String s) { super(s); }
}
