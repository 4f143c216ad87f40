/*
 * Checks whether a package named by a fixed string is installed, enabled and signed with an
 * accepted certificate. Each signature is hashed with HashUtil and compared with a fixed expected
 * value; a second expected value is accepted only when Build.TAGS contains certain markers.
 * getVersionCode returns versionCode when all checks pass and 0 otherwise, while
 * isInstalledAndSigned returns the outcome as a boolean.
 */
package app.ipc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import strings.StringDecoder;

public final class SignatureVerifier {
    private static final PrefixedLogger logger = new PrefixedLogger(StringDecoder.decode(4793));

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo;

        try {
            // GET_SIGNATURES fills PackageInfo.signatures. A missing package returns 0, the same
            // result as a disabled or unaccepted one.
            packageInfo = context.getPackageManager().getPackageInfo(StringDecoder.decode(4794), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        boolean enabled;
        // A null applicationInfo counts as disabled, so its signatures are never checked.
        if (applicationInfo != null && applicationInfo.enabled) {
            enabled = true;
        } else {
            enabled = false;
        }

        if (enabled) {
            Signature[] signatures = packageInfo.signatures;
            if (isTrustedSignature(signatures)) {
                return packageInfo.versionCode;
            }
        }

        return 0;
    }

    public static boolean isInstalledAndSigned(Context context) {
        String packageName = StringDecoder.decode(4795);

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // A disabled package fails without the second lookup. The signature lookup can still throw
        // if the package disappears between the two calls, which returns false.
        if (!applicationInfo.enabled) {
            return false;
        } else {
            Signature[] signatures;
            try {
                signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

            return isTrustedSignature(signatures);
        }
    }

    /**
     * Returns true as soon as any one signature matches. A null or empty array logs a warning and
     * returns false.
     */
    private static boolean isTrustedSignature(Signature[] signatures) {
        if (signatures != null && signatures.length != 0) {
            int signatureCount = signatures.length;

            for (int i = 0; i < signatureCount; ++i) {
                Signature signature = signatures[i];
                // The comparison works on the Base64 digest of the certificate bytes, not on the
                // Signature objects.
                String signatureHash = HashUtil.hashBase64(signature.toByteArray());

                if (StringDecoder.decode(4796).equals(signatureHash)) {
                    return true;
                }

                // A second signature is only accepted on builds with the matching tags.
                String tags = Build.TAGS;
                if ((tags.contains(StringDecoder.decode(4797)) || tags.contains(StringDecoder.decode(4798)))
                        && StringDecoder.decode(4799).equals(signatureHash)) {
                    return true;
                }
            }

            return false;
        } else {
            logger.warn(StringDecoder.decode(4800), new Object[0]);
            return false;
        }
    }
}
