/*
 * Outcome of an operation: success, error, loading or failed.
 */
package com.rallerex.vyprvpn.apr.common;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING,
    FAILED
}
