/*
 * Loads /assets/pid.properties from the classpath on every call and returns the value for the key,
 * falling back to the "default" entry. Any error, including a missing resource, yields null.
 */
package com.ixvira.fftm.utils;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	static final String DEFAULT_PID_KEY = "default";

	public static String getPid(String key) {
		try {
			Properties pro = new Properties();
			InputStream in = PropertiesUtils.class.getResourceAsStream("/assets/pid.properties");
			pro.load(in);
			in.close();
			return pro.containsKey(key) ? pro.getProperty(key) : pro.getProperty(DEFAULT_PID_KEY);
		} catch (Exception e) {

		}
		return null;
	}

}
