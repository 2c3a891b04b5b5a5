package app.di;

import java.util.Map;

/**
 * Builds a new MapViewModelFactory on each get(). Unlike the other providers, the map is passed on
 * with no null check.
 */
public final class ViewModelFactoryProvider implements dagger.internal.Factory {

  public final javax.inject.Provider<Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>>> mapProvider;

  public ViewModelFactoryProvider(
    javax.inject.Provider<Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public Object get() {
    return provideViewModelFactory(mapProvider.get());
  }

  private static MapViewModelFactory provideViewModelFactory(
    Map<Class<? extends androidx.lifecycle.ViewModel>, javax.inject.Provider<androidx.lifecycle.ViewModel>> map) {
    return new MapViewModelFactory(map);
  }
}
