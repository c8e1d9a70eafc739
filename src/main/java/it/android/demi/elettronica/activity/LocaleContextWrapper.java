/*
 * Builds a Context whose configuration uses a locale chosen by a short code, so resources resolve
 * in that language. The code "default" takes the system's first locale; any other code is split on
 * "_" into a language and an optional country. On API 24 and later, the one-locale list also
 * becomes the process default.
 */
package it.android.demi.elettronica.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
	public LocaleContextWrapper(Context base) {
		super(base);
	}

	@SuppressWarnings("deprecation")
	private static Locale resolveLocale(Context context, String shortCode)
	{
		if(shortCode.equals("default")) {
			Configuration systemConfig = Resources.getSystem().getConfiguration();
			return ConfigurationCompat.getLocales(systemConfig).get(0);
		}

		String[] langCountry = shortCode.split("_");
		// "it" gives a language only and "pt_BR" gives a language and a country; any parts after
		// the second are ignored.
		if(langCountry.length == 1)
			return new Locale(langCountry[0]);
		return new Locale(langCountry[0], langCountry[1]);
	}

	@SuppressWarnings("deprecation")
	public static LocaleContextWrapper wrap(Context context, String shortCode) {
		Locale toSwitch = resolveLocale(context, shortCode);

		Configuration config = context.getResources().getConfiguration();

		Context modified;
		if (Build.VERSION.SDK_INT >= 24) {
			config.setLocale(toSwitch);

			PlatformHelper.warmUp();

			LocaleList newList = LocaleListHelper.newLocaleList(new Locale[] {toSwitch});
			// Changes the process-wide default list as well, not only this context's
			// configuration.
			LocaleList.setDefault(newList);
			config.setLocales(newList);
			modified = context.createConfigurationContext(config);
		} else {
			config.setLocale(toSwitch);
			modified = context.createConfigurationContext(config);
		}

		return new LocaleContextWrapper(modified);
	}
}
