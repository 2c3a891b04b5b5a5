/*
 * Holds one immutable debug event: the label of a Message constant plus up to four optional text
 * fields, which format joins into a single summary string. All constructors feed the same five
 * fields; the masked one can blank selected fields and always drops errorMessage.
 */
package com.rallerex.vyprvpn.mixpanel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;


public final class DebugMessage {
    public final String devMessage;
    public final String domain;
    public final String exception;
    public final String errorMessage;
    public final String messageLabel;

    /**
     * Event kinds; DebugMessage keeps only the readable label, not the constant itself.
     */
    public enum Message {
        SUCCESS("Success"),
        USER_TERMINATED("User Terminated"),
        CONNECTION_ERROR("Connection error"),
        INCORRECT_CONNECTION_START_STATE("Incorrect Connection Start State"),
        INCORRECT_DISCONNECTION_START_STATE("Incorrect Disconnection Start State"),
        SYSTEM_EXTENSION_FAILED_TO_LOAD("System Extension Failed To Load"),
        SELECTED_SERVER_NOT_FOUND("Selected Server Not Found"),
        CONNECTION_SELF_REQUEST_FAILED("Connection Self Request Failed"),
        ENDPOINT_DIFFERENT_FROM_INTENDED("Endpoint Different From Intended"),
        OPENVPN_CONNECTION_ERROR("OpenVPN Connection Error"),
        WIREGUARD_CONNECTION_ERROR("WireGuard Connection Error"),
        AUTH_FAILURE("Auth Failure"),
        APPLICATION_CRASH("Application Crash");

        public final String label;

        Message(String label) {
            this.label = label;
        }
    }

    /**
     * Reads message.label, so a null message throws NullPointerException.
     */
    public DebugMessage(Message message, String devMessage, String domain, String exception, String errorMessage) {
        this.devMessage = devMessage;
        this.domain = domain;
        this.exception = exception;
        this.errorMessage = errorMessage;
        messageLabel = message.label;
    }

    /**
     * Bit 2 nulls devMessage, bit 4 domain, bit 8 exception. errorMessage is always passed as
     * null. Example: mask = 6 keeps only exception.
     */
    public DebugMessage(Message message, String devMessage, String domain, String exception,
                        String errorMessage, int mask) {
        this(message, (mask & 2) != 0 ? null : devMessage, (mask & 4) != 0 ? null : domain,
                (mask & 8) != 0 ? null : exception, null);
    }

    /**
     * Null and empty fields are both skipped. Example: devMessage "x", domain null and exception
     * "y" give "Dev Message: x, Exception: y"; if all four are empty the result is "None".
     */
    public final String format() {
        List<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(devMessage)) {
            list.add("Dev Message: " + devMessage);
        }
        if (!TextUtils.isEmpty(domain)) {
            list.add("Domain: " + domain);
        }
        if (!TextUtils.isEmpty(exception)) {
            list.add("Exception: " + exception);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            list.add("ErrorMessage: " + errorMessage);
        }

        if (list.isEmpty()) {
            return "None";
        }

        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String item : list) {
            // The separator goes before every item except the first, so there is no trailing
            // comma.
            if (++count > 1) {
                builder.append(", ");
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * The form the connection engine uses: a message and its dev text only.
     */
    public DebugMessage(Message message, String devMessage) {
        this(message, devMessage, null, null, null);
    }
}
