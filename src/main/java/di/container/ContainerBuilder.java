/*
 * Builds a ServiceContainer step by step: Factory.createBuilder makes an empty builder, and
 * withModules or withModuleList load module definitions into its container and return the same
 * builder for chaining. Loading never creates eager instances, so createEagerInstances must be
 * called afterwards when they are needed.
 */
package di.container;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import logging.LogLevel;

import timing.Clock;

import format.TimeFormat;

import modules.Module;

import java.util.List;

public final class ContainerBuilder {

    public static final Factory factory = new Factory(null);
    private final ServiceContainer container = new ServiceContainer();
    /**
     * Passed as the allowOverride argument of loadModules; nothing here changes it, so it is
     * always true.
     */
    private boolean createdAtStart = true;

    /**
     * The marker argument is ignored; this constructor only forwards to the private one.
     */
    public ContainerBuilder(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    private ContainerBuilder() {
    }

    private final void loadModuleList(List list) {
        this.container.loadModules(list, this.createdAtStart, false);
    }

    public final void createEagerInstances() {
        this.container.createEagerInstances();
    }

    public final ServiceContainer getContainer() {
        return this.container;
    }

    public final ContainerBuilder withModules(Module module) {
        return withModuleList(CollectionsKt.listOf(module));
    }

    public final ContainerBuilder withModuleList(List list) {
        // Loading is timed and logged only when the logger level is INFO or finer, that is when
        // compareTo gives zero or less; otherwise the same load runs untimed.
        if (this.container.getLogger().getLevel().compareTo(LogLevel.INFO) <= 0) {
            long start = Clock.source.now();
            loadModuleList(list);
            long elapsed = Clock.Elapsed.since(start);
            int count = this.container.getInstanceRegistry().definitionCount();
            this.container.getLogger().log(LogLevel.INFO, "Started " + count + " definitions in " + TimeFormat.toMillis(elapsed) + " ms");
        } else {
            loadModuleList(list);
        }
        return this;
    }

    public static final class Factory {
        private Factory() {
        }

        public final ContainerBuilder createBuilder() {
            return new ContainerBuilder(null);
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
