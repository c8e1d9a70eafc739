/*
 * Empty hook that wrap calls before building the locale list.
 */
package it.android.demi.elettronica.activity;

public abstract class PlatformHelper {
	public static void warmUp()
	{
	}
}
