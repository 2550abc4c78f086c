/*
 * Memoizes another Provider using double-checked locking. The first get() calls the wrapped
 * provider under the instance lock, stores the result in the volatile value field and then drops
 * the wrapped provider. Later calls read value without locking.
 */
package scoping.impl;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wraps a provider so that its value is obtained only once and then cached.
 */
public final class ScopedProvider implements Provider {

    private static final Object uninitialized = new Object(); // marks a value that has not been obtained yet
    private volatile Object value = uninitialized;
    private volatile Provider provider;

    private ScopedProvider(final Provider provider) {
        this.provider = provider;
    }

    /**
     * Returns an existing ScopedProvider unchanged, so a provider is never wrapped twice. A null
     * argument fails in checkNotNull before any wrapping.
     */
    public static Provider of(final Provider provider) {
        Preconditions.checkNotNull(provider);
        if (provider instanceof ScopedProvider) {
            return provider;
        } else {
            return new ScopedProvider(provider);
        }
    }

    /**
     * The lock is reentrant, so a nested get() on the same thread may already have stored a value.
     * The outer result must then be that same object, or IllegalStateException is thrown.
     */
    public static Object checkResult(Object current, Object result) {
        if (current != uninitialized && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + result + ". This is likely due to a circular dependency.");
        } else {
            return result;
        }
    }

    @Override
    public Object get() {
        Object instance = value;

        if (instance == uninitialized) {
            synchronized (this) {

                instance = value;
                if (instance == uninitialized) {
                    // A null result is cached like any other value. If this call throws, value
                    // stays uninitialized, the wrapped provider is kept, and the next get()
                    // retries.
                    instance = provider.get();
                    value = checkResult(value, instance);
                    provider = null;
                }
            }
        }

        return instance;
    }
}
