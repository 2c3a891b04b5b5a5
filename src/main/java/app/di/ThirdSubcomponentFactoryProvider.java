/*
 * Hands out a new VpnServiceOperatorSubcomponentFactory on each get(), created as an inner
 * instance of the stored AppComponent, so nothing is cached.
 */
package app.di;

import javax.inject.Provider;

public class ThirdSubcomponentFactoryProvider implements Provider<Object> {

    public final AppComponent appComponent;

    public ThirdSubcomponentFactoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public Object get() {
        return appComponent.new VpnServiceOperatorSubcomponentFactory();
    }

}
