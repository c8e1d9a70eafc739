/*
 * Wraps a mutable boolean in an object so several places can share and change it.
 */
package it.android.demi.elettronica.utils;

public final class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
