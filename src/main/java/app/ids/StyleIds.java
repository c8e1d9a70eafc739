/*
 * Holder of one integer constant that cannot be instantiated.
 */
package app.ids;

public final class StyleIds {
    public static final int styleId = 2131951908;

    private StyleIds() {
    }
}
