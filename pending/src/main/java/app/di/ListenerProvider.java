/*
 * Each get() builds a new ListenerInjectorFactory as an inner object of the held component,
 * passing null.
 */
package app.di;

import injection.InjectionComponent;

public class ListenerProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public ListenerProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new ListenerInjectorFactory(null);
  }
}
