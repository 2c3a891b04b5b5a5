/*
 * Each get() builds a new CacheInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class CacheProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public CacheProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new CacheInjectorFactory(null);
  }
}
