/*
 * Holder of a single integer constant; the private constructor prevents instances.
 */
package app.ids;

public final class StringIds {
    public static final int appNameId = 2130968744;

    private StringIds() {
    }
}
