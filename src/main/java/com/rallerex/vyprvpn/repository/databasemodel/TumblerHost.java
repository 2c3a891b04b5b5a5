package com.rallerex.vyprvpn.repository.databasemodel;

/**
 * The tumbler host table's host types, as its callers name them: TumblerHost.Companion.HostType.
 */
public final class TumblerHost {
  public static final class Companion {
    public enum HostType {
    /**
     * Reordering the constants leaves DOWNLOAD at 1 and API at 2.
     */
    DOWNLOAD(1),
    API(2);
    
    public final int value;

    HostType(int value) {
        this.value = value;
    }
    }
  }
}
