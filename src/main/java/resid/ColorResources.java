/*
 * Integer color resource identifiers as constants; the class cannot be instantiated.
 */
package resid;

public final class ColorResources {
    
    public static final int primaryColor =
            2131099678;
    public static final int accentColor =
            2131099679;
    
    private ColorResources() {}
}
