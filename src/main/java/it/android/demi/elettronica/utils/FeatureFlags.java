/*
 * Holds an integer of feature bits in a lazily created singleton and answers store-related
 * questions from them. While a debugger is attached the flags read as 0, so every bit test sees a
 * clear bit.
 */
package it.android.demi.elettronica.utils;

import android.os.Debug;

public class FeatureFlags {

    private static FeatureFlags instance;
    private int _flags = 0;

    protected FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public int getFlags() {
        // With a debugger attached, all flags read as clear whatever setFlags stored.
        if (Debug.isDebuggerConnected()) {
            return 0;
        }

        return _flags;
    }

    public void setFlags(int flags) {
        _flags = flags;
    }

    public boolean isAllowed() {
        return true;
    }

    /**
     * False when bit 0x10 is set, otherwise true only when bit 0x20 is clear; for example, flags
     * 0x20 give false here but true from allowsStandardStore.
     */
    public boolean usesPlayStore() {
        if ((FeatureFlags.getInstance().getFlags() & 0x10) > 0) {
            return false;
        }

        return (FeatureFlags.getInstance().getFlags() & 0x20) <= 0;
    }

    public boolean allowsStandardStore() {
        return (FeatureFlags.getInstance().getFlags() & 0x10) <= 0;
    }

}
