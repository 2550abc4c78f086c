/*
 * Supplies the runtime and its event store as one unit, built from an application context through
 * Builder; closing it closes the event store.
 */
package transport.runtime;

import store.EventStore;
import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

abstract class TransportRuntimeComponent implements Closeable {
    abstract EventStore getEventStore();

    abstract TransportRuntime getRuntime();

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        getEventStore().close();
    }

    interface Builder {
        TransportRuntimeComponent build();

        Builder setApplicationContext(Context context);
    }
}
