package app.ui.base;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

public final class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(Application application) {
        super(application);
        // A null application always aborts construction: Intrinsics.checkNotNullParameter or throw
        // null throws.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
    }

}
