package app.di;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler provided as the base coroutine error handler.
 */
public final class BaseCoroutineErrorHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public BaseCoroutineErrorHandler(kotlin.coroutines.CoroutineContext.Key<?> key) {
        super(key);
    }

    /**
     * Each uncaught coroutine exception is handed to Timber's error log; this method does not
     * rethrow it itself.
     */
    @Override
    public void handleException(kotlin.coroutines.CoroutineContext context, Throwable exception) {
        timber.log.Timber.e(exception);
    }
}
