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
 * Builds a MainActivityViewModel from ten injected sources held as fields. The appConfig source
 * supplies the ConnectionController argument despite its name.
 */
public final class MainActivityViewModelFactory implements y.d.c {
  public final b0.a.a<Application> application;
  public final b0.a.a<AccountManager> accountManager;
  public final b0.a.a<GlobalStateManager> globalStateManager;
  public final b0.a.a<ServersRepository> serversRepository;
  public final b0.a.a<VyprPreferences> preferences;
  public final b0.a.a<ConnectionLogger> connectionLogger;
  public final b0.a.a<MigrationHelper> migrationHelper;
  public final b0.a.a<MixpanelManager> mixpanelManager;
  public final b0.a.a<ConnectionController> appConfig;
  public final b0.a.a<CoroutineExceptionHandler> exceptionHandler;

  public MainActivityViewModelFactory(b0.a.a<Application> application, b0.a.a<AccountManager> accountManager, b0.a.a<GlobalStateManager> globalStateManager, b0.a.a<ServersRepository> serversRepository, b0.a.a<VyprPreferences> preferences, b0.a.a<ConnectionLogger> connectionLogger, b0.a.a<MigrationHelper> migrationHelper, b0.a.a<MixpanelManager> mixpanelManager, b0.a.a<ConnectionController> appConfig, b0.a.a<CoroutineExceptionHandler> exceptionHandler) {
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

  /**
   * Every call reads each source again and returns a new view model, never a reused one. Arguments
   * follow the constructor's parameter order, so any change to that order must be matched here.
   */
  @Override
  public Object get() {
    return new MainActivityViewModel(application.get(), accountManager.get(),
        globalStateManager.get(), serversRepository.get(), preferences.get(), connectionLogger.get(),
        migrationHelper.get(), mixpanelManager.get(), appConfig.get(), exceptionHandler.get());
  }
}
