package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import f0.n_2;

import q.d_2;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkCallingPermission(String str) {
        return this.context.checkCallingOrSelfPermission(str);
    }

    public int checkPackagePermission(String str, String str2) {
        return this.context.getPackageManager().checkPermission(str, str2);
    }

    public ApplicationInfo getAppInfo(String str, int i) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(str, i);
    }

    public CharSequence getAppLabel(String str) throws PackageManager.NameNotFoundException {
        Context context = this.context;
        // For a package that is not installed, this throws NameNotFoundException instead of
        // returning null.
        return context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(str, 0));
    }

    public d_2 getAppLabelIcon(String str) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(str, 0);
        return d_2.a(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    public PackageInfo getPackageInfo2(String str, int i) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(str, i);
    }

    /**
     * A same-process caller is judged by this app's own state. Other callers are looked up by
     * their calling uid, and only when n_2.i() returns true; otherwise the answer is false.
     */
    public boolean isCallerInstantApp() {
        if (Binder.getCallingUid() == Process.myUid()) {
            return ProcessHelper.isInstantApp(this.context);
        }
        if (!n_2.i()) {
            return false;
        }
        String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // A uid with no resolvable name counts as not an instant app.
        if (nameForUid != null) {
            return this.context.getPackageManager().isInstantApp(nameForUid);
        }
        return false;
    }

    /**
     * True only if package str belongs to uid i.
     */
    public final boolean isPackageOfUid(int i, String str) {
        if (n_2.d()) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
                if (appOpsManager == null) {
                    // A missing service is not caught here: this exception escapes the method
                    // instead of returning false.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                // A package that does not match the uid throws SecurityException, which is
                // reported as false.
                appOpsManager.checkPackage(i, str);
                return true;
            } catch (SecurityException unused) {
                return false;
            }
        }
        String[] packagesForUid2 = this.context.getPackageManager().getPackagesForUid(i);
        // A null package name, or a uid with no packages, yields false.
        if (str == null || packagesForUid2 == null) {
            return false;
        }
        // Exact, case-sensitive match against each package that shares the uid.
        for (String str2 : packagesForUid2) {
            if (str.equals(str2)) {
                return true;
            }
        }
        return false;
    }
}
