/*
 * Shows a fixed datasheet search page in a JavaScript-enabled WebView and asks for confirmation
 * before leaving when Back is pressed.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import it.android.demi.elettronica.R;

public class Activity_Ricerca extends Activity
{
	 private WebView webView;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.risorse_viewer);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://search.datasheetcatalog.net/key/pic18f2550");
     }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back is consumed by returning true and only opens a non-cancelable dialog: leaving
	        // is handled by SearchExitListener, and "no" just closes the dialog. Every other key
	        // gets the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        	alertbox.setMessage(R.string.exit_question)
	        		// Set the Yes button
	        		.setCancelable(false).setPositiveButton(R.string.yes,
	        						new SearchExitListener(this))
	        		.setNegativeButton(R.string.no, null)
	        		.show();
	        } else {
	        	return super.onKeyDown(keyCode, event);
	        }
	        return true;
	 }
}
