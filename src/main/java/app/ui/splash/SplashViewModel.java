/*
 * Holds the account manager, the preferences and a coroutine exception handler for the splash
 * screen, checking each constructor argument for null first. It keeps them as public final fields
 * and defines no methods of its own.
 */
package app.ui.splash;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class SplashViewModel extends androidx.lifecycle.AndroidViewModel {
    public final AccountManager accountManager;
    public final VyprPreferences vyprPreferences;
    public final CoroutineExceptionHandler errorHandler;

    public SplashViewModel(Application application, AccountManager accountManager, VyprPreferences vyprPreferences, CoroutineExceptionHandler coroutineExceptionHandler) {
        super(application);
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
        if (coroutineExceptionHandler == null) {
            // The handler is reported under the name "errorHandler", the field's name, so a null
            // here produces an error naming errorHandler rather than the Java parameter name.
            Intrinsics.checkNotNullParameter(null, "errorHandler");
            throw null;
        }
        this.accountManager = accountManager;
        this.vyprPreferences = vyprPreferences;
        this.errorHandler = coroutineExceptionHandler;
    }
}
