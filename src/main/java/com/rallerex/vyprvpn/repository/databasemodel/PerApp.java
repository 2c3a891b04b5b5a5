package com.rallerex.vyprvpn.repository.databasemodel;

/**
 * The per-app rule table's setting values, as its callers name them: PerApp.Companion.PerAppSetting.
 */
public final class PerApp {
  public static final class Companion {
    public enum PerAppSetting {
    /**
     * Each value is fixed per constant and does not depend on declaration order, so reordering
     * keeps 1, 2 and 3.
     */
    VPN_PREFERRED(1),
    AUTO_CONNECT(2),
    BYPASS_VPN(3);
    
    public final int value;

    PerAppSetting(int value) {
        this.value = value;
    }
    }
  }
}
