package app.di;

import java.util.Map;

/**
 * Builds a new ViewModelFactory on each get(). Unlike the other providers, the map is passed on
 * with no null check.
 */
public final class ViewModelFactoryProvider implements dagger.internal.Factory {

  public final javax.inject.Provider<Map<Class<? extends w.q.a0_2>, javax.inject.Provider<w.q.a0_2>>> mapProvider;

  public ViewModelFactoryProvider(
    javax.inject.Provider<Map<Class<? extends w.q.a0_2>, javax.inject.Provider<w.q.a0_2>>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public Object get() {
    return provideViewModelFactory(mapProvider.get());
  }

  private static ViewModelFactory provideViewModelFactory(
    Map<Class<? extends w.q.a0_2>, javax.inject.Provider<w.q.a0_2>> map) {
    return new ViewModelFactory(map);
  }
}
