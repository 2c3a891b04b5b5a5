/*
 * Each get() builds a new ProfileInjectorFactory as an inner object of the held component, passing
 * null.
 */
package app.di;

import injection.InjectionComponent;

public class ProfileProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public ProfileProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    return component.new ProfileInjectorFactory(null);
  }
}
