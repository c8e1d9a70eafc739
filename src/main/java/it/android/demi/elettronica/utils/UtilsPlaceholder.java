/*
 * Declares a public class with no fields or methods.
 */
package it.android.demi.elettronica.utils;

public class UtilsPlaceholder {
}
