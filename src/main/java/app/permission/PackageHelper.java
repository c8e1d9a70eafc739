/*
 * Wraps a Context to answer package and permission questions. Permission checks, application info,
 * labels, icons and package info go straight to the Context or PackageManager, so a
 * NameNotFoundException reaches the caller. Two checks add their own logic: whether the binder
 * caller is an instant app, and whether a package name belongs to a uid. Each of these picks its
 * path by platform version.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the Context's grant result, PERMISSION_GRANTED or PERMISSION_DENIED, and covers both
     * an IPC caller and this process itself.
     */
    public int checkCallingPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * One ApplicationInfo lookup with flags 0 serves both the label, as the first element of the
     * pair, and the icon, as the second.
     */
    public Pair getAppLabelIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * A same-process caller is judged by this app's own state. Other callers are looked up by
     * their calling uid, and only from Android 8 on; before it the answer is false.
     */
    public boolean isCallerInstantApp() {
        // A call from within this process carries the same uid, so the answer is delegated to
        // ProcessHelper with this app's context.
        if (Binder.getCallingUid() == Process.myUid()) {
            return ProcessHelper.isInstantApp(this.context);
        }
        if (!PlatformVersion.isAtLeastO()) {
            return false;
        }
        // getNameForUid gives null for a uid with no package, and that case is answered false.
        String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (nameForUid != null) {
            return this.context.getPackageManager().isInstantApp(nameForUid);
        }
        return false;
    }

    /**
     * True only if the package belongs to the uid.
     */
    public final boolean isPackageOfUid(int uid, String packageName) {
        // From KitKat on, AppOpsManager.checkPackage throws SecurityException when the uid does
        // not own the package, which maps to false. A missing service throws a
        // NullPointerException that is not caught here.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException unused) {
                return false;
            }
        }
        // Older versions scan the uid's package list, and a null name or a uid with no packages
        // gives false. For example, a uid owning only a.b checked against a.c scans one entry,
        // finds no match and returns false.
        String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
        if (packageName == null || packagesForUid == null) {
            return false;
        }
        for (String uidPackage : packagesForUid) {
            if (packageName.equals(uidPackage)) {
                return true;
            }
        }
        return false;
    }
}
