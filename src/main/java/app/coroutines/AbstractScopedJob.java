package app.coroutines;

import L5.g_2;
import W5.G0_2;
import W5.V_2;

public abstract class AbstractScopedJob extends G0_2 implements V_2 {
    // the marker argument is unused; it only selects this constructor
    public AbstractScopedJob(g_2 marker) {
        this();
    }

    /**
     * Private, so outside code can only construct through the public constructor.
     */
    private AbstractScopedJob() {
        
    }
}
