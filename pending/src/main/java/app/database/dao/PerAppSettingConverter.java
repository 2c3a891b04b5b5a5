package app.database.dao;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp$Companion$PerAppSetting;

import java.util.NoSuchElementException;

public final class PerAppSettingConverter {
    
    /**
     * Linear scan over the enum values. An int with no matching setting throws
     * NoSuchElementException; this never returns null.
     */
    public final PerApp$Companion$PerAppSetting fromValue(int value) {
        for (PerApp$Companion$PerAppSetting setting : PerApp$Companion$PerAppSetting.values()) {
            if (setting.value == value) {
                return setting;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
    
    /**
     * A null setting never reaches the return; the method ends by throwing.
     */
    public final int toValue(PerApp$Companion$PerAppSetting setting) {
        if (setting == null) {
            c0.h.b.g.f("setting");
            throw null;
        }
        return setting.value;
    }
}
