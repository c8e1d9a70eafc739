/*
 * Shows one page, normally an asset URL sent by the list screens, in a WebView set up from the
 * default preferences. The URL comes from an extra keyed by the package name plus ".url_risorsa",
 * the same key the senders build.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;

import it.android.demi.elettronica.R;

public class Risorse_view extends Activity
{
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.risorse_viewer);
		
		ProgressBar pbar = (ProgressBar) findViewById(R.id.progress_bar);
		Intent i = getIntent();
		String pkg = getPackageName();
		String url_risorsa = i.getStringExtra(pkg + ".url_risorsa");

		//WebViewDatabase might be null
		if(WebViewDatabase.getInstance(this) != null)
		{
			webView = (WebView) findViewById(R.id.webview);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Zoom controls default to on, and keeping the screen on defaults to off.
			boolean enableZoom = settings.getBoolean("Zoom_Enabled", true);
			boolean stayOn = settings.getBoolean("keepScreenOn", false);
	    	
			if(enableZoom)
				webView.getSettings().setBuiltInZoomControls(true);
			
			// The flag is cleared explicitly, so turning the setting off also takes effect.
			if(stayOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// ProgressWebViewClient receives the progress bar; when the database check fails
			// nothing is loaded and the view stays empty.
			webView.setWebViewClient(new ProgressWebViewClient(this, pbar));
			webView.loadUrl(url_risorsa);
		}
	}
}
