/*
 * A dialog click listener that finishes the given activity; it ignores which button was pressed,
 * so the button it is attached to alone decides when it closes.
 */
package it.android.demi.elettronica.lib;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Yes" of the exit question: closes the search screen.
 */
public class SearchExitListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public SearchExitListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
