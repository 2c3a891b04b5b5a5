/*
 * Builds a new BaseViewModel on each get call from the application provider given at construction;
 * a null application makes the view model constructor throw.
 */
package app.ui.base;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BaseViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;

	public BaseViewModelFactory(Provider<Application> applicationProvider) {
		this.applicationProvider = applicationProvider;
	}

	@Override
	public Object get() {
		return new BaseViewModel(applicationProvider.get());
	}
}
