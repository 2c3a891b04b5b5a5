/*
 * Maps a TunnelEntry to its name field as a java9 Function; it holds no state, so one shared
 * INSTANCE is enough.
 */
package app.vpn.tunnel2.model;

import java9.util.function.Function;

/**
 * A tunnel's name.
 */
public final class TunnelMapper implements Function<TunnelEntry, String> {
    public static final TunnelMapper INSTANCE = new TunnelMapper();

    @Override
    public String apply(final TunnelEntry tunnel) {
        return tunnel.name;
    }
}
