/*
 * Checks the app's signing certificate and other listed installed packages, reduces the outcome to
 * one long code and caches it in a static field. Each entry point computes that code when the
 * cache is 0 or force is true, then compares it with the CRC32 of the first marker byte array.
 * isValid reports the comparison, killIfInvalid ends the process on a mismatch, and
 * showInvalidDialog shows a blocking message naming a decoded entry or falls back to
 * killIfInvalid.
 */
package it.android.demi.elettronica.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.CRC32;

import resid.StringResources;

public class SignatureCheck {
    /**
     * 0 means not yet computed, so the next call to any entry point fills it in.
     */
    private static long expectedChecksum = 0;

    /**
     * Check that the app currently running on the device is not a tampered-with app.
     *
     * @param force - If true, the signature is re-calculated.
     */
    public static boolean isValid(Context context, boolean force) {
        if (expectedChecksum == 0 || force) {
            expectedChecksum = computeSignatureChecksum(context);
        }

        boolean result = (expectedChecksum == computeChecksum());

        return result;
    }

    public static void killIfInvalid(Context context, boolean force) {
        if (expectedChecksum == 0 || force) {
            expectedChecksum = computeSignatureChecksum(context);
        }

        if (expectedChecksum != computeChecksum()) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Returns 0 on a match, 1 after showing the dialog and 2 when the code maps to no entry. In
     * the last case killIfInvalid has already ended the process on a mismatch.
     */
    public static int showInvalidDialog(Context context, boolean force) {
        if (expectedChecksum == 0 || force) {
            expectedChecksum = computeSignatureChecksum(context);
        }

        if (expectedChecksum != computeChecksum()) {
            // Index of the package whose signature did not match
            long offset = expectedChecksum + 821042495;
            // The first loop of computeSignatureChecksum returns i - 821042495, so adding
            // 821042495 recovers i: a cached -821042493 gives 2. Codes from the second loop land
            // outside 0 to 4 and take the else branch.
            if (offset >= 0 && offset < 5) {
                new AlertDialog.Builder(context)
                        .setMessage(String.format(context.getString(StringResources.invalidSignatureMessage),
                                EncodedStrings.decodeString((int) offset), offset))
                        .setCancelable(false)
                        .setPositiveButton(StringResources.closeLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog ends the process, and the dialog cannot be
                                // dismissed any other way.
                                Process.killProcess(Process.myPid());
                            }
                        }).show();
                return 1;
            } else {
                //Invalid package offset, try to call killIfInvalid just in case
                killIfInvalid(context, false);
                return 2;
            }
        } else {
            return 0;
        }
    }

    public static long computeChecksum() {
        // The input is a fixed table row, so the value is the same on every call.
        CRC32 checksum = new CRC32();
        checksum.update(ResultMarkers.getMarker(0));

        return checksum.getValue();
    }


    /**
     * Returns an empty string when parsing fails, no certificate is produced or there is no
     * subject. That empty subject then fails the contains check in computeSignatureChecksum.
     */
    private static String getCertSubject(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        X509Certificate cert;
        try {
            cert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(bais);
        } catch (CertificateException e) {
            return "";
        }
        if (cert == null) return "";
        Principal principal = cert.getSubjectDN();
        if (principal == null) return "";

        return principal.getName();
    }

    /**
     * Tests run in order, and the first failure decides the code: debuggable build; certificate
     * subject missing a fixed four-letter substring; SHA-1 of the first signer differing from
     * EXPECTED_CHECKSUM. After those come the two package loops, and then a default code. If a
     * package lookup fails, the process is killed before the return value can be used.
     */
    public static long computeSignatureChecksum(Context context) {
        final String EXPECTED_CHECKSUM = "61E3ED9AA56706AFC3B5CD1D547EBCAB77CC404F";

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature of the package is examined.
            byte[] signer = packageInfo.signatures[0].toByteArray();
            String sigSha1 = DigestUtil.sha1Hex(signer);
            Log.i("ElectroLib", "RELmode");
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return 16924064L;
            } else if (!getCertSubject(signer).contains(new String(new char[]{'I', 'e', 'r', 'o'}))) {
                return 598248537L;
            }
            computeChecksum();
            if (!EXPECTED_CHECKSUM.equalsIgnoreCase(sigSha1)) {
                return 598248537L;
            } else {
                // Another listed package installed with a different certificate
                for (int i = 0; i < 5; i++) {
                    // Table rows 0 to 4, other than this app itself, that are installed but signed
                    // by a different certificate give i - 821042495, which showInvalidDialog turns
                    // back into i.
                    if (!PackageNameTable.getPackageName(i).equals(context.getPackageName()) && IntentUtil.isPackageInstalled(context, PackageNameTable.getPackageName(i)) && !EXPECTED_CHECKSUM.equalsIgnoreCase(DigestUtil.sha1Hex(context.getPackageManager().getPackageInfo(PackageNameTable.getPackageName(i), PackageManager.GET_SIGNATURES).signatures[0].toByteArray()))) {
                        return (long) i + -821042495;
                    }
                }
                // A listed package signed with this certificate
                for (int i = 5; i < 7; i++) {
                    // Rows 5 and 6 give i - 1276198928 when installed and signed with the expected
                    // certificate.
                    if (IntentUtil.isPackageInstalled(context, PackageNameTable.getPackageName(i)) && EXPECTED_CHECKSUM.equalsIgnoreCase(DigestUtil.sha1Hex(context.getPackageManager().getPackageInfo(PackageNameTable.getPackageName(i), PackageManager.GET_SIGNATURES).signatures[0].toByteArray()))) {
                        return (long) i + -1276198928L;
                    }
                }
                return 1084853572L;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Process.killProcess(Process.myPid());
            return -1854168203L;
        }
    }

    static class EncodedStrings {
        /**
         * Five rows, so decodeString accepts offsets 0 to 4, the range that showInvalidDialog
         * checks.
         */
        private static final byte[][] encodedValues =
                {
                        {61, 85, 50, 99, 104, 74, 87, 89, 48, 70, 71, 82, 103, 56, 109, 99, 106, 108, 87, 98, 68, 108, 69, 85},
                        {61, 61, 81, 90, 122, 70, 109, 89, 104, 82, 88, 89, 69, 66, 121, 98, 121, 78, 87, 97, 116, 82, 86, 81},
                        {61, 61, 103, 99, 108, 116, 87, 90, 108, 78, 72, 100, 121, 70, 71, 85},
                        {107, 108, 50, 98, 121, 82, 48, 98, 121, 82, 51, 89, 108, 120, 87, 82},
                        {61, 61, 119, 98, 121, 66, 70, 73, 107, 108, 50, 98, 121, 82, 48, 98, 121, 82, 51, 89, 108, 120, 87, 82}
                };

        protected static String decodeString(int offset) {
            // Turns the row into a string, reverses it and passes it to ByteUtils.decode with flag
            // 0.
            return new String(ByteUtils.decode(new StringBuilder(new String(encodedValues[offset])).reverse().toString(), 0));
        }
    }

    static class ResultMarkers {
        private static final byte[][] markers = {{67, 69, 82, 84, 95, 79, 75}, {67, 69, 82, 84, 95, 75, 79}, {67, 69, 82, 84, 95, 68, 69, 66, 85, 71, 95, 79, 75}};

        static byte[] getMarker(int offset) {
            // Returns the stored array itself, not a copy.
            return markers[offset];
        }
    }

    static class PackageNameTable {
        /**
         * Seven rows: indexes 0 to 4 feed the first loop of computeSignatureChecksum and indexes 5
         * and 6 the second.
         */
        private static final byte[][] packageNames =
                {
                        {105, 116, 46, 97, 110, 100, 114, 111, 105, 100, 46, 100, 101, 109, 105, 46, 101, 108, 101, 116, 116, 114, 111, 110, 105, 99, 97, 46, 100, 98, 46, 112, 105, 99},
                        {105, 116, 46, 100, 101, 109, 105, 46, 101, 108, 101, 116, 116, 114, 111, 110, 105, 99, 97, 46, 100, 98, 46, 97, 118, 114},
                        {105, 116, 46, 100, 101, 109, 105, 46, 101, 108, 101, 99, 116, 114, 111, 100, 114, 111, 105, 100, 46, 111, 99, 116, 111, 112, 97, 114, 116},
                        {105, 116, 46, 97, 110, 100, 114, 111, 105, 100, 46, 100, 101, 109, 105, 46, 101, 108, 101, 116, 116, 114, 111, 110, 105, 99, 97},
                        {105, 116, 46, 97, 110, 100, 114, 111, 105, 100, 46, 100, 101, 109, 105, 46, 101, 108, 101, 116, 116, 114, 111, 110, 105, 99, 97, 46, 112, 114, 111},
                        {99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 112, 97, 99, 107, 97, 103, 101, 105, 110, 115, 116, 97, 108, 108, 101, 114},
                        {99, 111, 109, 46, 97, 110, 100, 114, 111, 105, 100, 46, 115, 101, 116, 116, 105, 110, 103, 115}
                };

        protected static String getPackageName(int offset) {
            return new String(packageNames[offset]);
        }
    }
}
