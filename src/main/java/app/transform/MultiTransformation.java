/*
 * Wraps one or more Transformation2 instances as one; equality and hash code follow the wrapped
 * list, so order matters.
 */
package app.transform;

import java.util.Arrays;
import java.util.Collection;

public class MultiTransformation implements Transformation2 {

	private final Collection transformations;

	public MultiTransformation(Transformation2... transformations) {
		// An empty argument list is rejected.
		if (transformations.length < 1)
			throw new IllegalArgumentException(
					"MultiTransformation must contain at least one Transformation");
		// Arrays.asList gives a fixed-size view backed by the passed array.
		this.transformations = Arrays.asList(transformations);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MultiTransformation) {
			MultiTransformation other = (MultiTransformation) o;
			return transformations.equals(other.transformations);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return transformations.hashCode();
	}
}
