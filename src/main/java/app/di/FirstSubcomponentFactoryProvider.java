/*
 * Hands out a new MainActivitySubcomponentFactory on each get(), created as an inner instance of
 * the stored AppComponent, so nothing is cached.
 */
package app.di;

import javax.inject.Provider;

public class FirstSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent appComponent;

    public FirstSubcomponentFactoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public Object get() {
        return appComponent.new MainActivitySubcomponentFactory();
    }

}
