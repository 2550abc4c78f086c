/*
 * Holds values in a ValueMap. merge copies in another instance's entries through putAll, and
 * equality, hash code and text follow the map.
 */
package app.transform;

import autoFocus.ValueMap;

public final class Options implements CharsetHolder {

	private final ValueMap values = new ValueMap();

	public void merge(Options other) {
		this.values.putAll(other.values);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Options) {
			Options other = (Options) o;
			return values.equals(other.values);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return "Options{" + "values=" + values + '}';
	}

}
