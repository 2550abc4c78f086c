/*
 * Builds transport events and hands them to a scheduler, behind one process-wide component.
 * initialize must run before getInstance, which otherwise throws IllegalStateException; the
 * component is built once and its runtime is returned on each call. send stamps each event with an
 * event clock and an uptime clock, attaches the encoded payload and priority, and passes it to the
 * scheduler with a destination carrying the priority code. newFactory builds a TransporterImpl
 * from an event's encodings, backend name and extras.
 */
package transport.runtime;

import api.Encoding;
import api.TransportCallback;
import api.Transporter;
import scheduling.Scheduler;
import schema.Initializer;
import schema.SchemaManager;
import time.Clock;
import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements Transport {
    private static volatile TransportRuntimeComponent instance = null;
    private final Clock eventClock;
    private final Clock uptimeClock;
    private final Scheduler scheduler;
    private final SchemaManager schemaManager;

    TransportRuntime(Clock eventClock, Clock uptimeClock, Scheduler scheduler, SchemaManager schemaManager, Initializer initializer) {
        this.eventClock = eventClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.schemaManager = schemaManager;
        // prepare runs once each time a runtime is constructed.
        initializer.prepare();
    }

    private EventInternal buildEvent(DapFileState dapFileState) {
        return EventInternal.builder().setEventMillis(this.eventClock.now()).setUptimeMillis(this.uptimeClock.now()).setTransportName(dapFileState.getName()).setEncodedPayload(new EventData(dapFileState.getEncoding(), dapFileState.getPayload())).setPriority(dapFileState.getPriority().getValue()).build();
    }

    public static TransportRuntime getInstance() {
        TransportRuntimeComponent transportRuntimeComponent = instance;
        if (transportRuntimeComponent != null) {
            return transportRuntimeComponent.getRuntime();
        }
        throw new IllegalStateException("Not initialized!");
    }

    /**
     * Events that declare their encodings get a read-only view of that set; any other event gets
     * only "proto".
     */
    private static Set encodingsFor(Event event) {
        if (event instanceof EncodedEvent) {
            return Collections.unmodifiableSet(((EncodedEvent) event).getSupportedEncodings());
        }
        return Collections.singleton(Encoding.of("proto"));
    }

    /**
     * Double-checked locking on the volatile field: the unlocked check skips the lock once built,
     * and the locked check stops two racing callers from building two components. Any context
     * passed after the first successful call is ignored.
     */
    public static  void initialize(Context context) {
        if (instance != null) {
            return;
        }
        synchronized (TransportRuntime.class) {
            if (instance == null) {
                instance = RuntimeComponentFactory.builder().setApplicationContext(context).build();
            }
        }
    }

    @Override // transport.runtime.Transport
    public void send(DapFileState dapFileState, TransportCallback transportCallback) {
        // The destination gets the priority's code, while buildEvent stores its value.
        this.scheduler.schedule(dapFileState.getDestination().withPriority(dapFileState.getPriority().getCode()), buildEvent(dapFileState), transportCallback);
    }

    public SchemaManager getSchemaManager() {
        return this.schemaManager;
    }

    public Transporter newFactory(Event event) {
        return new TransporterImpl(encodingsFor(event), TransportContext.builder().setBackendName(event.getTransportName()).setExtras(event.getExtras()).build(), this);
    }
}
