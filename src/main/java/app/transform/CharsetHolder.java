/*
 * Gives every implementing type a shared UTF-8 Charset constant.
 */
package app.transform;

import java.nio.charset.Charset;

public interface CharsetHolder {
	
	public static final Charset UTF8 = Charset.forName("UTF-8");

}
