package app.di;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler provided as the base coroutine error handler.
 */
public final class BaseCoroutineErrorHandler extends c0.e.a implements CoroutineExceptionHandler {

    public BaseCoroutineErrorHandler(c0.e.e.b key) {
        super(key);
    }

    /**
     * Each uncaught coroutine exception is handed to i0.a.a.c; this method does not rethrow it
     * itself.
     */
    @Override
    public void handleException(c0.e.e context, Throwable exception) {
        timber.log.Timber.e(exception);
    }
}
