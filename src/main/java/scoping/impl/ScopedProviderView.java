package scoping.impl;

import provider.Provider;

/**
 * Declares nothing beyond Provider; ScopedProvider implements Provider directly, not this view.
 */
public interface ScopedProviderView extends Provider {
}
