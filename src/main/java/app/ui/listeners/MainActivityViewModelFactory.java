/*
 * Dagger factory that builds the main activity's view model from ten injected providers. Each
 * provider is kept as given and read only when get() runs, so the dependencies are obtained at the
 * moment a view model is created rather than when the factory itself is built.
 */
package app.ui.listeners;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.apr.migration.MigrationHelper;
import com.rallerex.vyprvpn.apr.ui.MainActivityViewModel;
import com.rallerex.vyprvpn.mixpanel.MixpanelManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.connection.ConnectionController;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Implements the raw Factory type, so get() returns Object and whoever calls it gets an untyped
 * result that must be cast to MainActivityViewModel before use.
 */
public final class MainActivityViewModelFactory implements dagger.internal.Factory {
  public final javax.inject.Provider<Application> application;
  public final javax.inject.Provider<AccountManager> accountManager;
  public final javax.inject.Provider<GlobalStateManager> globalStateManager;
  public final javax.inject.Provider<ServersRepository> serversRepository;
  public final javax.inject.Provider<VyprPreferences> preferences;
  public final javax.inject.Provider<ConnectionLogger> connectionLogger;
  public final javax.inject.Provider<MigrationHelper> migrationHelper;
  public final javax.inject.Provider<MixpanelManager> mixpanelManager;
  public final javax.inject.Provider<ConnectionController> appConfig;
  public final javax.inject.Provider<CoroutineExceptionHandler> exceptionHandler;

  /**
   * Arguments arrive in the same order that get() hands the provided values to
   * MainActivityViewModel, so adding or removing a dependency means changing the fields, this
   * constructor and get() in step.
   */
  public MainActivityViewModelFactory(javax.inject.Provider<Application> application, javax.inject.Provider<AccountManager> accountManager, javax.inject.Provider<GlobalStateManager> globalStateManager, javax.inject.Provider<ServersRepository> serversRepository, javax.inject.Provider<VyprPreferences> preferences, javax.inject.Provider<ConnectionLogger> connectionLogger, javax.inject.Provider<MigrationHelper> migrationHelper, javax.inject.Provider<MixpanelManager> mixpanelManager, javax.inject.Provider<ConnectionController> appConfig, javax.inject.Provider<CoroutineExceptionHandler> exceptionHandler) {
    this.application = application;
    this.accountManager = accountManager;
    this.globalStateManager = globalStateManager;
    this.serversRepository = serversRepository;
    this.preferences = preferences;
    this.connectionLogger = connectionLogger;
    this.migrationHelper = migrationHelper;
    this.mixpanelManager = mixpanelManager;
    this.appConfig = appConfig;
    this.exceptionHandler = exceptionHandler;
  }

  @Override
  public Object get() {
    // Each call builds a new MainActivityViewModel and calls get() on every provider; whether
    // those providers hand back shared or fresh objects depends on how they are bound, not on this
    // class.
    return new MainActivityViewModel(application.get(), accountManager.get(),
        globalStateManager.get(), serversRepository.get(), preferences.get(), connectionLogger.get(),
        migrationHelper.get(), mixpanelManager.get(), appConfig.get(), exceptionHandler.get());
  }
}
