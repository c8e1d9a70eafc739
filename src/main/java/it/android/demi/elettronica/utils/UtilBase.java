/*
 * Declares an abstract class with no members.
 */
package it.android.demi.elettronica.utils;

public abstract class UtilBase {
}
