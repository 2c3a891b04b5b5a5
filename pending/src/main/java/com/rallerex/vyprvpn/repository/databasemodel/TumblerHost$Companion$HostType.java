package com.rallerex.vyprvpn.repository.databasemodel;

public enum TumblerHost$Companion$HostType {
    /**
     * Reordering the constants leaves DOWNLOAD at 1 and API at 2.
     */
    DOWNLOAD(1),
    API(2);
    
    public final int value;

    TumblerHost$Companion$HostType(int i) {
        this.value = i;
    }
}
