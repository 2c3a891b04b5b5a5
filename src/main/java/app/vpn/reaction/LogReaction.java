/*
 * Writes the daemon line it was built with to the debug log and does nothing else.
 */
package app.vpn.reaction;

import app.vpn.control.VpnController;

public class LogReaction extends Reaction
{
    public LogReaction(VpnController daemon, String message)
    {
        super(daemon, message);
    }

    @Override
    public void react()
    {
        timber.log.Timber.d(message);
    }
}
