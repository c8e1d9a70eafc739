/*
 * Integer drawable resource identifiers held as constants, including the update icon; the class
 * cannot be instantiated.
 */
package resid;

public final class DrawableResources {
    
    public static final int ic_launcher =
            2131230893;
    public static final int ic_notification =
            2131230939;
    public static final int ic_update =
            2131230940;
    
    private DrawableResources() {}
}
