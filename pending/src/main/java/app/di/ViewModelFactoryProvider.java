package app.di;

import java.util.Map;

/**
 * Builds a new ViewModelFactory on each get(). Unlike the other providers, the map is passed on
 * with no null check.
 */
public final class ViewModelFactoryProvider implements y.d.c {

  public final b0.a.a<Map<Class<? extends w.q.a0_2>, b0.a.a<w.q.a0_2>>> mapProvider;

  public ViewModelFactoryProvider(
    b0.a.a<Map<Class<? extends w.q.a0_2>, b0.a.a<w.q.a0_2>>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public Object get() {
    return provideViewModelFactory(mapProvider.get());
  }

  private static ViewModelFactory provideViewModelFactory(
    Map<Class<? extends w.q.a0_2>, b0.a.a<w.q.a0_2>> map) {
    return new ViewModelFactory(map);
  }
}
