/*
 * Each get() builds a new TaskInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class TaskProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public TaskProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new TaskInjectorFactory(null);
  }
}
