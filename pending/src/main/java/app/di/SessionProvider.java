/*
 * Each get() builds a new SessionInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class SessionProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public SessionProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new SessionInjectorFactory(null);
  }
}
