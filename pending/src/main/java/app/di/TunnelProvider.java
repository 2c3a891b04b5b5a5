package app.di;

import injection.InjectionComponent;

public class TunnelProvider implements b0.a.a<Object> {

  public final InjectionComponent component;

  public TunnelProvider(InjectionComponent component) {
    this.component = component;
  }

  @Override
  public Object get() {
    // Each call builds a new TunnelInjectorFactory; nothing is cached here.
    return component.new TunnelInjectorFactory(null);
  }
}
