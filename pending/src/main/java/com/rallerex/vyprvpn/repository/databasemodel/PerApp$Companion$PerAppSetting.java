package com.rallerex.vyprvpn.repository.databasemodel;

import runtime.internal.support.ConstructorMarker;

public enum PerApp$Companion$PerAppSetting {
    /**
     * Each value is fixed per constant and does not depend on declaration order, so reordering
     * keeps 1, 2 and 3.
     */
    VPN_PREFERRED(1),
    AUTO_CONNECT(2),
    BYPASS_VPN(3);
    
    public static final Companion Companion = new Companion(null);
    public final int value;

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
        }
    }

    PerApp$Companion$PerAppSetting(int i) {
        this.value = i;
    }
}
