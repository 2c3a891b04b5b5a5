/*
 * Returns a new coroutine exception handler, which logs uncaught exceptions through Timber, on
 * each get(); the module is only null-checked.
 */
package app.di;

import kotlinx.coroutines.CoroutineExceptionHandler;

import dagger.internal.Preconditions;

public final class ErrorHandlerProvider implements dagger.internal.Factory {
  public final ModuleHolder module;

  public ErrorHandlerProvider(ModuleHolder module) {
    this.module = module;
  }

  @Override
  public Object get() {
    // No other providers are consulted, so this factory has no dependencies to resolve.
    return provideCoroutineExceptionHandler(module);
  }

  private static CoroutineExceptionHandler provideCoroutineExceptionHandler(
      ModuleHolder instance) {
    if (instance == null) {
      throw null;
    }
    // CoroutineExceptionHandler.Key is passed as the handler's key. A null module throws before this
    // line.
    BaseCoroutineErrorHandler handler = new BaseCoroutineErrorHandler(CoroutineExceptionHandler.Key);
    // The check cannot fail, since a constructor never yields null.
    Preconditions.checkNotNull(handler, "Cannot return null from a non-@Nullable @Provides method");
    return handler;
  }
}
