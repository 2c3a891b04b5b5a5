/*
 * Each get() builds a new WorkerInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class WorkerProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public WorkerProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new WorkerInjectorFactory(null);
  }
}
