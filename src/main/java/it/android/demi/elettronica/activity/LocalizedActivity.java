/*
 * Makes each subclass start with the language stored under the Language preference, or the system
 * locale when the preference is unset or "default".
 */
package it.android.demi.elettronica.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public abstract class LocalizedActivity extends AppCompatActivity {
	@Override
	protected void attachBaseContext(Context base) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base.getApplicationContext());

		super.attachBaseContext(LocaleContextWrapper.wrap(base, prefs.getString("Language", "default")));
	}
}
