/*
 * Wraps a mutable int in an object so several places can share and change it.
 */
package it.android.demi.elettronica.utils;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
