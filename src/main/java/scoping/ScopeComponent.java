/*
 * Merges the ScopeFactory and ValueSource contracts into one type and adds no members of its own.
 */
package scoping;

public interface ScopeComponent extends ScopeFactory, ValueSource {
}
