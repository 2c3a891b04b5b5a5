package app.vpn.reaction;

import app.vpn.control.VpnController;

import timber.log.Timber;

public class InfoReaction extends Reaction {


    public InfoReaction(VpnController daemon, String message) {
        super(daemon, message);
    }

    @Override
    public void react() {
        // Info messages are only written to the log.
        Timber.tag("ReactionInfo");
        Timber.e(message);
    }
}
