/*
 * Builds the app's dependency graph by hand and hands it out through injectors. The constructor
 * turns two module objects and the Application into providers, in dependency order. Most shared
 * services (preferences, repositories, the database and its DAOs, account manager, state machine,
 * business logic) are wrapped in DoubleCheck, so each is created once, on its first get(). The 27
 * view-model providers are not cached; they go into a map keyed by class that feeds one shared
 * MapViewModelFactory. Injection runs top-down: inject(VpnApplication) gives the application a
 * dispatcher for the activity and two services, and the activity's subcomponent then serves its
 * fragments.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.VpnApplication;

import androidx.lifecycle.ViewModel;

import app.diff.ConnectionPerAppAdapter;
import app.diff.TrustedNetworkAdapter;
import app.common.factory.ConnectionLoggerFactory;
import app.connection.ConnectionController;
import app.ui.listeners.MainActivityViewModelFactory;
import app.gallenia.BlockMaliciousSitesViewModel;
import app.gallenia.BlockMaliciousSitesViewModelFactory;
import app.ui.trustednetwork.ChooseTrustedNetworkViewModelFactory;
import app.ui.contact.ContactViewModelFactory;
import app.ui.connectionperapp.ConnectionPerAppViewModelFactory;
import app.ui.dns.DnsViewModel;
import app.ui.dns.DnsViewModelFactory;
import app.ui.emailconfirmation.EmailConfirmationViewModel;
import app.ui.emailconfirmation.EmailConfirmationViewModelFactory;
import app.ui.killswitch.KillSwitchViewModel;
import app.ui.killswitch.KillSwitchViewModelFactory;
import app.ui.login.LoginViewModel;
import app.ui.login.LoginViewModelFactory;
import ui.main.helpers.MainViewModel_Factory;
import ui.plans.helpers.PlansViewModel_Factory;
import app.ui.port.PortViewModel;
import app.ui.port.PortViewModelFactory;
import app.ui.protocol.ProtocolViewModel;
import app.ui.protocol.ProtocolViewModelFactory;
import app.ui.publicwifi.PublicWifiViewModel;
import app.ui.publicwifi.PublicWifiViewModelFactory;
import app.ui.resetpassword.ResetPasswordViewModel;
import app.ui.resetpassword.ResetPasswordViewModelFactory;
import app.ui.server.ServerViewModelFactory;
import app.ui.splash.SplashViewModel;
import app.ui.splash.SplashViewModelFactory;
import app.vpn.behavior.VpnBehaviorViewModel;
import app.vpn.behavior.VpnBehaviorViewModelFactory;
import app.database.dao.ConnectionEventDao;
import app.database.dao.OpenVpnEventDao;
import app.database.dao.WifiNetworkDao;
import app.database.dao.WireGuardEventDao;
import com.rallerex.vypervpn.vpncontroller.openvpn.operators.VpnServiceOperator;
import com.rallerex.vyprvpn.apr.adapter.ServerAdapter;
import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.apr.migration.MigrationHelper;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogic;
import com.rallerex.vyprvpn.apr.service.businesslogic.BusinessLogicVpn;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.apr.service.perapptrigger.AppMonitorService;
import com.rallerex.vyprvpn.apr.ui.MainActivity;
import com.rallerex.vyprvpn.apr.ui.MainActivityViewModel;
import com.rallerex.vyprvpn.apr.ui.about.AboutFragment;
import com.rallerex.vyprvpn.apr.ui.account.AccountFragment;
import com.rallerex.vyprvpn.apr.ui.autoreconnect.AutoReconnectFragment;
import com.rallerex.vyprvpn.apr.ui.blockmalicioussites.BlockMaliciousSitesFragment;
import com.rallerex.vyprvpn.apr.ui.choosetrustednetwork.ChooseTrustedNetworkFragment;
import com.rallerex.vyprvpn.apr.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel;
import com.rallerex.vyprvpn.apr.ui.connectonandroidstart.ConnectOnAndroidStartFragment;
import com.rallerex.vyprvpn.apr.ui.contact.ContactFragment;
import com.rallerex.vyprvpn.apr.ui.contact.ContactViewModel;
import com.rallerex.vyprvpn.apr.ui.cpa.ConnectionPerAppFragment;
import com.rallerex.vyprvpn.apr.ui.cpa.ConnectionPerAppViewModel;
import com.rallerex.vyprvpn.apr.ui.customize.CustomizeFragment;
import com.rallerex.vyprvpn.apr.ui.dns.DnsFragment;
import com.rallerex.vyprvpn.apr.ui.emailconfirmation.EmailConfirmationFragment;
import com.rallerex.vyprvpn.apr.ui.killswitch.KillSwitchFragment;
import com.rallerex.vyprvpn.apr.ui.license.LicenseFragment;
import com.rallerex.vyprvpn.apr.ui.login.LoginFragment;
import com.rallerex.vyprvpn.apr.ui.main.MainFragment;
import com.rallerex.vyprvpn.apr.ui.main.MainViewModel;
import com.rallerex.vyprvpn.apr.ui.permissions.LocationPermissionFragment;
import com.rallerex.vyprvpn.apr.ui.plans.PlansFragment;
import com.rallerex.vyprvpn.apr.ui.plans.PlansViewModel;
import com.rallerex.vyprvpn.apr.ui.port.PortFragment;
import com.rallerex.vyprvpn.apr.ui.protocol.ProtocolFragment;
import com.rallerex.vyprvpn.apr.ui.publicwifi.PublicWifiFragment;
import com.rallerex.vyprvpn.apr.ui.reporting.ReportingFragment;
import com.rallerex.vyprvpn.apr.ui.reset.ResetPasswordFragment;
import com.rallerex.vyprvpn.apr.ui.server.ServerFragment;
import com.rallerex.vyprvpn.apr.ui.server.ServerViewModel;
import com.rallerex.vyprvpn.apr.ui.splash.SplashFragment;
import com.rallerex.vyprvpn.apr.ui.support.SupportFragment;
import com.rallerex.vyprvpn.apr.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.apr.ui.vpnbehavior.VpnBehaviorFragment;
import com.rallerex.vyprvpn.mixpanel.MixpanelHelper;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.database.VyprDatabase;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Root of the graph. Every field below is filled once, in the constructor. All nested factories
 * and subcomponents are inner classes, so they read these fields from their enclosing AppComponent
 * instead of keeping copies. The DoubleCheck providers are created per AppComponent, so a second
 * AppComponent would mean a second set of those instances.
 */
public final class AppComponent {
    /**
     * The raw Application, kept beside its provider. Subcomponents pass it straight to
     * constructors they call themselves (MainActivityViewModel, KillSwitchViewModel,
     * ConnectionPerAppAdapter, ServerAdapter) without going through applicationProvider.
     */
    public final Application application;
    /**
     * Built with InstanceFactory, so every get() returns the same Application given to the
     * constructor. Nearly every other provider in the constructor receives it.
     */
    public Provider<Application> applicationProvider;
    /**
     * Preferences provider. It is the dependency most other providers take, so it must be assigned
     * before any of them in the constructor.
     */
    public Provider<VyprPreferences> vyprPreferencesProvider;
    public Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider;
    public Provider<NetworkRepository> networkRepositoryProvider;
    public Provider<CoroutineExceptionHandler> coroutineExceptionHandlerProvider;
    public Provider<MixpanelManager> mixpanelManagerProvider;
    /**
     * Holds the factory for MainActivity's subcomponent. It is typed as Provider<Object> so that,
     * with a raw cast, it fits into the Provider<AndroidInjector.Factory<?>> maps built in
     * inject(VpnApplication) and in the activity subcomponent. Each get() returns a new
     * MainActivitySubcomponentFactory.
     */
    public Provider<Object> mainActivitySubcomponentFactoryProvider;
    /**
     * Same pattern as the MainActivity entry, for AppMonitorService. Both dispatcher maps use this
     * one provider object.
     */
    public Provider<Object> appMonitorServiceSubcomponentFactoryProvider;
    /**
     * Same pattern, for VpnServiceOperator. Its subcomponent sets no fields.
     */
    public Provider<Object> vpnServiceOperatorSubcomponentFactoryProvider;
    public Provider<GlobalStateManager> globalStateManagerProvider;
    public Provider<ServersRepository> serversRepositoryProvider;
    public Provider<VyprDatabase> vyprDatabaseProvider;
    public Provider<ConnectionEventDao> connectionEventDaoProvider;
    public Provider<OpenVpnEventDao> openVpnEventDaoProvider;
    public Provider<WireGuardEventDao> wireGuardEventDaoProvider;
    /**
     * Despite the name, this field is the Provider<ConnectionLogger> itself. It is not wrapped in
     * DoubleCheck, so the component caches none of its results. createConnectionLogger builds the
     * same kind of object from the same four dependencies.
     */
    public Provider<ConnectionLogger> connectionLoggerFactory;
    public Provider<MixpanelHelper> mixpanelHelperProvider;
    public Provider<AccountManager> accountManagerProvider;
    public Provider<WifiNetworkDao> wifiNetworkDaoProvider;
    public Provider<StateMachine> stateMachineProvider;
    public Provider<PerAppRepository> perAppRepositoryProvider;
    public Provider<BusinessLogicVpn> businessLogicVpnProvider;
    /**
     * ConnectionController comes from BusinessLogicUiProvider. It is a DoubleCheck singleton
     * shared by the business logic, the MainActivity view-model provider and the view model built
     * directly in MainActivity's injection.
     */
    public Provider<ConnectionController> connectionController;
    public Provider<BusinessLogic> businessLogicProvider;
    public Provider<MigrationHelper> migrationHelperProvider;
    /**
     * The 27 fields from here down to locationPermissionViewModelProvider are view-model
     * providers, none wrapped in DoubleCheck. Several field names differ from the class they
     * provide; the class in the type argument is the key they are registered under in
     * viewModelCreators.
     */
    public Provider<MainActivityViewModel> mainActivityViewModelProvider;
    public Provider<MainViewModel> mainViewModelProvider;
    public Provider<LoginViewModel> loginViewModelProvider;
    public Provider<EmailConfirmationViewModel> emailConfirmationViewModelProvider;
    public Provider<SplashViewModel> splashViewModelProvider;
    public Provider<ResetPasswordViewModel> resetPasswordViewModelProvider;
    public Provider<ServerViewModel> serverViewModelProvider;
    public Provider<app.ui.customize.AccountSettingsViewModel> customizeViewModelProvider;
    public Provider<PublicWifiViewModel> publicWifiViewModelProvider;
    public Provider<ChooseTrustedNetworkViewModel> chooseTrustedNetworkViewModelProvider;
    public Provider<BlockMaliciousSitesViewModel> blockMaliciousSitesViewModelProvider;
    public Provider<DnsViewModel> dnsViewModelProvider;
    public Provider<app.settings.prefs.PreferencesViewModel> autoReconnectViewModelProvider;
    public Provider<app.ui.settings.PreferencesViewModel> connectOnAndroidStartViewModelProvider;
    public Provider<ConnectionPerAppViewModel> connectionPerAppViewModelProvider;
    public Provider<VpnBehaviorViewModel> vpnBehaviorViewModelProvider;
    public Provider<KillSwitchViewModel> killSwitchViewModelProvider;
    public Provider<ProtocolViewModel> protocolViewModelProvider;
    public Provider<PortViewModel> portViewModelProvider;
    public Provider<app.ui.base.BaseViewModel> aboutViewModelProvider;
    public Provider<app.ui.startup.StartupViewModel> licenseViewModelProvider;
    public Provider<app.account.settings.AccountSettingsViewModel> accountViewModelProvider;
    public Provider<app.ui.analytics.AnalyticsViewModel> reportingViewModelProvider;
    public Provider<PlansViewModel> plansViewModelProvider;
    public Provider<ContactViewModel> contactViewModelProvider;
    public Provider<app.vpn.settings.VpnSettingsViewModel> forceUpdateViewModelProvider;
    public Provider<ui.main.factories.PreferencesViewModel> locationPermissionViewModelProvider;
    /**
     * Map from ViewModel class to the provider that builds it. MapProviderFactory returns the map
     * of providers rather than of instances, so asking for the map creates no view model.
     */
    public Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelCreators;
    /**
     * The one MapViewModelFactory given to every fragment that has a viewModelFactory field.
     * DoubleCheck means every injected fragment gets the same object.
     */
    public Provider<MapViewModelFactory> viewModelFactoryProvider;

    /**
     * Wires every provider. Each assignment reads fields set on earlier lines, and Java passes the
     * field's current value. Moving an assignment below a line that uses it would hand a null
     * provider to that consumer, and the failure would only show when the consumer calls get().
     * The two module objects are passed only to the providers that wrap module methods.
     */
    public AppComponent(ModuleHolder appModule, RepositoryModule dataModule, Application application) {
        this.application = application;
        // Assigned first because almost every following provider takes it.
        applicationProvider = InstanceFactory.create(application);
        // DoubleCheck defers the call into PreferencesProvider until the first get(), then returns
        // that same result on every later call from any thread. The same holds for each
        // DoubleCheck.provider below.
        vyprPreferencesProvider =
                DoubleCheck.provider(new PreferencesProvider(dataModule, applicationProvider));
        // Needs preferences, so it must come after vyprPreferencesProvider. It in turn feeds
        // networkRepositoryProvider, migrationHelperProvider and contactViewModelProvider.
        tumblerHostsRepositoryProvider =
                DoubleCheck.provider(
                        new TumblerHostsRepositoryProvider(
                                dataModule, applicationProvider, vyprPreferencesProvider));
        // Takes the tumbler hosts repository, so its assignment has to follow that one.
        // ServersRepository, MixpanelManager, AccountManager and the business-logic providers
        // later depend on it.
        networkRepositoryProvider =
                DoubleCheck.provider(
                        new NetworkRepositoryProvider(
                                dataModule, vyprPreferencesProvider, tumblerHostsRepositoryProvider, applicationProvider));
        // The shared CoroutineExceptionHandler, created from the app module. It is passed to
        // MixpanelManager, StateMachine, BusinessLogicVpn and several view models, so all of them
        // share a single handler instance.
        coroutineExceptionHandlerProvider =
                DoubleCheck.provider(new ErrorHandlerProvider(appModule));
        // MixpanelManager needs preferences, the network repository and the exception handler. All
        // three are assigned above, which fixes its place in the sequence.
        mixpanelManagerProvider =
                DoubleCheck.provider(
                        new MixpanelManagerProvider(
                                appModule, vyprPreferencesProvider, networkRepositoryProvider, coroutineExceptionHandlerProvider));
        // Not cached: every get() creates a new factory, and since each dispatch calls get(), each
        // MainActivity injection goes through a fresh factory and subcomponent.
        mainActivitySubcomponentFactoryProvider =
                new Provider<Object>() {
                    @Override
                    public Object get() {
                        return new MainActivitySubcomponentFactory();
                    }
                };
        // Uncached like the MainActivity entry. Its subcomponent reads the shared singletons at
        // injection time.
        appMonitorServiceSubcomponentFactoryProvider =
                new Provider<Object>() {
                    @Override
                    public Object get() {
                        return new AppMonitorServiceSubcomponentFactory();
                    }
                };
        // Uncached. The subcomponent it leads to assigns nothing, so the map entry only lets
        // VpnServiceOperator be dispatched.
        vpnServiceOperatorSubcomponentFactoryProvider =
                new Provider<Object>() {
                    @Override
                    public Object get() {
                        return new VpnServiceOperatorSubcomponentFactory();
                    }
                };
        // Depends only on the app module, yet StateMachine, BusinessLogicVpn, ConnectionController
        // and many view models take it, so it must stay above all of them.
        globalStateManagerProvider = DoubleCheck.provider(new GlobalStateManagerProvider(appModule));
        // Needs preferences and the network repository. It is passed to a dozen consumers below,
        // including AccountManager, StateMachine and the business-logic providers.
        serversRepositoryProvider =
                DoubleCheck.provider(
                        new ServersRepositoryProvider(
                                dataModule, applicationProvider, vyprPreferencesProvider, networkRepositoryProvider));
        // The single database instance. The four DAO providers below all read from this same
        // provider, so they share one database.
        vyprDatabaseProvider =
                DoubleCheck.provider(new DatabaseProvider(dataModule, applicationProvider));
        // One cached ConnectionEventDao taken from the shared database. It feeds
        // connectionLoggerFactory and createConnectionLogger.
        connectionEventDaoProvider =
                DoubleCheck.provider(new DatabaseDaoProvider(dataModule, vyprDatabaseProvider));
        // Cached OpenVpnEventDao from the same database, used only for connection logging.
        openVpnEventDaoProvider =
                DoubleCheck.provider(new OpenVpnEventDaoProvider(dataModule, vyprDatabaseProvider));
        // Cached WireGuardEventDao from the same database. It is the third DAO handed to the
        // connection logger.
        wireGuardEventDaoProvider =
                DoubleCheck.provider(new AlternateDaoProvider(dataModule, vyprDatabaseProvider));
        // The three event DAOs and preferences must already be assigned here. No DoubleCheck
        // wrapper is applied, so the component keeps no single ConnectionLogger from this
        // provider.
        connectionLoggerFactory =
                new ConnectionLoggerFactory(
                        connectionEventDaoProvider,
                        openVpnEventDaoProvider,
                        wireGuardEventDaoProvider,
                        vyprPreferencesProvider);
        // Needs the servers repository, preferences and MixpanelManager, which ties it to the
        // analytics manager created above.
        mixpanelHelperProvider =
                DoubleCheck.provider(
                        new MixpanelHelperProvider(
                                appModule, serversRepositoryProvider, vyprPreferencesProvider, mixpanelManagerProvider));
        // AccountManager takes the connection-logger provider, not a logger, so when a logger is
        // made is up to AccountManagerProvider. The six arguments must be in the order that
        // provider's constructor declares.
        accountManagerProvider =
                DoubleCheck.provider(
                        new AccountManagerProvider(
                                appModule,
                                vyprPreferencesProvider,
                                serversRepositoryProvider,
                                connectionLoggerFactory,
                                mixpanelHelperProvider,
                                networkRepositoryProvider));
        // Cached WifiNetworkDao from the shared database. StateMachine, the migration helper, two
        // Wi-Fi view models and the application's appStateProvider use it.
        wifiNetworkDaoProvider =
                DoubleCheck.provider(new DaoProvider(dataModule, vyprDatabaseProvider));
        // StateMachine needs AccountManager and WifiNetworkDao, so it can only be built after
        // both. It is in turn required by BusinessLogicVpn, ConnectionController and
        // BusinessLogic.
        stateMachineProvider =
                DoubleCheck.provider(
                        new StateMachineProvider(
                                appModule,
                                globalStateManagerProvider,
                                vyprPreferencesProvider,
                                accountManagerProvider,
                                serversRepositoryProvider,
                                wifiNetworkDaoProvider,
                                coroutineExceptionHandlerProvider));
        // The per-app repository depends only on the Application. AppMonitorService receives it at
        // injection, and the per-app and VPN-behavior view models share the same instance.
        perAppRepositoryProvider =
                DoubleCheck.provider(new PerAppRepositoryProvider(dataModule, applicationProvider));
        // The widest provider in the graph, with eleven inputs. It must follow
        // stateMachineProvider and perAppRepositoryProvider, and it must precede both consumers of
        // BusinessLogicVpn: ConnectionController and BusinessLogic.
        businessLogicVpnProvider =
                DoubleCheck.provider(
                        new BusinessLogicVpnProvider(
                                appModule,
                                serversRepositoryProvider,
                                networkRepositoryProvider,
                                vyprPreferencesProvider,
                                connectionLoggerFactory,
                                globalStateManagerProvider,
                                mixpanelHelperProvider,
                                stateMachineProvider,
                                applicationProvider,
                                perAppRepositoryProvider,
                                coroutineExceptionHandlerProvider));
        // Builds ConnectionController from the state machine and BusinessLogicVpn.
        // BusinessLogicProvider below takes it as an input, so this assignment has to come first.
        connectionController =
                DoubleCheck.provider(
                        new BusinessLogicUiProvider(
                                appModule,
                                stateMachineProvider,
                                globalStateManagerProvider,
                                vyprPreferencesProvider,
                                mixpanelHelperProvider,
                                applicationProvider,
                                businessLogicVpnProvider));
        // Top of the service chain: it takes both BusinessLogicVpn and ConnectionController. The
        // application's businessLogic field is filled from it, which forces the whole chain on
        // first injection.
        businessLogicProvider =
                DoubleCheck.provider(
                        new BusinessLogicProvider(
                                appModule,
                                applicationProvider,
                                vyprPreferencesProvider,
                                serversRepositoryProvider,
                                connectionLoggerFactory,
                                mixpanelHelperProvider,
                                businessLogicVpnProvider,
                                connectionController,
                                stateMachineProvider,
                                networkRepositoryProvider));
        // Needs the tumbler hosts repository, servers repository, per-app repository and
        // WifiNetworkDao. It is only consumed by the MainActivity view model, through both the
        // provider and the direct construction in the activity subcomponent.
        migrationHelperProvider =
                DoubleCheck.provider(
                        new MigrationHelperProvider(
                                dataModule,
                                applicationProvider,
                                tumblerHostsRepositoryProvider,
                                serversRepositoryProvider,
                                perAppRepositoryProvider,
                                wifiNetworkDaoProvider));
        // Provider for MainActivityViewModel, taking the same ten inputs in the same order as the
        // direct construction in injectMainActivity. The map entry built from it is the path
        // through MapViewModelFactory.
        mainActivityViewModelProvider =
                new MainActivityViewModelFactory(
                        applicationProvider,
                        accountManagerProvider,
                        globalStateManagerProvider,
                        serversRepositoryProvider,
                        vyprPreferencesProvider,
                        connectionLoggerFactory,
                        migrationHelperProvider,
                        mixpanelManagerProvider,
                        connectionController,
                        coroutineExceptionHandlerProvider);
        // MainViewModel_Factory gets six providers. It is registered under MainViewModel.class in
        // viewModelCreators.
        mainViewModelProvider =
                new MainViewModel_Factory(
                        applicationProvider,
                        globalStateManagerProvider,
                        accountManagerProvider,
                        vyprPreferencesProvider,
                        serversRepositoryProvider,
                        coroutineExceptionHandlerProvider);
        // The login view model needs only the Application and AccountManager.
        loginViewModelProvider = new LoginViewModelFactory(applicationProvider, accountManagerProvider);
        // EmailConfirmationViewModel takes preferences and GlobalStateManager in addition to
        // AccountManager.
        emailConfirmationViewModelProvider =
                new EmailConfirmationViewModelFactory(
                        applicationProvider,
                        accountManagerProvider,
                        vyprPreferencesProvider,
                        globalStateManagerProvider);
        // The splash view model shares the global exception handler with the service layer.
        splashViewModelProvider =
                new SplashViewModelFactory(
                        applicationProvider, accountManagerProvider, vyprPreferencesProvider, coroutineExceptionHandlerProvider);
        // Same two inputs as the login view model.
        resetPasswordViewModelProvider =
                new ResetPasswordViewModelFactory(applicationProvider, accountManagerProvider);
        // ServerViewModel reads the servers repository, preferences and account state.
        serverViewModelProvider =
                new ServerViewModelFactory(
                        applicationProvider,
                        serversRepositoryProvider,
                        vyprPreferencesProvider,
                        accountManagerProvider);
        // Stored in customizeViewModelProvider and registered under
        // app.ui.customize.AccountSettingsViewModel. This is a different class from
        // app.account.settings.AccountSettingsViewModel further down, so the two map keys do not
        // collide.
        customizeViewModelProvider =
                new app.ui.customize.AccountSettingsViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, accountManagerProvider);
        // Takes WifiNetworkDao besides preferences. The choose-trusted-network view model below
        // shares the same cached DAO.
        publicWifiViewModelProvider =
                new PublicWifiViewModelFactory(applicationProvider, vyprPreferencesProvider, wifiNetworkDaoProvider);
        // Needs only the Application and WifiNetworkDao.
        chooseTrustedNetworkViewModelProvider =
                new ChooseTrustedNetworkViewModelFactory(applicationProvider, wifiNetworkDaoProvider);
        // Provider for the malicious-site blocking screen, drawing on preferences, global state
        // and account state.
        blockMaliciousSitesViewModelProvider =
                new BlockMaliciousSitesViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, globalStateManagerProvider, accountManagerProvider);
        // DNS view model built from preferences and GlobalStateManager.
        dnsViewModelProvider =
                new DnsViewModelFactory(applicationProvider, vyprPreferencesProvider, globalStateManagerProvider);
        // app.settings.prefs.PreferencesViewModel. Two other PreferencesViewModel classes exist in
        // different packages, and each is its own map key.
        autoReconnectViewModelProvider =
                new app.settings.prefs.PreferencesViewModelFactory(applicationProvider, vyprPreferencesProvider);
        // app.ui.settings.PreferencesViewModel, built from the same two inputs as the previous one
        // but registered under a different class.
        connectOnAndroidStartViewModelProvider =
                new app.ui.settings.PreferencesViewModelFactory(applicationProvider, vyprPreferencesProvider);
        // The per-app view model shares the cached PerAppRepository with AppMonitorService and the
        // VPN-behavior view model.
        connectionPerAppViewModelProvider =
                new ConnectionPerAppViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, perAppRepositoryProvider, globalStateManagerProvider);
        // Built from the per-app repository and global state. Unlike most screen view models, it
        // does not take preferences.
        vpnBehaviorViewModelProvider =
                new VpnBehaviorViewModelFactory(
                        applicationProvider, perAppRepositoryProvider, globalStateManagerProvider);
        // The same four inputs the KillSwitch fragment subcomponent uses when it constructs a
        // KillSwitchViewModel itself.
        killSwitchViewModelProvider =
                new KillSwitchViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, globalStateManagerProvider, accountManagerProvider);
        // The protocol view model is the only settings view model here that also takes the
        // exception handler and servers repository.
        protocolViewModelProvider =
                new ProtocolViewModelFactory(
                        applicationProvider,
                        vyprPreferencesProvider,
                        accountManagerProvider,
                        serversRepositoryProvider,
                        coroutineExceptionHandlerProvider);
        // The port view model needs preferences, account state and global state.
        portViewModelProvider =
                new PortViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, accountManagerProvider, globalStateManagerProvider);
        // BaseViewModel, built from the Application alone and registered under
        // app.ui.base.BaseViewModel.class.
        aboutViewModelProvider = new app.ui.base.BaseViewModelFactory(applicationProvider);
        // StartupViewModel, likewise built only from the Application.
        licenseViewModelProvider = new app.ui.startup.StartupViewModelFactory(applicationProvider);
        // app.account.settings.AccountSettingsViewModel, distinct from the app.ui.customize class
        // of the same simple name.
        accountViewModelProvider =
                new app.account.settings.AccountSettingsViewModelFactory(
                        applicationProvider, vyprPreferencesProvider, accountManagerProvider);
        // AnalyticsViewModel takes MixpanelManager directly rather than MixpanelHelper.
        reportingViewModelProvider =
                new app.ui.analytics.AnalyticsViewModelFactory(applicationProvider, vyprPreferencesProvider, mixpanelManagerProvider);
        // The plans view model needs the network repository along with preferences and account
        // state.
        plansViewModelProvider =
                new PlansViewModel_Factory(
                        applicationProvider, vyprPreferencesProvider, accountManagerProvider, networkRepositoryProvider);
        // The contact view model has the most inputs of the view models: seven, including the
        // connection-logger provider and both the network and tumbler hosts repositories.
        contactViewModelProvider =
                new ContactViewModelFactory(
                        applicationProvider,
                        vyprPreferencesProvider,
                        connectionLoggerFactory,
                        accountManagerProvider,
                        serversRepositoryProvider,
                        networkRepositoryProvider,
                        tumblerHostsRepositoryProvider);
        // VpnSettingsViewModel, built from the Application and preferences.
        forceUpdateViewModelProvider =
                new app.vpn.settings.VpnSettingsViewModelFactory(applicationProvider, vyprPreferencesProvider);
        // ui.main.factories.PreferencesViewModel, the third PreferencesViewModel key in the map.
        locationPermissionViewModelProvider =
                new ui.main.factories.PreferencesViewModel_Factory(applicationProvider, vyprPreferencesProvider);
        // The capacity of 27 matches the 27 put calls below. The raw (Provider) casts are needed
        // because Java generics do not treat Provider<MainViewModel> as a Provider<ViewModel>.
        // Keys are full Class objects, so classes that share a simple name in different packages
        // stay separate entries.
        viewModelCreators =
                MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(27)
                        .put(MainActivityViewModel.class, (Provider) mainActivityViewModelProvider)
                        .put(MainViewModel.class, (Provider) mainViewModelProvider)
                        .put(LoginViewModel.class, (Provider) loginViewModelProvider)
                        .put(EmailConfirmationViewModel.class, (Provider) emailConfirmationViewModelProvider)
                        .put(SplashViewModel.class, (Provider) splashViewModelProvider)
                        .put(ResetPasswordViewModel.class, (Provider) resetPasswordViewModelProvider)
                        .put(ServerViewModel.class, (Provider) serverViewModelProvider)
                        .put(app.ui.customize.AccountSettingsViewModel.class, (Provider) customizeViewModelProvider)
                        .put(PublicWifiViewModel.class, (Provider) publicWifiViewModelProvider)
                        .put(ChooseTrustedNetworkViewModel.class, (Provider) chooseTrustedNetworkViewModelProvider)
                        .put(BlockMaliciousSitesViewModel.class, (Provider) blockMaliciousSitesViewModelProvider)
                        .put(DnsViewModel.class, (Provider) dnsViewModelProvider)
                        .put(app.settings.prefs.PreferencesViewModel.class, (Provider) autoReconnectViewModelProvider)
                        .put(app.ui.settings.PreferencesViewModel.class, (Provider) connectOnAndroidStartViewModelProvider)
                        .put(ConnectionPerAppViewModel.class, (Provider) connectionPerAppViewModelProvider)
                        .put(VpnBehaviorViewModel.class, (Provider) vpnBehaviorViewModelProvider)
                        .put(KillSwitchViewModel.class, (Provider) killSwitchViewModelProvider)
                        .put(ProtocolViewModel.class, (Provider) protocolViewModelProvider)
                        .put(PortViewModel.class, (Provider) portViewModelProvider)
                        .put(app.ui.base.BaseViewModel.class, (Provider) aboutViewModelProvider)
                        .put(app.ui.startup.StartupViewModel.class, (Provider) licenseViewModelProvider)
                        .put(app.account.settings.AccountSettingsViewModel.class, (Provider) accountViewModelProvider)
                        .put(app.ui.analytics.AnalyticsViewModel.class, (Provider) reportingViewModelProvider)
                        .put(PlansViewModel.class, (Provider) plansViewModelProvider)
                        .put(ContactViewModel.class, (Provider) contactViewModelProvider)
                        .put(app.vpn.settings.VpnSettingsViewModel.class, (Provider) forceUpdateViewModelProvider)
                        .put(ui.main.factories.PreferencesViewModel.class, (Provider) locationPermissionViewModelProvider)
                        .build();

        // Must come after viewModelCreators, because ViewModelFactoryProvider receives the map
        // provider. If it were assigned earlier, it would capture null.
        viewModelFactoryProvider = DoubleCheck.provider(new ViewModelFactoryProvider(viewModelCreators));
    }

    /**
     * Builds a new ConnectionLogger on every call from the four cached dependencies, so callers
     * share the DAOs and preferences but not the logger. The application's connectionLogger and
     * the view model built in MainActivity's injection each receive a different instance.
     */
    public final ConnectionLogger createConnectionLogger() {
        return new ConnectionLogger(
                connectionEventDaoProvider.get(),
                openVpnEventDaoProvider.get(),
                wireGuardEventDaoProvider.get(),
                vyprPreferencesProvider.get());
    }

    /**
     * Reached when a VpnServiceOperator is dispatched through the application's injector or the
     * activity's injector. create returns a new subcomponent each time.
     */
    public final class VpnServiceOperatorSubcomponentFactory implements AndroidInjector.Factory<VpnServiceOperator> {
        public VpnServiceOperatorSubcomponentFactory() {

        }

        @Override
        public AndroidInjector<VpnServiceOperator> create(VpnServiceOperator vpnServiceOperator) {
            return new VpnServiceOperatorSubcomponent(vpnServiceOperator);
        }


        public final class VpnServiceOperatorSubcomponent implements AndroidInjector<VpnServiceOperator> {
            /**
             * The argument is not stored; inject receives the same operator again and acts on
             * that.
             */
            public VpnServiceOperatorSubcomponent(VpnServiceOperator vpnServiceOperator) {}

            @Override
            public void inject(VpnServiceOperator vpnServiceOperator) {
                injectVpnServiceOperator(vpnServiceOperator);
            }

            /**
             * Assigns nothing and returns the instance unchanged. An inject call for a
             * VpnServiceOperator therefore succeeds without setting any of its fields.
             */
            private VpnServiceOperator injectVpnServiceOperator(VpnServiceOperator instance) {

                return instance;
            }
        }
    }

    /**
     * Factory for the per-app monitoring service. Each create call returns a new subcomponent that
     * reads the outer singletons.
     */
    public final class AppMonitorServiceSubcomponentFactory implements AndroidInjector.Factory<AppMonitorService> {
        public AppMonitorServiceSubcomponentFactory() {

        }

        @Override
        public AndroidInjector<AppMonitorService> create(AppMonitorService appMonitorService) {
            return new AppMonitorServiceSubcomponent(appMonitorService);
        }


        /**
         * Stateless: everything it sets comes from AppComponent's cached providers, so any number
         * of instances behave the same.
         */
        public final class AppMonitorServiceSubcomponent implements AndroidInjector<AppMonitorService> {
            public AppMonitorServiceSubcomponent(AppMonitorService appMonitorService) {}

            @Override
            public void inject(AppMonitorService appMonitorService) {
                injectAppMonitorService(appMonitorService);
            }

            private AppMonitorService injectAppMonitorService(AppMonitorService instance) {
                // The fields are assigned directly from another package, so AppMonitorService must
                // declare them public. The three values are the same singletons the application
                // and view models receive.
                instance.perAppRepository = perAppRepositoryProvider.get();
                instance.vyprPreferences = vyprPreferencesProvider.get();
                instance.accountManager = accountManagerProvider.get();
                return instance;
            }
        }
    }

    /**
     * Creates the activity-level subcomponent. Its nested fragment factories are inner classes of
     * that subcomponent, so each fragment factory belongs to one MainActivitySubcomponent.
     */
    public final class MainActivitySubcomponentFactory implements AndroidInjector.Factory<MainActivity> {
        public MainActivitySubcomponentFactory() {

        }

        @Override
        public AndroidInjector<MainActivity> create(MainActivity mainActivity) {
            return new MainActivitySubcomponent(mainActivity);
        }


        /**
         * Holds one uncached provider per fragment type. Each get() creates a fresh fragment
         * factory bound to this subcomponent. The provider objects are created with the
         * subcomponent, so a new activity injection also builds a new set of them.
         */
        public final class MainActivitySubcomponent implements AndroidInjector<MainActivity> {
            /**
             * The 27 fragment providers from here to locationPermissionFragmentInjectorFactory
             * follow one pattern. Only the MainActivitySubcomponent's own dispatcher map refers to
             * them, so fragments can only be injected through the activity's injector.
             */
            public Provider<Object> mainFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new MainFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> loginFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new LoginFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> splashFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new SplashFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> resetPasswordFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ResetPasswordFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> serverFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ServerFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> customizeFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new CustomizeFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> publicWifiFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new PublicWifiFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> chooseTrustedNetworkFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ChooseTrustedNetworkFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> blockMaliciousSitesFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new BlockMaliciousSitesFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> dnsFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new DnsFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> autoReconnectFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new AutoReconnectFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> connectOnAndroidStartFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ConnectOnAndroidStartFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> connectionPerAppFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ConnectionPerAppFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> vpnBehaviorFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new VpnBehaviorFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> killSwitchFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new KillSwitchFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> protocolFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ProtocolFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> portFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new PortFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> aboutFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new AboutFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> licenseFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new LicenseFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> supportFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new SupportFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> accountFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new AccountFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> reportingFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ReportingFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> plansFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new PlansFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> contactFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ContactFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> emailConfirmationFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new EmailConfirmationFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> forceUpdateFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new ForceUpdateFragmentSubcomponentFactory();
                        }
                    };
            public Provider<Object> locationPermissionFragmentInjectorFactory =
                    new Provider<Object>() {
                        @Override
                        public Object get() {
                            return new LocationPermissionFragmentSubcomponentFactory();
                        }
                    };
            /**
             * The activity argument is not kept; the fragment providers above are initialized as
             * fields before this constructor body runs.
             */
            public MainActivitySubcomponent(MainActivity mainActivity) {}

            @Override
            public void inject(MainActivity mainActivity) {
                injectMainActivity(mainActivity);
            }

            /**
             * Order among the three assignments does not matter: each reads only the outer
             * providers and does not depend on the others.
             */
            private MainActivity injectMainActivity(MainActivity instance) {
                // Builds a new dispatcher on every injection, so each activity injection gets its
                // own map and injector.
                instance.androidInjector = dispatchingAndroidInjectorOfObject();
                instance.globalStateManager = globalStateManagerProvider.get();
                // The view model is constructed directly here instead of through
                // mainActivityViewModelProvider or the shared MapViewModelFactory. The activity
                // therefore receives a new MainActivityViewModel on each injection, with a
                // connection logger from createConnectionLogger that no other object shares.
                instance.viewModel =
                        new MainActivityViewModel(
                                application,
                                accountManagerProvider.get(),
                                globalStateManagerProvider.get(),
                                serversRepositoryProvider.get(),
                                vyprPreferencesProvider.get(),
                                createConnectionLogger(),
                                migrationHelperProvider.get(),
                                mixpanelManagerProvider.get(),
                                connectionController.get(),
                                coroutineExceptionHandlerProvider.get());
                return instance;
            }

            /**
             * The second argument is an empty map, so only the class-keyed entries are available
             * for dispatch. An instance whose class has no entry cannot be injected through this
             * injector.
             */
            private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
                return DispatchingAndroidInjector_Factory.newInstance(
                        getMapOfClassOfAndProviderOfFactoryOf(), Collections.emptyMap());
            }

            /**
             * Example of the size: 3 top-level entries (MainActivity, AppMonitorService,
             * VpnServiceOperator) plus 27 fragment entries gives the 30 passed to newMapBuilder.
             * The top-level providers are the same objects used in inject(VpnApplication), so
             * either injector builds those subcomponents the same way.
             */
            private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
            getMapOfClassOfAndProviderOfFactoryOf() {
                // Keys are the exact fragment classes. Adding a new fragment type needs both a
                // factory class below and a put here; without the put, dispatching that fragment
                // fails. The raw casts bridge Provider<Object> to
                // Provider<AndroidInjector.Factory<?>>.
                return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(30)
                        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
                        .put(AppMonitorService.class, (Provider) appMonitorServiceSubcomponentFactoryProvider)
                        .put(VpnServiceOperator.class, (Provider) vpnServiceOperatorSubcomponentFactoryProvider)
                        .put(
                                MainFragment.class,
                                (Provider) mainFragmentInjectorFactory)
                        .put(
                                LoginFragment.class,
                                (Provider) loginFragmentInjectorFactory)
                        .put(
                                SplashFragment.class,
                                (Provider) splashFragmentInjectorFactory)
                        .put(
                                ResetPasswordFragment.class,
                                (Provider) resetPasswordFragmentInjectorFactory)
                        .put(
                                ServerFragment.class,
                                (Provider) serverFragmentInjectorFactory)
                        .put(
                                CustomizeFragment.class,
                                (Provider) customizeFragmentInjectorFactory)
                        .put(
                                PublicWifiFragment.class,
                                (Provider) publicWifiFragmentInjectorFactory)
                        .put(
                                ChooseTrustedNetworkFragment.class,
                                (Provider) chooseTrustedNetworkFragmentInjectorFactory)
                        .put(
                                BlockMaliciousSitesFragment.class,
                                (Provider) blockMaliciousSitesFragmentInjectorFactory)
                        .put(
                                DnsFragment.class,
                                (Provider) dnsFragmentInjectorFactory)
                        .put(
                                AutoReconnectFragment.class,
                                (Provider) autoReconnectFragmentInjectorFactory)
                        .put(
                                ConnectOnAndroidStartFragment.class,
                                (Provider) connectOnAndroidStartFragmentInjectorFactory)
                        .put(
                                ConnectionPerAppFragment.class,
                                (Provider) connectionPerAppFragmentInjectorFactory)
                        .put(
                                VpnBehaviorFragment.class,
                                (Provider) vpnBehaviorFragmentInjectorFactory)
                        .put(
                                KillSwitchFragment.class,
                                (Provider) killSwitchFragmentInjectorFactory)
                        .put(
                                ProtocolFragment.class,
                                (Provider) protocolFragmentInjectorFactory)
                        .put(
                                PortFragment.class,
                                (Provider) portFragmentInjectorFactory)
                        .put(
                                AboutFragment.class,
                                (Provider) aboutFragmentInjectorFactory)
                        .put(
                                LicenseFragment.class,
                                (Provider) licenseFragmentInjectorFactory)
                        .put(
                                SupportFragment.class,
                                (Provider) supportFragmentInjectorFactory)
                        .put(
                                AccountFragment.class,
                                (Provider) accountFragmentInjectorFactory)
                        .put(
                                ReportingFragment.class,
                                (Provider) reportingFragmentInjectorFactory)
                        .put(
                                PlansFragment.class,
                                (Provider) plansFragmentInjectorFactory)
                        .put(
                                ContactFragment.class,
                                (Provider) contactFragmentInjectorFactory)
                        .put(
                                EmailConfirmationFragment.class,
                                (Provider) emailConfirmationFragmentInjectorFactory)
                        .put(
                                ForceUpdateFragment.class,
                                (Provider) forceUpdateFragmentInjectorFactory)
                        .put(
                                LocationPermissionFragment.class,
                                (Provider) locationPermissionFragmentInjectorFactory)
                        .build();
            }

            /**
             * This is the first of 27 fragment factory pairs, and each pair follows one pattern:
             * create returns a new subcomponent, the subcomponent ignores its constructor
             * argument, and inject assigns fields on the instance it is given.
             */
            public final class LocationPermissionFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<LocationPermissionFragment> {
                public LocationPermissionFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<LocationPermissionFragment> create(LocationPermissionFragment
                                            locationPermissionFragment) {
                    return new LocationPermissionFragmentSubcomponent(locationPermissionFragment);
                }


                public final class LocationPermissionFragmentSubcomponent
                        implements AndroidInjector<LocationPermissionFragment> {
                    public LocationPermissionFragmentSubcomponent(
                            LocationPermissionFragment locationPermissionFragment) {}

                    @Override
                    public void inject(LocationPermissionFragment locationPermissionFragment) {
                        injectLocationPermissionFragment(locationPermissionFragment);
                    }

                    private LocationPermissionFragment injectLocationPermissionFragment(
                            LocationPermissionFragment instance) {
                        // Every fragment injected this way gets the same cached
                        // MapViewModelFactory, so all fragments resolve view models through one
                        // class-keyed map.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ForceUpdateFragment. Its only injected field is the shared view-model
             * factory.
             */
            public final class ForceUpdateFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ForceUpdateFragment> {
                public ForceUpdateFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ForceUpdateFragment> create(ForceUpdateFragment forceUpdateFragment) {
                    return new ForceUpdateFragmentSubcomponent(forceUpdateFragment);
                }


                public final class ForceUpdateFragmentSubcomponent implements AndroidInjector<ForceUpdateFragment> {
                    public ForceUpdateFragmentSubcomponent(ForceUpdateFragment forceUpdateFragment) {}

                    @Override
                    public void inject(ForceUpdateFragment forceUpdateFragment) {
                        injectForceUpdateFragment(forceUpdateFragment);
                    }

                    private ForceUpdateFragment injectForceUpdateFragment(
                            ForceUpdateFragment instance) {
                        // Same shared factory object as every other fragment; DoubleCheck returns
                        // it without building a new one.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for EmailConfirmationFragment. Each inject call goes through a new
             * subcomponent.
             */
            public final class EmailConfirmationFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<EmailConfirmationFragment> {
                public EmailConfirmationFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<EmailConfirmationFragment> create(EmailConfirmationFragment
                                            emailConfirmationFragment) {
                    return new EmailConfirmationFragmentSubcomponent(emailConfirmationFragment);
                }


                public final class EmailConfirmationFragmentSubcomponent
                        implements AndroidInjector<EmailConfirmationFragment> {
                    public EmailConfirmationFragmentSubcomponent(
                            EmailConfirmationFragment emailConfirmationFragment) {}

                    @Override
                    public void inject(EmailConfirmationFragment emailConfirmationFragment) {
                        injectEmailConfirmationFragment(emailConfirmationFragment);
                    }

                    private EmailConfirmationFragment injectEmailConfirmationFragment(
                            EmailConfirmationFragment instance) {
                        // The fragment receives only the factory; the EmailConfirmationViewModel
                        // comes from whatever the fragment asks that factory for.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ContactFragment, following the same pattern as the other fragment
             * factories.
             */
            public final class ContactFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ContactFragment> {
                public ContactFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ContactFragment> create(ContactFragment contactFragment) {
                    return new ContactFragmentSubcomponent(contactFragment);
                }


                public final class ContactFragmentSubcomponent implements AndroidInjector<ContactFragment> {
                    public ContactFragmentSubcomponent(ContactFragment contactFragment) {}

                    @Override
                    public void inject(ContactFragment contactFragment) {
                        injectContactFragment(contactFragment);
                    }

                    private ContactFragment injectContactFragment(ContactFragment instance) {
                        // Only the shared factory is set. The contact view model's seven
                        // dependencies are resolved when its provider is called, not here.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for PlansFragment, following the same single-field pattern.
             */
            public final class PlansFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<PlansFragment> {
                public PlansFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<PlansFragment> create(PlansFragment plansFragment) {
                    return new PlansFragmentSubcomponent(plansFragment);
                }


                public final class PlansFragmentSubcomponent implements AndroidInjector<PlansFragment> {
                    public PlansFragmentSubcomponent(PlansFragment plansFragment) {}

                    @Override
                    public void inject(PlansFragment plansFragment) {
                        injectPlansFragment(plansFragment);
                    }

                    private PlansFragment injectPlansFragment(PlansFragment instance) {
                        // Assigns the shared factory; nothing plan-specific is created at
                        // injection time.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ReportingFragment.
             */
            public final class ReportingFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ReportingFragment> {
                public ReportingFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ReportingFragment> create(ReportingFragment reportingFragment) {
                    return new ReportingFragmentSubcomponent(reportingFragment);
                }


                public final class ReportingFragmentSubcomponent implements AndroidInjector<ReportingFragment> {
                    public ReportingFragmentSubcomponent(ReportingFragment reportingFragment) {}

                    @Override
                    public void inject(ReportingFragment reportingFragment) {
                        injectReportingFragment(reportingFragment);
                    }

                    private ReportingFragment injectReportingFragment(ReportingFragment instance) {
                        // Only the view-model factory is injected into this fragment.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for AccountFragment.
             */
            public final class AccountFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<AccountFragment> {
                public AccountFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<AccountFragment> create(AccountFragment accountFragment) {
                    return new AccountFragmentSubcomponent(accountFragment);
                }


                public final class AccountFragmentSubcomponent implements AndroidInjector<AccountFragment> {
                    public AccountFragmentSubcomponent(AccountFragment accountFragment) {}

                    @Override
                    public void inject(AccountFragment accountFragment) {
                        injectAccountFragment(accountFragment);
                    }

                    private AccountFragment injectAccountFragment(AccountFragment instance) {
                        // Assigns the shared factory, like most fragments in this subcomponent.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for SupportFragment. It is kept in the dispatcher map even though its
             * subcomponent sets nothing.
             */
            public final class SupportFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<SupportFragment> {
                public SupportFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<SupportFragment> create(SupportFragment supportFragment) {
                    return new SupportFragmentSubcomponent(supportFragment);
                }


                public final class SupportFragmentSubcomponent implements AndroidInjector<SupportFragment> {
                    public SupportFragmentSubcomponent(SupportFragment supportFragment) {}

                    @Override
                    public void inject(SupportFragment supportFragment) {
                        injectSupportFragment(supportFragment);
                    }

                    /**
                     * Returns the fragment untouched. Because SupportFragment still has a map
                     * entry, an inject call for it succeeds instead of failing the lookup.
                     */
                    private SupportFragment injectSupportFragment(SupportFragment instance) {
                        return instance;
                    }
                }
            }

            /**
             * Factory for LicenseFragment.
             */
            public final class LicenseFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<LicenseFragment> {
                public LicenseFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<LicenseFragment> create(LicenseFragment licenseFragment) {
                    return new LicenseFragmentSubcomponent(licenseFragment);
                }


                public final class LicenseFragmentSubcomponent implements AndroidInjector<LicenseFragment> {
                    public LicenseFragmentSubcomponent(LicenseFragment licenseFragment) {}

                    @Override
                    public void inject(LicenseFragment licenseFragment) {
                        injectLicenseFragment(licenseFragment);
                    }

                    private LicenseFragment injectLicenseFragment(LicenseFragment instance) {
                        // The shared factory is the only dependency this fragment receives.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for AboutFragment.
             */
            public final class AboutFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<AboutFragment> {
                public AboutFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<AboutFragment> create(AboutFragment aboutFragment) {
                    return new AboutFragmentSubcomponent(aboutFragment);
                }


                public final class AboutFragmentSubcomponent implements AndroidInjector<AboutFragment> {
                    public AboutFragmentSubcomponent(AboutFragment aboutFragment) {}

                    @Override
                    public void inject(AboutFragment aboutFragment) {
                        injectAboutFragment(aboutFragment);
                    }

                    private AboutFragment injectAboutFragment(AboutFragment instance) {
                        // Sets only the shared factory.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for PortFragment.
             */
            public final class PortFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<PortFragment> {
                public PortFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<PortFragment> create(PortFragment portFragment) {
                    return new PortFragmentSubcomponent(portFragment);
                }


                public final class PortFragmentSubcomponent implements AndroidInjector<PortFragment> {
                    public PortFragmentSubcomponent(PortFragment portFragment) {}

                    @Override
                    public void inject(PortFragment portFragment) {
                        injectPortFragment(portFragment);
                    }

                    private PortFragment injectPortFragment(PortFragment instance) {
                        // Only the factory is set; PortViewModel's four inputs are read when the
                        // factory builds it.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ProtocolFragment.
             */
            public final class ProtocolFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ProtocolFragment> {
                public ProtocolFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ProtocolFragment> create(ProtocolFragment protocolFragment) {
                    return new ProtocolFragmentSubcomponent(protocolFragment);
                }


                public final class ProtocolFragmentSubcomponent implements AndroidInjector<ProtocolFragment> {
                    public ProtocolFragmentSubcomponent(ProtocolFragment protocolFragment) {}

                    @Override
                    public void inject(ProtocolFragment protocolFragment) {
                        injectProtocolFragment(protocolFragment);
                    }

                    private ProtocolFragment injectProtocolFragment(ProtocolFragment instance) {
                        // Assigns the shared factory; the protocol view model is not created here.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for KillSwitchFragment, the one fragment that receives both the factory and
             * a ready-made view model.
             */
            public final class KillSwitchFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<KillSwitchFragment> {
                public KillSwitchFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<KillSwitchFragment> create(KillSwitchFragment killSwitchFragment) {
                    return new KillSwitchFragmentSubcomponent(killSwitchFragment);
                }


                public final class KillSwitchFragmentSubcomponent implements AndroidInjector<KillSwitchFragment> {
                    public KillSwitchFragmentSubcomponent(KillSwitchFragment killSwitchFragment) {}

                    @Override
                    public void inject(KillSwitchFragment killSwitchFragment) {
                        injectKillSwitchFragment(killSwitchFragment);
                    }

                    private KillSwitchFragment injectKillSwitchFragment(KillSwitchFragment instance) {
                        // The factory is set as for every fragment, in addition to the direct view
                        // model below.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        // Built directly with the same four inputs as killSwitchViewModelProvider.
                        // The result is a new KillSwitchViewModel on each injection, separate from
                        // any instance the shared factory would produce.
                        instance.viewModel =
                                new KillSwitchViewModel(
                                        application,
                                        vyprPreferencesProvider.get(),
                                        globalStateManagerProvider.get(),
                                        accountManagerProvider.get());
                        return instance;
                    }
                }
            }

            /**
             * Factory for VpnBehaviorFragment.
             */
            public final class VpnBehaviorFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<VpnBehaviorFragment> {
                public VpnBehaviorFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<VpnBehaviorFragment> create(VpnBehaviorFragment vpnBehaviorFragment) {
                    return new VpnBehaviorFragmentSubcomponent(vpnBehaviorFragment);
                }


                public final class VpnBehaviorFragmentSubcomponent implements AndroidInjector<VpnBehaviorFragment> {
                    public VpnBehaviorFragmentSubcomponent(VpnBehaviorFragment vpnBehaviorFragment) {}

                    @Override
                    public void inject(VpnBehaviorFragment vpnBehaviorFragment) {
                        injectVpnBehaviorFragment(vpnBehaviorFragment);
                    }

                    private VpnBehaviorFragment injectVpnBehaviorFragment(
                            VpnBehaviorFragment instance) {
                        // Only the shared factory is set for this fragment.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ConnectionPerAppFragment, one of the fragments that also receives an
             * adapter.
             */
            public final class ConnectionPerAppFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ConnectionPerAppFragment> {
                public ConnectionPerAppFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ConnectionPerAppFragment> create(ConnectionPerAppFragment
                                            connectionPerAppFragment) {
                    return new ConnectionPerAppFragmentSubcomponent(connectionPerAppFragment);
                }


                public final class ConnectionPerAppFragmentSubcomponent
                        implements AndroidInjector<ConnectionPerAppFragment> {
                    public ConnectionPerAppFragmentSubcomponent(
                            ConnectionPerAppFragment connectionPerAppFragment) {}

                    @Override
                    public void inject(ConnectionPerAppFragment connectionPerAppFragment) {
                        injectConnectionPerAppFragment(connectionPerAppFragment);
                    }

                    private ConnectionPerAppFragment injectConnectionPerAppFragment(
                            ConnectionPerAppFragment instance) {
                        // The shared factory, set the same way as for the other fragments.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        // A new adapter is built per injection from the raw Application, so
                        // adapters are never shared between fragment instances.
                        instance.adapter = new ConnectionPerAppAdapter(application);
                        return instance;
                    }
                }
            }

            /**
             * Factory for ConnectOnAndroidStartFragment.
             */
            public final class ConnectOnAndroidStartFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ConnectOnAndroidStartFragment> {
                public ConnectOnAndroidStartFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ConnectOnAndroidStartFragment> create(ConnectOnAndroidStartFragment
                                            connectOnAndroidStartFragment) {
                    return new ConnectOnAndroidStartFragmentSubcomponent(connectOnAndroidStartFragment);
                }


                public final class ConnectOnAndroidStartFragmentSubcomponent
                        implements AndroidInjector<ConnectOnAndroidStartFragment> {
                    public ConnectOnAndroidStartFragmentSubcomponent(
                            ConnectOnAndroidStartFragment connectOnAndroidStartFragment) {}

                    @Override
                    public void inject(ConnectOnAndroidStartFragment connectOnAndroidStartFragment) {
                        injectConnectOnAndroidStartFragment(connectOnAndroidStartFragment);
                    }

                    private ConnectOnAndroidStartFragment injectConnectOnAndroidStartFragment(
                            ConnectOnAndroidStartFragment instance) {
                        // Assigns only the shared factory.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for AutoReconnectFragment.
             */
            public final class AutoReconnectFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<AutoReconnectFragment> {
                public AutoReconnectFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<AutoReconnectFragment> create(AutoReconnectFragment autoReconnectFragment) {
                    return new AutoReconnectFragmentSubcomponent(autoReconnectFragment);
                }


                public final class AutoReconnectFragmentSubcomponent
                        implements AndroidInjector<AutoReconnectFragment> {
                    public AutoReconnectFragmentSubcomponent(
                            AutoReconnectFragment autoReconnectFragment) {}

                    @Override
                    public void inject(AutoReconnectFragment autoReconnectFragment) {
                        injectAutoReconnectFragment(autoReconnectFragment);
                    }

                    private AutoReconnectFragment injectAutoReconnectFragment(
                            AutoReconnectFragment instance) {
                        // The shared factory is this fragment's only injected field.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for DnsFragment.
             */
            public final class DnsFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<DnsFragment> {
                public DnsFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<DnsFragment> create(DnsFragment dnsFragment) {
                    return new DnsFragmentSubcomponent(dnsFragment);
                }


                public final class DnsFragmentSubcomponent implements AndroidInjector<DnsFragment> {
                    public DnsFragmentSubcomponent(DnsFragment dnsFragment) {}

                    @Override
                    public void inject(DnsFragment dnsFragment) {
                        injectDnsFragment(dnsFragment);
                    }

                    private DnsFragment injectDnsFragment(DnsFragment instance) {
                        // Sets the shared factory; the DNS view model comes from it on demand.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for BlockMaliciousSitesFragment.
             */
            public final class BlockMaliciousSitesFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<BlockMaliciousSitesFragment> {
                public BlockMaliciousSitesFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<BlockMaliciousSitesFragment> create(BlockMaliciousSitesFragment
                                            blockMaliciousSitesFragment) {
                    return new BlockMaliciousSitesFragmentSubcomponent(blockMaliciousSitesFragment);
                }


                public final class BlockMaliciousSitesFragmentSubcomponent
                        implements AndroidInjector<BlockMaliciousSitesFragment> {
                    public BlockMaliciousSitesFragmentSubcomponent(
                            BlockMaliciousSitesFragment blockMaliciousSitesFragment) {}

                    @Override
                    public void inject(BlockMaliciousSitesFragment blockMaliciousSitesFragment) {
                        injectBlockMaliciousSitesFragment(blockMaliciousSitesFragment);
                    }

                    private BlockMaliciousSitesFragment injectBlockMaliciousSitesFragment(
                            BlockMaliciousSitesFragment instance) {
                        // Only the view-model factory is injected.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ChooseTrustedNetworkFragment, which also receives an adapter.
             */
            public final class ChooseTrustedNetworkFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ChooseTrustedNetworkFragment> {
                public ChooseTrustedNetworkFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ChooseTrustedNetworkFragment> create(ChooseTrustedNetworkFragment
                                            chooseTrustedNetworkFragment) {
                    return new ChooseTrustedNetworkFragmentSubcomponent(chooseTrustedNetworkFragment);
                }


                public final class ChooseTrustedNetworkFragmentSubcomponent
                        implements AndroidInjector<ChooseTrustedNetworkFragment> {
                    public ChooseTrustedNetworkFragmentSubcomponent(
                            ChooseTrustedNetworkFragment chooseTrustedNetworkFragment) {}

                    @Override
                    public void inject(ChooseTrustedNetworkFragment chooseTrustedNetworkFragment) {
                        injectChooseTrustedNetworkFragment(chooseTrustedNetworkFragment);
                    }

                    private ChooseTrustedNetworkFragment injectChooseTrustedNetworkFragment(
                            ChooseTrustedNetworkFragment instance) {
                        // Shared factory, as for every fragment except SupportFragment.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        // Each injection creates a new UntrustedNetworkAdapter with no constructor
                        // arguments, so it takes no context from the graph.
                        instance.adapter = new com.rallerex.vyprvpn.apr.adapter.UntrustedNetworkAdapter();
                        return instance;
                    }
                }
            }

            /**
             * Factory for PublicWifiFragment, which also receives an adapter.
             */
            public final class PublicWifiFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<PublicWifiFragment> {
                public PublicWifiFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<PublicWifiFragment> create(PublicWifiFragment publicWifiFragment) {
                    return new PublicWifiFragmentSubcomponent(publicWifiFragment);
                }


                public final class PublicWifiFragmentSubcomponent implements AndroidInjector<PublicWifiFragment> {
                    public PublicWifiFragmentSubcomponent(PublicWifiFragment publicWifiFragment) {}

                    @Override
                    public void inject(PublicWifiFragment publicWifiFragment) {
                        injectPublicWifiFragment(publicWifiFragment);
                    }

                    private PublicWifiFragment injectPublicWifiFragment(
                            PublicWifiFragment instance) {
                        // Sets the shared view-model factory.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        // A new TrustedNetworkAdapter per injection, built without arguments.
                        instance.adapter = new TrustedNetworkAdapter();
                        return instance;
                    }
                }
            }

            /**
             * Factory for CustomizeFragment.
             */
            public final class CustomizeFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<CustomizeFragment> {
                public CustomizeFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<CustomizeFragment> create(CustomizeFragment customizeFragment) {
                    return new CustomizeFragmentSubcomponent(customizeFragment);
                }


                public final class CustomizeFragmentSubcomponent implements AndroidInjector<CustomizeFragment> {
                    public CustomizeFragmentSubcomponent(CustomizeFragment customizeFragment) {}

                    @Override
                    public void inject(CustomizeFragment customizeFragment) {
                        injectCustomizeFragment(customizeFragment);
                    }

                    private CustomizeFragment injectCustomizeFragment(CustomizeFragment instance) {
                        // Sets only the shared factory.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for ServerFragment, which also receives an adapter.
             */
            public final class ServerFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ServerFragment> {
                public ServerFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ServerFragment> create(ServerFragment serverFragment) {
                    return new ServerFragmentSubcomponent(serverFragment);
                }


                public final class ServerFragmentSubcomponent implements AndroidInjector<ServerFragment> {
                    public ServerFragmentSubcomponent(ServerFragment serverFragment) {}

                    @Override
                    public void inject(ServerFragment serverFragment) {
                        injectServerFragment(serverFragment);
                    }

                    private ServerFragment injectServerFragment(ServerFragment instance) {
                        // Sets the shared factory, as for the other fragments.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        // A new ServerAdapter per injection, built from the raw Application rather
                        // than from applicationProvider.
                        instance.adapter = new ServerAdapter(application);
                        return instance;
                    }
                }
            }

            /**
             * Factory for ResetPasswordFragment.
             */
            public final class ResetPasswordFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<ResetPasswordFragment> {
                public ResetPasswordFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<ResetPasswordFragment> create(ResetPasswordFragment resetPasswordFragment) {
                    return new ResetPasswordFragmentSubcomponent(resetPasswordFragment);
                }


                public final class ResetPasswordFragmentSubcomponent
                        implements AndroidInjector<ResetPasswordFragment> {
                    public ResetPasswordFragmentSubcomponent(
                            ResetPasswordFragment resetPasswordFragment) {}

                    @Override
                    public void inject(ResetPasswordFragment resetPasswordFragment) {
                        injectResetPasswordFragment(resetPasswordFragment);
                    }

                    private ResetPasswordFragment injectResetPasswordFragment(
                            ResetPasswordFragment instance) {
                        // Only the shared factory is set.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for SplashFragment.
             */
            public final class SplashFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<SplashFragment> {
                public SplashFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<SplashFragment> create(SplashFragment splashFragment) {
                    return new SplashFragmentSubcomponent(splashFragment);
                }


                public final class SplashFragmentSubcomponent implements AndroidInjector<SplashFragment> {
                    public SplashFragmentSubcomponent(SplashFragment splashFragment) {}

                    @Override
                    public void inject(SplashFragment splashFragment) {
                        injectSplashFragment(splashFragment);
                    }

                    private SplashFragment injectSplashFragment(SplashFragment instance) {
                        // The splash fragment receives only the shared factory.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for LoginFragment.
             */
            public final class LoginFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<LoginFragment> {
                public LoginFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<LoginFragment> create(LoginFragment loginFragment) {
                    return new LoginFragmentSubcomponent(loginFragment);
                }


                public final class LoginFragmentSubcomponent implements AndroidInjector<LoginFragment> {
                    public LoginFragmentSubcomponent(LoginFragment loginFragment) {}

                    @Override
                    public void inject(LoginFragment loginFragment) {
                        injectLoginFragment(loginFragment);
                    }

                    private LoginFragment injectLoginFragment(LoginFragment instance) {
                        // Sets the shared factory; LoginViewModel is built from it when requested.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }

            /**
             * Factory for MainFragment, the last of the 27 fragment pairs.
             */
            public final class MainFragmentSubcomponentFactory
                    implements AndroidInjector.Factory<MainFragment> {
                public MainFragmentSubcomponentFactory() {

                }

                @Override
                public AndroidInjector<MainFragment> create(MainFragment mainFragment) {
                    return new MainFragmentSubcomponent(mainFragment);
                }


                public final class MainFragmentSubcomponent implements AndroidInjector<MainFragment> {
                    public MainFragmentSubcomponent(MainFragment mainFragment) {}

                    @Override
                    public void inject(MainFragment mainFragment) {
                        injectMainFragment(mainFragment);
                    }

                    private MainFragment injectMainFragment(MainFragment instance) {
                        // Like most fragments here, MainFragment gets only the shared factory. Its
                        // MainViewModel is built through MainViewModel_Factory on request.
                        instance.viewModelFactory = viewModelFactoryProvider.get();
                        return instance;
                    }
                }
            }
        }
    }

    /**
     * The graph VpnApplication builds: builder().application(app).build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the Application before construction. The two module objects are created inside
     * build() and are never supplied by callers.
     */
    public static final class Builder {
        /**
         * Stays null until application(...) is called. build() passes this field on unchanged, so
         * application(...) must be called first.
         */
        private Application application;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        /**
         * Each call builds a whole new AppComponent with new module objects and new DoubleCheck
         * singletons. Callers that want one graph must call build() once and keep the result.
         */
        public AppComponent build() {
            return new AppComponent(new ModuleHolder(), new RepositoryModule(), application);
        }
    }

    /**
     * Sets the application's fields. Its injector serves the activity and the services that inject
     * themselves; the activity's own injector then serves its fragments.
     */
    public void inject(VpnApplication instance) {
        // This map has 3 entries: MainActivity, AppMonitorService and VpnServiceOperator. A
        // fragment dispatched through the application's injector would find no entry; fragments
        // are reached only through the activity's 30-entry injector.
        instance.androidInjector = DispatchingAndroidInjector_Factory.newInstance(
                MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(3)
                        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
                        .put(AppMonitorService.class, (Provider) appMonitorServiceSubcomponentFactoryProvider)
                        .put(VpnServiceOperator.class, (Provider) vpnServiceOperatorSubcomponentFactoryProvider)
                        .build(),
                Collections.emptyMap());
        // The singletons below are the same instances the activity, services and view models
        // receive, because they come from the same DoubleCheck providers.
        instance.globalStateManager = globalStateManagerProvider.get();
        instance.vyprPreferences = vyprPreferencesProvider.get();
        instance.accountManager = accountManagerProvider.get();
        instance.serverRepo = serversRepositoryProvider.get();
        // DoubleCheck.lazy defers creating the WifiNetworkDao, and with it the database, until the
        // application first calls get() on this field. Later calls return the same DAO.
        instance.appStateProvider = DoubleCheck.lazy(wifiNetworkDaoProvider);
        // A logger that no other object shares, because createConnectionLogger builds a new one on
        // every call.
        instance.connectionLogger = createConnectionLogger();
        // Lazy, so MixpanelManager and its network and preference dependencies are not created
        // until first use, unless another consumer has already forced the cached instance.
        instance.mixpanelManagerHolder = DoubleCheck.lazy(mixpanelManagerProvider);
        // Resolving BusinessLogic here forces the whole service chain behind it: BusinessLogicVpn,
        // ConnectionController, StateMachine, AccountManager and the repositories they take.
        instance.businessLogic = businessLogicProvider.get();
        instance.networkRepository = networkRepositoryProvider.get();
    }
}
