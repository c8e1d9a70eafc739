/*
 * Integer style resource identifiers held as constants; the class cannot be instantiated.
 */
package resid;

public final class StyleResources {
    
    public static final int styleDialog =
            2131820544;
    public static final int styleTheme =
            2131820548;
    
    private StyleResources() {}
}
