/*
 * Supplies, on each get call, a new RouteInjectorFactory bound to the held InjectionComponent,
 * typed as Object.
 */
package app.di;

import injection.InjectionComponent;

public class RouteProvider implements javax.inject.Provider<Object> {

  public final InjectionComponent component;

  public RouteProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    // The qualified new ties the factory to this component; null fills its one constructor
    // argument.
    return component.new RouteInjectorFactory(null);
  }
}
