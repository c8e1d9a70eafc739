/*
 * Settings screen: the activity sets up the action bar, places a SettingsFragment as its content
 * and reports screen, home and stop events to Analytics. The fragment loads the preference XML in
 * onCreate and attaches change listeners. These restart the main activity on a language change,
 * apply a theme at once, report list-order changes through the activity result and switch
 * analytics on or off. The bit of value 2 in the feature flags decides which of these preferences
 * are enabled. A shared-preferences listener, registered in onResume and removed in onPause, logs
 * each change as an analytics event.
 */
package it.android.demi.elettronica.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.ThemeUtil;

public class Activity_Settings extends LocalizedActivity {

	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * Reads the changed value as a String and falls back to a boolean on ClassCastException;
		 * values of any other type leave it null, and nothing is logged. For example, turning
		 * Stats_Report off logs "Stats_Report=false".
		 */
		SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				String value = null;
				try {
					value = prefs.getString(key, null);
				} catch (ClassCastException e1) {
					try {
						value = String.valueOf(prefs.getBoolean(key, false));
					} catch (ClassCastException e2) {
						// nothing to log
					}
				}
				if(value == null)
					return;	// nothing to log
				Analytics.logEventWithString(getActivity(), "preference_changed", "value", key + "=" + value);
			}
		};
		/**
		 * Assigned at the end of onCreate, which runs before onResume and onPause use it.
		 */
		SharedPreferences prefs;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			// Read once here, so every later choice is compared with the language as it was when
			// the fragment was created. For example, going from "default" to "it" restarts the
			// app, while picking "default" again does not.
			String language = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("Language", "default");
			ListPreference languagePref = (ListPreference) findPreference("Language");
			String[] entries = getResources().getStringArray(R.array.entries_langs);
			// Only the first display label is replaced, with the lang0 string; the entry values
			// stay unchanged.
			entries[0] = getResources().getString(R.string.lang0);
			languagePref.setEntries(entries);
			languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference p, Object newValue) {
							String newLanguage = (String) newValue;
							// The restart happens only when the chosen language differs from the
							// value captured above.
							if (!newLanguage.equals(language)) {
								Toast.makeText(getActivity().getApplicationContext(), getString(R.string.alert_language_settings), Toast.LENGTH_SHORT).show();
								Intent i = new Intent();
								// The target activity class is picked by the package suffix
								// ".pro".
								if(getActivity().getPackageName().endsWith(".pro"))
									i.setClassName(getActivity(), "it.android.demi.elettronica.pro.MainElectroPro");
								else
									i.setClassName(getActivity(), "it.android.demi.elettronica.MainElectroFree");
								// With CLEAR_TOP, any activities above an existing instance of the
								// target in the task are finished, and this settings screen is one
								// of them.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
							// Returning true lets the new value be saved, whether or not a restart
							// was started.
							return true;
						}

					});

			// Theme

			ListPreference themeChooser = (ListPreference) findPreference("Theme");
			// The new theme value is applied immediately, and returning true stores it.
			themeChooser.setOnPreferenceChangeListener((p, v) -> {
				ThemeUtil.applyTheme((String) v);
				return true;
			});

			ListPreference listOrderPref = (ListPreference) findPreference("List_Order");
			// When the bit is set, the list gets its labels and three values. Otherwise it is
			// disabled, though it still gets the listener below.
			if ((FeatureFlags.getInstance().getFlags() & 2) > 0) {
				listOrderPref.setEntries(R.array.entries_listPref);
				String[] entryValues = { "pos", "pos_user", "count" };
				listOrderPref.setEntryValues(entryValues);
			} else
				listOrderPref.setEnabled(false);

			listOrderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The caller receives AppConstants.listOrderChanged as the result code when
					// this activity finishes.
					getActivity().setResult(AppConstants.listOrderChanged);
					return true;
				}
			});

			Preference statsReportPref = findPreference("Stats_Report");
			if((FeatureFlags.getInstance().getFlags() & 2) == 0)
				statsReportPref.setEnabled(false);

			statsReportPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Enabling takes effect at once, while disabling is posted to a Handler on the
					// thread running this listener.
					if((Boolean)newValue)
						Analytics.setAnalyticsEnabled(getActivity(), true);
					else {
						// disable after a one-second delay
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Analytics.setAnalyticsEnabled(getActivity(), false);
							}
						}, 1000);
					}
					return true;
				}
			});

			final Preference personalizedAdsPref = findPreference("Personalized_Ads");
			// This is the opposite test to the list-order and stats preferences: this preference
			// is disabled when the bit is set.
			if((FeatureFlags.getInstance().getFlags() & 2) > 0)
				personalizedAdsPref.setEnabled(false);

			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		}

		@Override
		public void onPause() {
			// Unregistering here pairs with the registration in onResume, so changes are logged
			// only while the fragment is resumed.
			prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.action_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Replacing android.R.id.content makes the fragment the activity's whole content view.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home logs an event and finishes the activity; other items return false so that default
		// handling can take them.
		switch (item.getItemId()) {
			case android.R.id.home:
				Analytics.logEventWithString(this, "home_click", "source", "Settings");
				finish();
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start of the screen is reported, so returning to it is counted again.
		Analytics.logCurrentScreen(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.activityStopped(this);
	}

}
