/*
 * Unchecked exception for a rejected password argument, carrying only a message.
 */
package com.rallerex.vyprvpn.repository.exceptions;

public final class PasswordArgumentException extends IllegalArgumentException {
    public PasswordArgumentException(String message) {
        super(message);
    }
}
