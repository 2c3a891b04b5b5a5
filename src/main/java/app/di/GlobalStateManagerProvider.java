/*
 * Each get() returns a brand-new GlobalStateManager built with no arguments, after checking only
 * that the module is non-null; this factory keeps no instance between calls.
 */
package app.di;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;

import dagger.internal.Preconditions;

public final class GlobalStateManagerProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public GlobalStateManagerProvider(ModuleHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return provideGlobalStateManager(module);
  }

  private static GlobalStateManager provideGlobalStateManager(ModuleHolder instance) {
    if (instance == null) {
      throw null;
    }
    GlobalStateManager manager = new GlobalStateManager();
    // Always passes, as constructors never return null.
    Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
    return manager;
  }
}
