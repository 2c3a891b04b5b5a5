/*
 * Each get() builds a new TimerInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class TimerProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public TimerProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new TimerInjectorFactory(null);
  }
}
