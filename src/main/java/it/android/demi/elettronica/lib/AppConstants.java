/*
 * Holds static, non-final values shared across the app: notification ids, a channel key, the HTTP
 * success status, a timestamp and a request code.
 */
package it.android.demi.elettronica.lib;

import it.android.demi.elettronica.utils.UtilsPlaceholder;

/**
 * Application constants.
 */
public class AppConstants extends UtilsPlaceholder {

	public static int listOrderChanged = 1;
	public static int updateNotificationId = 1;
	/**
	 * The update and plugins notifications use distinct ids, 1 and 2, so posting one does not
	 * replace the other.
	 */
	public static int pluginsNotificationId = 2;
	// chiave canale update
	public static String updateChannelKey = "update_channel";
	public static int httpStatusOk = 200;
	// data-ora rilascio versione
	public static long releaseTimestamp = 1541980800000L;

	public static int shareRequestCode = 4096;
}
