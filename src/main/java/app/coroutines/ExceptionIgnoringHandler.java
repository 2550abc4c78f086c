package app.coroutines;

import C5.g_2;
import W5.J_2;

public final class ExceptionIgnoringHandler extends C5.a_2 implements J_2 {

    private volatile Object _preHandler;

    public ExceptionIgnoringHandler() {
        super(J_2.d);
        this._preHandler = this;
    }

    /**
     * Every throwable passed here is dropped, with no logging and no rethrow.
     */
    @Override
    public void I(g_2 context, Throwable exception) {
        // Do nothing
    }
}
