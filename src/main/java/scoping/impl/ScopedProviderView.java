/*
 * Marker interface extending the raw javax.inject.Provider and adding no methods.
 */
package scoping.impl;

import javax.inject.Provider;

public interface ScopedProviderView extends Provider {
}
