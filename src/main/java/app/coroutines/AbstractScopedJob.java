package app.coroutines;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Delay;

public abstract class AbstractScopedJob extends MainCoroutineDispatcher implements Delay {
    // the marker argument is unused; it only selects this constructor
    public AbstractScopedJob(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Private, so outside code can only construct through the public constructor.
     */
    private AbstractScopedJob() {
        
    }
}
