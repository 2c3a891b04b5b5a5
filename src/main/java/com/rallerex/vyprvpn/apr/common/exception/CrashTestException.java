package com.rallerex.vyprvpn.apr.common.exception;

/**
 * Exception used for crash tests.
 */
final public class CrashTestException extends RuntimeException {}
