/*
 * Checks copied split files against the running app. verifySignatures compares each file's signer
 * certificates with the app's own, verifyVersions compares a version read from each file with the
 * installed version code, and verifyFilesExist checks that a storage file exists for each intent's
 * split name. The first two share a lazily cached PackageInfo fetched with signatures, and
 * verifyVersions reuses one ManifestVersionReader for every file. Each returns false at the first
 * mismatch and true otherwise, including for an empty input.
 */
package apk.signature.verify;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.google.android.play.core.splitcompat.a;
import com.google.android.play.core.splitcompat.c_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import strings.StringTable;

public final class SplitCompatVerifier {
    private PackageInfo packageInfo;
    private final Context context;
    private final ManifestVersionReader manifestReader;
    private final c_2 storage;

    public SplitCompatVerifier(Context context, c_2 storage, SplitUtils splitUtils, byte[] bytes) {
        this.storage = storage;
        this.context = context;
        this.manifestReader = new ManifestVersionReader(new a(storage));
    }

    private final PackageInfo getPackageInfo() {
        if (this.packageInfo == null) {
            try {
                // A successful lookup is cached; after NameNotFoundException this returns null and
                // the lookup is retried on the next call.
                this.packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return this.packageInfo;
    }

    /**
     * Decodes a package signature's bytes as a certificate of type 8179. A CertificateException is
     * logged and yields null, which verifySignatures drops.
     */
    private static X509Certificate toCertificate(Signature signature) {
        try {
            return (X509Certificate) CertificateFactory.getInstance(StringTable.get(8179)).generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
        } catch (CertificateException e) {
            Log.e(StringTable.get(8180), StringTable.get(8181), e);
            return null;
        }
    }

    public final boolean verifySignatures(File[] splitFiles) {
        String messageSuffix = StringTable.get(8182);
        String messagePrefix = StringTable.get(8183);
        PackageInfo packageInfo = this.getPackageInfo();
        // Stays null when PackageInfo or its signatures are missing. Either null or an empty list,
        // after parse failures are dropped, makes verification fail before any file is read.
        List<X509Certificate> appCerts = null;
        if (packageInfo != null && packageInfo.signatures != null) {
            appCerts = new ArrayList<>();
            for (Signature signature : packageInfo.signatures) {
                X509Certificate certificate = toCertificate(signature);
                if (certificate != null) {
                    appCerts.add(certificate);
                }
            }
        }
        String tag = StringTable.get(8184);
        if (appCerts == null || appCerts.isEmpty()) {
            Log.e(tag, StringTable.get(8189));
            return false;
        }
        int length = splitFiles.length;
        // Files are checked from the last index down to 0, and the first failure returns false,
        // leaving the rest unchecked.
        while (--length >= 0) {
            File file = splitFiles[length];
            try {
                String filePath = file.getAbsolutePath();
                X509Certificate[][] signerCertificates;
                try {
                    signerCertificates = ApkSignatureVerifier.getSignerCertificates(filePath);
                } catch (Exception e) {
                    Log.e(tag, messagePrefix + filePath + messageSuffix, e);
                    Log.e(tag, StringTable.get(8187));
                    return false;
                }
                // A split with no signer chains, or whose first chain is empty, counts as
                // unsigned.
                if (signerCertificates == null || signerCertificates.length == 0 || signerCertificates[0].length == 0) {
                    Log.e(tag, messagePrefix + filePath + messageSuffix);
                    Log.e(tag, StringTable.get(8187));
                    return false;
                }
                if (!appCerts.isEmpty()) {
                    // every app certificate must head one of the split's signer chains
                    appCertLoop:
                    for (X509Certificate certificate : appCerts) {
                        // Only the head certificate of each chain is compared. With app
                        // certificates {A, B}, split chains [[A, X], [C]] fail on B, while [[B],
                        // [A, X]] pass.
                        for (X509Certificate[] chain : signerCertificates) {
                            if (chain[0].equals(certificate)) {
                                continue appCertLoop;
                            }
                        }
                        Log.i(tag, StringTable.get(8186));
                        Log.e(tag, StringTable.get(8187));
                        return false;
                    }
                } else {
                    Log.e(tag, StringTable.get(8185));
                    Log.e(tag, StringTable.get(8187));
                    return false;
                }
            } catch (Exception e) {
                // Any other exception raised while checking this file also fails the whole
                // verification.
                Log.e(tag, StringTable.get(8188), e);
                return false;
            }
        }
        return true;
    }

    public final boolean verifyVersions(File[] installations) throws IOException, XmlPullParserException {
        PackageInfo packageInfo = getPackageInfo();
        // From API 28, getLongVersionCode packs versionCodeMajor into the upper 32 bits and
        // versionCode into the lower, the same packing readVersionCode produces. Older releases
        // only have the int versionCode.
        long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        AssetManager assetManager = ReflectionUtils.createInstance(AssetManager.class);
        int length = installations.length;
        while (--length >= 0) {
            // Each open replaces the reader's parser, so open and readVersionCode must stay paired
            // for each file.
            this.manifestReader.open(assetManager, installations[length]);
            if (versionCode != this.manifestReader.readVersionCode()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty list returns true. The split name comes from the 8190 extra of each intent and is
     * passed unchanged to storage.c.
     */
    public final boolean verifyFilesExist(List<Intent> intents) throws IOException {
        for (Intent intent : intents) {
            String splitName = intent.getStringExtra(StringTable.get(8190));
            if (!this.storage.c(splitName).exists()) {
                return false;
            }
        }
        return true;
    }
}
