package app.di;

import javax.inject.Provider;

/**
 * Hands out a new AppMonitorServiceSubcomponentFactory on each get(), created as an inner instance
 * of the stored AppComponent, so nothing is cached.
 */
public class SecondSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent appComponent;

    public SecondSubcomponentFactoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public Object get() {
        return appComponent.new AppMonitorServiceSubcomponentFactory();
    }

}
