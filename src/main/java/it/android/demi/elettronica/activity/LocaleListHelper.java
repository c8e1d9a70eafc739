/*
 * Wraps the LocaleList constructor, a class available from API 24.
 */
package it.android.demi.elettronica.activity;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
	public static LocaleList newLocaleList(Locale[] loc) {
		return new LocaleList(loc);
	}
}
