/*
 * Holder of four integer constants referenced by name; the private constructor keeps it from being
 * instantiated.
 */
package app.ids;

public final class ColorIds {
    public static final int colorIdFirst = 2131099707;
    public static final int colorIdSecond = 2131099708;
    public static final int colorIdThird = 2131099709;
    public static final int colorIdFourth = 2131099710;

    private ColorIds() {
    }
}
