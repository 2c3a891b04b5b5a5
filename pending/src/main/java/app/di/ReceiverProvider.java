/*
 * Each get() builds a new ReceiverInjectorFactory as an inner object of the held component,
 * passing null.
 */
package app.di;

import injection.InjectionComponent;

public class ReceiverProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public ReceiverProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new ReceiverInjectorFactory(null);
  }
}
