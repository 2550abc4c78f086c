/*
 * Provider-backed factory for TransportRuntime that keeps five providers in constructor order:
 * event clock, uptime clock, scheduler, schema manager and initializer. get pulls a value from
 * each provider on every call, casts it to the parameter type and builds a new runtime through
 * newInstance. A provider that yields the wrong type throws ClassCastException at its cast.
 * Because each construction runs the initializer's prepare, every get call runs it again.
 */
package transport.runtime;

import scheduling.Scheduler;
import schema.Initializer;
import schema.SchemaManager;
import time.Clock;
import scoping.impl.ScopedProviderView;
import inject.Provider;

public final class TransportRuntimeFactory implements ScopedProviderView {
    private final Provider eventClockProvider;
    private final Provider uptimeClockProvider;
    private final Provider schedulerProvider;
    private final Provider schemaManagerProvider;
    private final Provider configProvider;

    public TransportRuntimeFactory(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        this.eventClockProvider = provider;
        this.uptimeClockProvider = provider2;
        this.schedulerProvider = provider3;
        this.schemaManagerProvider = provider4;
        this.configProvider = provider5;
    }

    public static TransportRuntimeFactory create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5) {
        return new TransportRuntimeFactory(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * Direct construction without providers; the first clock is the event clock and the second the
     * uptime clock.
     */
    public static TransportRuntime newInstance(Clock clock, Clock clock2, Scheduler scheduler, SchemaManager schemaManager, Initializer initializer) {
        return new TransportRuntime(clock, clock2, scheduler, schemaManager, initializer);
    }

    @Override // scoping.impl.ScopedProviderView, inject.Provider
    public TransportRuntime get() {
        return newInstance((Clock) this.eventClockProvider.get(), (Clock) this.uptimeClockProvider.get(), (Scheduler) this.schedulerProvider.get(), (SchemaManager) this.schemaManagerProvider.get(), (Initializer) this.configProvider.get());
    }
}
