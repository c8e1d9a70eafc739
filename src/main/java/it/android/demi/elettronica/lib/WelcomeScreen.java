/*
 * Fills the welcome layout with a title, version, a composed message and three buttons, and hands
 * the raw EULA resource to a loader for a view that starts hidden. The message text and the third
 * button's label depend on whether the package name ends in ".pro" or the license manager reports
 * a non-free version. The EULA title and the expand icon share one toggle listener, so both act on
 * the same toggle. Dialog id 5 builds the changelog dialog.
 */
package it.android.demi.elettronica.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.android.demi.elettronica.util.LicenseManager;
import it.android.demi.elettronica.util.VersionInfo;

import java.util.Locale;

public class WelcomeScreen extends com.google.android.a.a.a.n {

	TextView eulaText;
	TextView message;
	/**
	 * Both flags start false and nothing in this class changes them.
	 */
	boolean eulaAccepted = false;
	ImageView eulaExpand;
	boolean eulaExpanded = false;
	/**
	 * One instance, attached to both the EULA title and the expand icon.
	 */
	View.OnClickListener toggleListener = new EulaToggleListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_dialog);

		String packageName = getPackageName();

		String msg;
		String about_thanks = getString(R.string.about_thanks);

		msg = String.format(getString(R.string.welcome), getString(R.string.app_name));
		msg += "\n";

		String about_donate;
		String title_rate;

		// A ".pro" package or a non-free license gets the plain rate label and no donate text;
		// otherwise the button shows the purchase label and the donate text is added.
		if (packageName.endsWith(".pro") || !LicenseManager.getInstance().isFreeVersion()) {
			title_rate = getString(R.string.rate);
			about_donate = "";
		} else {
			about_donate = getString(R.string.about_donate);
			title_rate = getString(R.string.errore_lic_buy);
		}

		String language = Locale.getDefault().getLanguage();
		// Only language codes containing "en" skip the translation note.
		if (!language.contains("en")) {
			// Se in inglese non mostra messaggio traduzioni
			msg += getString(R.string.about_trad);
		}

		TextView eulaTitle = (TextView) findViewById(R.id.eula_title);
		eulaTitle.setOnClickListener(toggleListener);

		eulaText = (TextView) findViewById(R.id.eula_text);
		// Starts hidden; LinkMovementMethod makes links in the text clickable.
		eulaText.setVisibility(View.GONE);
		eulaText.setMovementMethod(LinkMovementMethod.getInstance());
		// The raw EULA stream is handed to EulaLoader along with this instance.
		new EulaLoader(this).execute(getResources().openRawResource(R.raw.eula));

		TextView title = (TextView) findViewById(R.id.title);

		if (packageName.endsWith(".pro")) {
			title.setText(getString(R.string.app_name) + " " + getString(R.string.app_donate));
		} else {
			title.setText(getString(R.string.app_name));
		}

		TextView version = (TextView) findViewById(R.id.versione);
		version.setText(getString(R.string.versione) + ": " + VersionInfo.getVersionName(this));

		message = (TextView) findViewById(R.id.message);
		// The final message order is welcome, optional translation note, thanks, donate text
		// (empty for paid builds), then the EULA note.
		msg += about_thanks;

		msg += about_donate;

		msg += getString(R.string.about_eula);
		message.setText(msg);

		Button ok = (Button) findViewById(R.id.button1);
		ok.setText(R.string.ok);
		ok.setOnClickListener(new OkClickListener(this));

		Button changelog = (Button) findViewById(R.id.button2);
		changelog.setText(R.string.novità);
		changelog.setOnClickListener(new ChangelogClickListener(this));

		Button evaluate = (Button) findViewById(R.id.button3);
		evaluate.setText(title_rate);
		evaluate.setOnClickListener(new RateClickListener(this, packageName));
		// Hidden when no store is available, whichever label it got.
		if (!LicenseManager.getInstance().isStoreAvailable()) {
			evaluate.setVisibility(View.GONE);
		}

		eulaExpand = (ImageView) findViewById(R.id.eula_expande);
		eulaExpand.setOnClickListener(toggleListener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dl = null;
		switch (id) {
		case 5:
			// A null positive-button listener means OK just dismisses the dialog.
			dl = new AlertDialog.Builder(this).setTitle(R.string.novità).setMessage(getString(R.string.last_changelog) + getString(R.string.change_log_full)).setPositiveButton(R.string.ok, null).create();
			break;

		default:
			break;
		}
		// Any id other than 5 returns null.
		return dl;
	}

}
