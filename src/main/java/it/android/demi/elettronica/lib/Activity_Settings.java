package it.android.demi.elettronica.lib;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences in XmlRes.preferences. The values are stored in the default shared
 * preferences.
 */
public class Activity_Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(XmlRes.preferences);
	}
}
