/*
 * Each get() builds a new TunnelInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class TunnelProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public TunnelProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new TunnelInjectorFactory(null);
  }
}
