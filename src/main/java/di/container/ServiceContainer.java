/*
 * Holds the instance, scope, property and extension registries, each built with a reference back
 * to this container, and drives loading and lookup. loadModules flattens the given modules into
 * one set, registers their definitions, then their scopes, and can then create eager instances.
 * resolve looks instances up through the default scope, and the logger starts as a NoopLogger.
 */
package di.container;

import registry.DefaultScopes;
import registry.ModuleRegistry;
import registry.PropertyRegistry;

import timing.Clock;

import format.TimeFormat;

import modules.ModuleFlattener;

import logging.Logger;
import logging.NoopLogger;

import extensions.ExtensionRegistry;

import types.ClassRef;

import qualifiers.InstanceQualifier;

import functions.ParametersProvider;

import java.util.List;
import java.util.Set;

public final class ServiceContainer {
    private final DefaultScopes scopeRegistry = new DefaultScopes(this);
    private final ModuleRegistry instanceRegistry = new ModuleRegistry(this);
    private final PropertyRegistry propertyRegistry = new PropertyRegistry(this);
    private final ExtensionRegistry extensionRegistry = new ExtensionRegistry(this);

    private Logger logger = new NoopLogger();

    /**
     * Applies defaults from a bit mask: bit 2 forces allowOverride to true and bit 4 forces
     * createEager to false, whatever was passed, while marker is ignored. A mask of 6 thus calls
     * loadModules(list, true, false), and a mask of 0 keeps both arguments.
     */
    public static void loadModulesDefaults(ServiceContainer serviceContainer, List list, boolean allowOverride, boolean createEager, int mask, Object marker) {
        if ((mask & 2) != 0) {
            allowOverride = true;
        }
        if ((mask & 4) != 0) {
            createEager = false;
        }
        serviceContainer.loadModules(list, allowOverride, createEager);
    }

    public void createEagerInstances() {
        getLogger().debug("Create eager instances ...");
        long start = Clock.source.now();
        this.instanceRegistry.createEagerInstances();
        long elapsed = Clock.Elapsed.since(start);
        getLogger().debug("Created eager instances in " + TimeFormat.toMillis(elapsed) + " ms");
    }

    /**
     * Every lookup goes to the default scope, with clazz, qualifier and parameters handed on
     * unchanged.
     */
    public Object resolve(ClassRef clazz, InstanceQualifier qualifier, ParametersProvider parameters) {
        return getScopeRegistry().getDefaultScope().get(clazz, qualifier, parameters);
    }

    public final ModuleRegistry getInstanceRegistry() {
        return this.instanceRegistry;
    }

    public final Logger getLogger() {
        return this.logger;
    }

    public final DefaultScopes getScopeRegistry() {
        return this.scopeRegistry;
    }

    public void loadModules(List modules, boolean allowOverride, boolean createEager) {
        // Definitions are registered before scopes, and eager creation runs only once both
        // registries are loaded.
        Set s = ModuleFlattener.flatten(modules);
        this.instanceRegistry.loadModules(s, allowOverride);
        this.scopeRegistry.loadScopes(s);
        if (createEager) {
            createEagerInstances();
        }
    }
}
