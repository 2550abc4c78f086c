package app.transform;

/**
 * Redeclares equals and hashCode as part of the contract and inherits the UTF-8 constant.
 */
public interface Transformation2 extends CharsetHolder {

	@Override
	boolean equals(Object o);
	
	@Override
	int hashCode();
	
	
}
