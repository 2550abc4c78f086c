/*
 * Declares a single lookup, scopeFor, that maps a path string to a FormItemHolderBase.
 */
package scoping;

public interface ScopeFactory {
    FormItemHolderBase scopeFor(String path);
}
