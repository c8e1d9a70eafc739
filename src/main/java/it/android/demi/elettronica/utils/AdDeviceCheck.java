/*
 * Tests once per process whether the device has certain packages installed or resolves the ad host
 * to loopback, and caches the combined answer. Package names are kept encoded and passed through
 * decodeString before the installed check.
 */
package it.android.demi.elettronica.utils;

import android.content.Context;

import java.net.InetAddress;

public class AdDeviceCheck {

    // Reverses the input, then decodes it to text
    private static String decodeString(String input) {
        String reversed = new StringBuilder(input).reverse().toString();
        return new String(ByteUtils.decode(reversed, 0));
    }

    public static boolean hasBlockingPackage(Context context) {
        return IntentUtil.isPackageInstalled(context, decodeString("QehdXYkFmLnJ3b"));
    }

    public static boolean hasMonitorPackage(Context context) {
        return IntentUtil.isPackageInstalled(context, decodeString("QZlJnZkFmLkl2byRmbh5ibhNmbpR3ZpJmLt92Y"));
    }

    /**
     * Static cache: after the first isTestDevice call the same answer is returned even if packages
     * or network change, so a false found while offline stays cached.
     */
    private static Boolean cachedResult = null;

    public static boolean isTestDevice(Context context) {
        if (cachedResult != null) {
            return cachedResult;
        }
        // Short-circuit order: the DNS lookup runs only when no package check is true.
        cachedResult = hasMonitorPackage(context)
                || hasBlockingPackage(context)
                || hasProxyPackage(context)
                || isAdHostBlocked(context, null);
        return cachedResult;
    }

    public static Boolean isAdHostBlocked(Context context, String host) {
        if (!IntentUtil.isNetworkAvailable(context)) {
            return false;
        }
        try {
            InetAddress address = (host != null && host.length() > 0)
                    ? InetAddress.getByName(host)
                    : InetAddress.getByName("googleads.g.doubleclick.net");
            return address.getHostAddress().equals("127.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean hasProxyPackage(Context context) {
        return IntentUtil.isPackageInstalled(context, decodeString("yVGajRXYwl3ajVHbu8WZklmdu9WbpRmLt92Y"))
                || IntentUtil.isPackageInstalled(context, decodeString("AajRXYwl3ajFGbuMXdwxWZoNmLt92Y"));
    }
}
