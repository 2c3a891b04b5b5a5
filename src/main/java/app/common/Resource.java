/*
 * Immutable holder of a Status, a payload and a message, printed by toString in Kotlin data-class
 * form.
 */
package app.common;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.rallerex.vyprvpn.apr.common.Status;

public final class Resource<T> {

    public final Status status;

    public final T data;

    public final String message;

    public Resource(Status status, Object data, String message, DefaultConstructorMarker marker) {
        this.status = status;
        // The cast is unchecked, so a payload of the wrong type fails only where data is later
        // read as T.
        this.data = (T) data;
        this.message = message;
    }

    public String toString() {
        return "Resource(status=" + this.status + ", data=" + this.data + ", message=" + this.message + ')';
    }

}
