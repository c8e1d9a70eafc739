/*
 * Hosts a full-screen web view that loads the address from the launching intent and keeps each
 * followed link inside itself. onCreate builds the layout in code and then calls loadPage, and the
 * web view client sends each later navigation back through loadPage. The shared
 * BrowserSupport.internalBrowserOpen flag is set true when a page opens, and false when the close
 * button is pressed or no "url" extra exists.
 */
package com.pellazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Shows the page given in the "url" extra in a web view with a close button.
 * Links clicked on the page are loaded in the same web view by the internal web view client.
 */

public class BMAInternalBrowser extends Activity{
	private Context context;
	private BMAInternalBrowser activity = this;
	private WebView webView = null;
	/**
	 * Clears the shared open flag before finishing so that other code sees the browser as closed.
	 */
	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			BrowserSupport.log("Leaving internal browser");
			BrowserSupport.internalBrowserOpen = false;
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
			context = getBaseContext();
			Intent intent = getIntent();
			// Without the extra there is nothing to show, so the activity finishes at once and
			// leaves the flag false.
			if(!intent.hasExtra("url")){
				BrowserSupport.internalBrowserOpen = false;
				finish();
			}else{
				BrowserSupport.internalBrowserOpen = true;
				Bundle extras = intent.getExtras();
				String address = extras.getString("url");
				// Must run before setContentView, or Android throws on the feature request.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				RelativeLayout layout = new RelativeLayout(context);
				layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				webView = new WebView(context);
				webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				webView.setWebViewClient(new InternalWebViewClient());
				webView.getSettings().setJavaScriptEnabled(true);
		        webView.getSettings().setUserAgentString(BrowserSupport.userAgent);
		        webView.getSettings().setBuiltInZoomControls(true);
		        webView.getSettings().setUseWideViewPort(true);
		        webView.setVerticalScrollBarEnabled(false);
		        // An initial scale of 1 percent is clamped by the web view to its minimum, so with
		        // the wide viewport the page starts zoomed fully out.
		        webView.setInitialScale(1);
				layout.addView(webView);
				Button closeButton = new Button(context);
				closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Pins the close button to the top-right corner, drawn over the web view because
				// it is added after it.
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeButton.setLayoutParams(lp);
				closeButton.setOnClickListener(closeListener);
				layout.addView(closeButton);
				setContentView(layout);
				activity.loadPage(address);
			}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through page history while there is any; once none is left, default handling
	    // runs, which finishes the activity.
	    boolean retValue= true;
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	    }
	    else{
	    	retValue = super.onKeyDown(keyCode, event);
	    }
	    return retValue;
	}
	private void loadPage(String address){
		webView.loadUrl(address);
		BrowserSupport.log("Loading " + address);
	}
	private class InternalWebViewClient extends WebViewClient {
		@Override
     	public boolean shouldOverrideUrlLoading(WebView view, String url) {
     		// Returning true cancels the web view's own load, so loadPage reloads the link here
     		// and logs it.
     		activity.loadPage(url);
     		return true;
     	}
	}
}
