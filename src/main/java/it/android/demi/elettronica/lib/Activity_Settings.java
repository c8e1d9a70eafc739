package it.android.demi.elettronica.lib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import it.android.demi.elettronica.R;

/**
 * Shows the preferences in R.xml.preferences. The values are stored in the default shared
 * preferences.
 */
public class Activity_Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	}
}
