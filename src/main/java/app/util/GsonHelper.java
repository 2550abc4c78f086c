/*
 * Reads a stream fully into a String and maps JSON text onto FormHolder with Gson; readStream's
 * output can go straight to parseFormHolder, and both report failure by returning null rather than
 * throwing a checked exception.
 */
package app.util;

import com.google.gson.Gson;

import com.quarivo.mobilepro.model.FormHolder;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import com.google.gson.JsonParseException;

public abstract class GsonHelper {
	
	private static String logTag = "GsonWrapper";
	
	public static String readStream(InputStream in) {
		try {
			char[] buffer = new char[1024];
		    Writer writer = new StringWriter();
		    try {
		        Reader reader = new BufferedReader(new InputStreamReader(in));
		        int n;
		        // read returns -1 only at end of stream, and each pass copies just the n
		        // characters actually filled.
		        while (((n = reader.read(buffer)) != -1)) {
		            writer.write(buffer, 0, n);
		        }
		    } finally {
		        // The stream is closed here even when reading fails, so callers hand over
		        // ownership of it.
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
	 * Returns null when the conversion throws JsonParseException. Any other exception reaches the caller.
	 */
	public static FormHolder parseFormHolder(String jsonString) {
		FormHolder ret = null;
		
		try {
			Gson gson = new Gson();
			ret = (FormHolder) gson.fromJson(jsonString, FormHolder.class);
		} catch(JsonParseException e) {
			
			Log.v(logTag, e.toString());
		}
				
	return ret;
}
	
}
