package com.rallerex.vyprvpn.apr.troubleshoot;

/**
 * States of the troubleshooting flow. NONE means no troubleshooting is running.
 */
public enum TroubleshootState {
    NONE,          // Non-troubleshooting state
    ASK_USER,      // Ask the user about the troubleshooting alert
    START,         // The user has started troubleshooting
    IN_PROGRESS,   // An individual troubleshooting step is still running
    SUCCESS,       // Success
    FAILURE,       // Failure
    CANCELLED      // The user has cancelled troubleshooting
}
