/*
 * Maps a PerAppSetting to its int value and back for storage. fromValue scans the constants in
 * declaration order and returns the first one whose value matches, throwing NoSuchElementException
 * when none does. toValue throws on null.
 */
package app.database.dao;

import com.rallerex.vyprvpn.repository.databasemodel.PerApp.Companion.PerAppSetting;

import java.util.NoSuchElementException;

public final class PerAppSettingConverter {
    
    public final PerAppSetting fromValue(int value) {
        for (PerAppSetting setting : PerAppSetting.values()) {
            if (setting.value == value) {
                return setting;
            }
        }
        throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
    
    public final int toValue(PerAppSetting setting) {
        if (setting == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "setting");
            throw null;
        }
        return setting.value;
    }
}
