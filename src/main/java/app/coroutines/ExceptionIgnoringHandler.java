/*
 * Coroutine context element that swallows every uncaught exception it is given.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlin.coroutines.AbstractCoroutineContextElement;

public final class ExceptionIgnoringHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    private volatile Object _preHandler;

    public ExceptionIgnoringHandler() {
        // Registering under this key is what lets coroutine machinery find this element as the
        // context's exception handler.
        super(CoroutineExceptionHandler.Key);
        this._preHandler = this;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Do nothing
    }
}
