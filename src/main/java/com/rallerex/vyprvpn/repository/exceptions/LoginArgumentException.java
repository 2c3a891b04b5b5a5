/*
 * Unchecked exception for a rejected login argument, carrying only a message.
 */
package com.rallerex.vyprvpn.repository.exceptions;

public final class LoginArgumentException extends IllegalArgumentException {
    public LoginArgumentException(String message) {
        super(message);
    }
}
