package app.util;

import J3.e_2;

import com.quarivo.mobilepro.model.FormHolder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public abstract class GsonHelper {
	
	private static String logTag = "GsonWrapper";
	
	/**
	 * Reads the whole stream with the platform default charset and always closes it. Returns null
	 * if reading fails.
	 */
	public static String readStream(InputStream in) {
		try {
			char[] buffer = new char[1024];
		    Writer writer = new StringWriter();
		    try {
		        Reader reader = new BufferedReader(new InputStreamReader(in));
		        int n;
		        while (((n = reader.read(buffer)) != -1)) {
		            writer.write(buffer, 0, n);
		        }
		    } finally {
		        in.close();
		    }
		    
		    String json = writer.toString();
		    
		    return json;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when the conversion throws J3.n_2. Any other exception reaches the caller.
	 */
	public static FormHolder parseFormHolder(String jsonString) {
		FormHolder ret = null;
		
		try {
			e_2 gson = new e_2();
			ret = (FormHolder) gson.j(jsonString, FormHolder.class);
		} catch(J3.n_2 e) {
			
			Log.v(logTag, e.toString());
		}
				
	return ret;
}
	
}
