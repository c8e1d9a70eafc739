/*
 * Reads a setting first from a Bundle, where each value is stored as a String, and falls back to
 * SharedPreferences when the Bundle is null, lacks the key, or, for numbers, holds unparsable
 * text.
 */
package it.android.demi.elettronica.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

public class BundlePrefs {

	public static boolean readBoolean(Bundle bundle, SharedPreferences prefs, String name, boolean def) {
		if (bundle != null) {
			String value = bundle.getString(name);
			
			if (value != null) {
				try {
					// parseBoolean never fails: "true" in any case gives true and any other text,
					// such as "yes", gives false, so a present Bundle string always decides.
					return Boolean.parseBoolean(value);
				} catch (NumberFormatException e) {
				}
			}
		}
	
		try {
			return prefs.getBoolean(name, def);
		} catch (java.lang.ClassCastException e) {
			// A preference saved as an Integer is read as a boolean, 0 giving false and anything
			// else true; any other type gives def.
			if (prefs.getAll().get(name) instanceof java.lang.Integer) {
				return prefs.getInt(name, 0) != 0 ? true : false;
			} else {
				return def;
			}
		}
	}

	public static float readFloat(Bundle bundle, SharedPreferences prefs, String name, float def) {
		if (bundle != null) {
			String value = bundle.getString(name);
			
			if (value != null) {
				try {
					return Float.parseFloat(value);
				} catch (NumberFormatException e) {
				}
			}
		}
	
		try {
			return prefs.getFloat(name, def);
		} catch (java.lang.ClassCastException e) {
			if (prefs.getAll().get(name) instanceof java.lang.Integer) {
				// An Integer preference is converted, so a stored 3 reads as 3.0f.
				return (float) prefs.getInt(name, (int) def);
			} else {
				return def;
			}
		}
	}


	public static int readInt(Bundle bundle, SharedPreferences prefs, String name, int def) {
		if (bundle != null) {
			String value = bundle.getString(name);
			
			if (value != null) {
				try {
					return Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
			}
		}
	
		// No type fallback here: a preference stored under name with another type makes getInt
		// throw ClassCastException.
		return prefs.getInt(name, def);
	}
	
	public static String readString(Bundle bundle, SharedPreferences prefs, String name, String def) {
		if (bundle != null) {
			String value = bundle.getString(name);
			
			if (value != null) {
				// A non-null Bundle value is returned even when empty; prefs are consulted only
				// when the key is absent.
				return value;
			}
		}
	
		return prefs.getString(name, def);
	}
}
