/*
 * Supplies, on every get() call, a new NinthInjectorFactory built as an inner instance of the
 * stored InjectionComponent, with nothing cached between calls.
 */
package app.di;

import javax.inject.Provider;

import app.di.AppComponent.InjectionComponent;

public class NinthInjectorFactoryProvider implements Provider<Object> {

    public final InjectionComponent injectionComponent;

    public NinthInjectorFactoryProvider(InjectionComponent injectionComponent) {
        this.injectionComponent = injectionComponent;
    }

    @Override
    public Object get() {
        return injectionComponent.new NinthInjectorFactory();
    }

}
