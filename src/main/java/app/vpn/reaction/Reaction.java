package app.vpn.reaction;

import app.vpn.control.VpnController;

/**
 * A reaction is the element which handles the application's reaction to a message received from the
 * daemon. The result of the reaction is reflected in the internal application state.
 */
public abstract class Reaction {

    /**
     * The necessary information to react.
     */
    public String message;

    public VpnController daemon;

    /**
     * Constructors only store the text. Parsing happens in react(), so building a reaction never
     * fails on a malformed body.
     */
    public Reaction(VpnController daemon, String message) {
        this.message = message;
        this.daemon = daemon;
    }

    /**
     * React to the message with which this instance was created
     */
    public abstract void react();
}
