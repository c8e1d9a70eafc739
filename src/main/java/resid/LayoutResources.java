/*
 * Integer layout resource identifiers held as constants; the class cannot be instantiated.
 */
package resid;

public final class LayoutResources {
    
    public static final int exitDialog =
            2131492946;
    public static final int layoutDialog =
            2131493038;
    
    private LayoutResources() {}
}
