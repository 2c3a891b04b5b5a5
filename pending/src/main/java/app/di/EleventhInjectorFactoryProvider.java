package app.di;

import javax.inject.Provider;

import app.di.AppComponent.InjectionComponent;

/**
 * Supplies, on every get() call, a new EleventhInjectorFactory built as an inner instance of the
 * stored InjectionComponent, with nothing cached between calls.
 */
public class EleventhInjectorFactoryProvider implements Provider<Object> {

    public final InjectionComponent injectionComponent;

    public EleventhInjectorFactoryProvider(InjectionComponent injectionComponent) {
        this.injectionComponent = injectionComponent;
    }

    @Override
    public Object get() {
        return injectionComponent.new EleventhInjectorFactory();
    }
    
}
