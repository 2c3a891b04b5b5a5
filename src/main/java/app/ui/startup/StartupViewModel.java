package app.ui.startup;

import android.app.Application;

/**
 * ViewModel that only holds the Application.
 */
public final class StartupViewModel extends androidx.lifecycle.AndroidViewModel {
    /**
     * Passes the application through. No other state is held.
     */
    public StartupViewModel(Application application) {
        super(application);
    }
}
