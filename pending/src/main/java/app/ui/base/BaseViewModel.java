package app.ui.base;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

public final class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(Application application) {
        super(application);
        // A null application always aborts construction: g.f or throw null throws.
        if (application == null) {
            g.f("application");
            throw null;
        }
    }

}
