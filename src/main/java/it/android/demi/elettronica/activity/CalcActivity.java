/*
 * Base for calculator screens: a subclass fills inputs in initInputs with PrefBinding entries,
 * each pairing a key, a widget or holder, and a default value. loadPreferences, savePreferences
 * and buildQueryString each walk that list with the same type dispatch. loadPreferences fills the
 * views through BundlePrefs from the intent extras and the "Calc_Setting" preferences, and onStop
 * writes the values back. The share action turns the same values into a query string on a
 * per-class URL. The class also adds formula and share menu items, forwards lifecycle calls to an
 * optional AdManager, and keeps whether ads were on across recreation through "showAds".
 */
package it.android.demi.elettronica.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import it.android.demi.elettronica.R;
import it.android.demi.elettronica.dialog.FeatureDialogs;
import it.android.demi.elettronica.lib.ValueField;
import it.android.demi.elettronica.utils.AdManager;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.BooleanHolder;
import it.android.demi.elettronica.utils.BundlePrefs;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntHolder;
import it.android.demi.elettronica.utils.IntentUtil;
import it.android.demi.elettronica.utils.ShareHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CalcActivity extends LocalizedActivity {
	/**
	 * Raw list of PrefBinding entries; null until a subclass assigns it, and savePreferences
	 * throws while it is still null.
	 */
	protected List inputs;
	/**
	 * Asset path of this screen's formula page, set in onCreate from the simple class name; for
	 * example, a class named OhmCalc gives formule/OhmCalc.html.
	 */
	private String resourcePath;

	/**
	 * Non-null only when ads are set up. Its presence also keeps the formula page closed and is
	 * saved as showAds.
	 */
	protected AdManager adHelper = null;

	/**
	 * Takes the path segment from the end of the concrete class's package: a name ending in calc
	 * gives calc/, conv gives conv/, and anything else gives none. It then appends the simple
	 * class name and the query string.
	 */
	private String buildShareUrl()
	{
		String packageName = getClass().getPackage().getName();

		String urlSub = "";
		if(packageName.endsWith("calc"))
			urlSub = "calc/";
		else if (packageName.endsWith("conv"))
			urlSub = "conv/";

		return "https://calc-docs.example/app/" + urlSub + getClass().getSimpleName() + "?" + buildQueryString();
	}

	/**
	 * Reports a binding whose view type no dispatch branch handles, both as an analytics event
	 * named error_ plus the message and in the log.
	 */
	private void logError(PrefBinding binding, String message) {
		Bundle b = new Bundle();
		b.putString("source", getClass().getName());
		b.putString("calc_preference", binding.view.getClass().getName());

		Analytics.logEventWithBundle(this, "error_" + message, b);

		Log.e("Electrodoc", message + getClass().getName() + " " + binding.view.getClass().getName());
	}

	/**
	 * Must assign inputs. loadPreferences calls it first, so the bindings are rebuilt on every
	 * load.
	 */
	protected abstract void initInputs();

	/**
	 * view is a widget, a holder or a String. defaultValue must have the type its branch casts to
	 * (Float, Integer, Boolean or String), or loading throws ClassCastException.
	 */
	public static class PrefBinding {
		Object view;
		Object defaultValue;
		String key;

		public PrefBinding(String key, Object view, Object defaultValue)
		{
			this.view = view;
			this.defaultValue = defaultValue;
			this.key = key;
		}
	}

	/**
	 * Recupera i dati relativi a {@link #inputs}
	 * in {@link #getIntent()}, {@link android.content.SharedPreferences} e ripristina
	 * lo stato della vista.
	 */
	protected void loadPreferences() {
		initInputs();

		// One file shared by every CalcActivity subclass, so two screens using the same key read
		// and overwrite the same value.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Calc_Setting", MODE_PRIVATE);
		// Null when the activity was started without extras; it is passed to BundlePrefs as it is.
		Bundle intent = getIntent().getExtras();

		Iterator lista = inputs.iterator();

		while (lista.hasNext()) {
			PrefBinding pref = (PrefBinding) lista.next();
			Object view = pref.view;

			if (view instanceof ValueField) {
				((ValueField)view).setValue(BundlePrefs.readFloat(intent, prefs, pref.key, (Float) pref.defaultValue));
			} else if (view instanceof IntHolder) {
				((IntHolder)view).value = BundlePrefs.readInt(intent, prefs, pref.key, (Integer) pref.defaultValue);
			} else if (view instanceof BooleanHolder) {
				((BooleanHolder)view).value = BundlePrefs.readBoolean(intent, prefs, pref.key, (Boolean) pref.defaultValue);
			} else if (view instanceof String) {
				// Strings are immutable, so the binding's view itself is replaced with the value
				// read.
				pref.view = BundlePrefs.readString(intent, prefs, pref.key, (String) pref.defaultValue);
			} else if (view instanceof CheckBox) {
				((CheckBox) view).setChecked(BundlePrefs.readBoolean(intent, prefs, pref.key, (Boolean) pref.defaultValue));
			} else if (view instanceof Spinner) {
				((Spinner) view).setSelection(BundlePrefs.readInt(intent, prefs, pref.key, (Integer) pref.defaultValue));
			} else if (view instanceof EditText) {
				((EditText) view).setText(BundlePrefs.readString(intent, prefs, pref.key, (String) pref.defaultValue));
			} else
				logError(pref, "LeggiPreferenze@");
		}
	}

	/**
	 * Salva in {@link android.content.SharedPreferences} i valori relativi ai {@link #inputs}.
	 */
	protected void savePreferences() {
		// inputs must already be set, normally by loadPreferences; onStop calls this on every
		// stop.
		if (this.inputs == null)
			throw new IllegalArgumentException();

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Calc_Setting", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		for (Iterator it2 = this.inputs.iterator(); it2.hasNext();) {
			PrefBinding it = (PrefBinding) it2.next();
			Object elem = it.view;

			if (elem instanceof ValueField) {
				// The double is narrowed to float, so digits beyond float precision are lost on
				// the next load.
				edit.putFloat(it.key, (float) ((ValueField) elem).getValue());
			} else if (elem instanceof IntHolder) {
				edit.putInt(it.key, ((IntHolder)elem).value);
			} else if (elem instanceof BooleanHolder) {
				edit.putBoolean(it.key, ((BooleanHolder)elem).value);
			} else if (elem instanceof String) {
				edit.putString(it.key, (String)elem);
			} else if (elem instanceof CheckBox)
				edit.putBoolean(it.key, ((CheckBox)elem).isChecked());
			else if (elem instanceof Spinner)
				edit.putInt(it.key, ((Spinner)elem).getSelectedItemPosition());
			else if (elem instanceof EditText)
				edit.putString(it.key, ((EditText)elem).getText().toString());
			else
				logError(it, "SalvaPreferenze@");
		}
		// apply commits to memory at once and writes the file in the background.
		edit.apply();
	}

	/**
	 * Keeps the upper 16 bits of reqBase and adds reqOffset; for example, 0x00030005 and 2 give
	 * 0x00030002. startActivityForResult below keeps only the lower 16 bits.
	 */
	protected int mergeRequestCode(int reqBase, int reqOffset) {
		return (reqBase & 0xffff0000) + reqOffset;
	}

	/**
	 * Returns true when ads are or already were set up and false when they are skipped. An
	 * existing adHelper returns early, so repeated calls create only one manager.
	 */
	protected boolean initAds(Bundle savedInstanceState) {
		if(adHelper != null)
			return true;

		// && binds tighter than ||, so ads are skipped either for a licensed pro package with flag
		// bit 2 set, or when the saved state recorded that ads were off.
		if(this.getPackageName().endsWith(".pro") && MainActivity.proLicensed &&
				(FeatureFlags.getInstance().getFlags() & 2) > 0
				|| (savedInstanceState != null && savedInstanceState.getBoolean("showAds") == false))
			return false;

		adHelper = new AdManager(this, R.id.calc_ad_layout, 1);
		return true;
	}

	/**
	 * Produces "key1=v1&key2=v2" with values appended as they are, text fields URL-encoded. inputs
	 * must hold at least one entry, or substring(0, -1) throws.
	 */
	protected String buildQueryString() {
		String Out = "";
		for(Iterator i = inputs.iterator();i.hasNext();) {
			PrefBinding it = (PrefBinding)i.next();
			Out += it.key + "=";

			// Floats come out in Double.toString form, such as 4.7 or 1.0E-6, without encoding.
			if(it.view instanceof ValueField)
				Out += Double.toString(((ValueField)it.view).getValue());
			else if(it.view instanceof IntHolder)
				Out += Integer.toString(((IntHolder)it.view).value);
			else if(it.view instanceof BooleanHolder)
				Out += Boolean.toString(((BooleanHolder)it.view).value);
			else if(it.view instanceof String)
				Out += it.view;
			else if(it.view instanceof CheckBox)
				Out += Boolean.toString(((CheckBox)it.view).isChecked());
			else if(it.view instanceof Spinner)
				Out += Integer.toString(((Spinner)it.view).getSelectedItemPosition());
			else if(it.view instanceof EditText)
				Out += Uri.encode(((EditText)it.view).getText().toString());
			else
				logError(it, "serializzaPreferenze@");
			// Added even after an unknown type is logged, so that key is sent with an empty value.
			Out += "&";
		}
		return Out.substring(0, Out.length() - 1);
	}

	protected void showSnackbar(String message)
	{
		Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		resourcePath = "formule/" + getClass().getSimpleName() + ".html";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The formula item appears only when the asset at resourcePath exists.
		if(IntentUtil.assetExists(this, resourcePath))
			menu.add(Menu.NONE, R.id.action_formule,Menu.NONE,
					R.string.calc_formule).setIcon(R.drawable.ic_formulas_action)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Share is offered only when Play services report SUCCESS.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
			menu.add(Menu.NONE, R.id.action_share, Menu.NONE,
					R.string.action_share).setIcon(R.drawable.ic_share_action)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public void onDestroy() {
		if(adHelper != null)
			adHelper.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			Analytics.logEventWithString(this, "home_click", "source", getClass().getSimpleName());
			finish();
			return true;
		} else if(item.getItemId() == R.id.action_formule) {
			Analytics.logEventWithString(this, "formulas_click", "source", getClass().getSimpleName());

			// While ads are active, the formula page is not opened and a feature dialog is shown
			// instead.
			if(adHelper == null) {
				Intent intent = new Intent(this, Risorse_view.class);
				intent.putExtra(getPackageName() + ".url_risorsa", resourcePath);
				intent.putExtra(getPackageName() + ".titolo", getSupportActionBar().getTitle().toString());
				this.startActivity(intent);
			} else
				FeatureDialogs.showFeatureDialog(this, true, "action_formule");

			return true;
		} else if(item.getItemId() == R.id.action_share) {
			Analytics.logEventWithString(this, "share_click", "source", getClass().getSimpleName());

			// Tracking parameters passed to ShareHelper together with the URL.
			Map<String, String> trackerMap = new HashMap<String, String>();
			trackerMap.put("utm_source", "share_calc");
			trackerMap.put("utm_medium", getClass().getSimpleName());

			ShareHelper.shortenAndShare(this, buildShareUrl(), false, trackerMap, getString(R.string.action_share), getString(R.string.action_share_text, getString(R.string.app_name)));

			Analytics.logEventWithString(this, "share", "content_type", getClass().getSimpleName());
		}

		// The share branch also reaches this line, so a share click returns false like unhandled
		// items.
		return false;
	}

	@Override
	public void onPause() {
		if(adHelper != null)
			adHelper.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adHelper != null)
			adHelper.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by initAds after recreation: false here makes initAds return false.
		outState.putBoolean("showAds", adHelper != null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logCurrentScreen(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.activityStopped(this);
		// Saving on every stop keeps the values when the user leaves the screen.
		savePreferences();
	}

	@Override
	public void startActivityForResult(Intent intent, int reqCode) {
		// Drops the upper 16 bits, matching mergeRequestCode; for example, 0x00030002 is sent as
		// 2.
		super.startActivityForResult(intent, reqCode & 0xffff);
	}
}
