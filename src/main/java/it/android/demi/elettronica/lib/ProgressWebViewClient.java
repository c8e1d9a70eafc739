/*
 * A WebViewClient that sets the supplied progress bar to GONE whenever a page finishes loading;
 * this client never makes it visible again.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Hides the page's progress bar once the page has loaded.
 */
public class ProgressWebViewClient extends WebViewClient {
	private final ProgressBar progressBar;

	public ProgressWebViewClient(Activity activity, ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// GONE also frees the space the bar took in the layout.
		progressBar.setVisibility(View.GONE);
	}
}
