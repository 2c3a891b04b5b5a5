/*
 * A status with two values, OK and ERROR, and no further data.
 */
package com.rallerex.vyprvpn.repository.apimodel;

public enum ResponseStatus {
    OK,
    ERROR
}
