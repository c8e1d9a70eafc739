package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Web view that opens a fixed datasheet search page with JavaScript enabled.
 */
public class Activity_Ricerca extends Activity
{
	 private WebView webView;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.web_view);
        webView = (WebView) findViewById(IdRes.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://search.datasheetcatalog.net/key/pic18f2550");
     }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back never leaves directly. It asks for confirmation, lets the Yes listener decide,
	        // and consumes the event by returning true. Other keys get the default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        	alertbox.setMessage(StringRes.exit_confirm)
	        		// Set the Yes button
	        		.setCancelable(false).setPositiveButton(StringRes.yes,
	        						new SearchExitListener(this))
	        		.setNegativeButton(StringRes.no, null)
	        		.show();
	        } else {
	        	return super.onKeyDown(keyCode, event);
	        }
	        return true;
	 }
}
