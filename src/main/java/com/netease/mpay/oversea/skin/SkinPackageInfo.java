/*
 * Reads the package name and version of an uninstalled skin archive and decides whether that
 * archive may be used as a skin. isCompatibleSkin requires both a version newer than 2.5.0 and a
 * jar signature whose certificate digest appears in SIGNATURE_HASHES.
 */
package com.netease.mpay.oversea.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.tools.crypto.DigestUtil;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SkinPackageInfo {

    String packageName;
    String versionName;
    /**
     * Hex digests of accepted signing certificates. verifySignature compares them without regard
     * to case.
     */
    private static final String[] SIGNATURE_HASHES = new String[]{
            "d88039b97a993573bb6a2eccefbbe205",
            "e54eb91a3c7e3493bf3fa0d739dd56f3",
    };

    /**
     * getPackageArchiveInfo parses the archive at path without installing it. If it returns null
     * or throws, the failure is caught and both fields stay null.
     */
    public SkinPackageInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            packageName = packageInfo.packageName;
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            Logger.log(e);
            packageName = null;
            versionName = null;
        }

        Logger.log("skin version:" + versionName + ", packagename:" + packageName);
    }

    /**
     * True only when AndroidManifest.xml, and with it every other file outside META-INF, is signed by
     * a certificate whose digest matches one of SIGNATURE_HASHES, ignoring case. A missing file or
     * any error gives false.
     */
    private static boolean verifySignature(String path) {
        File pkg = new File(path);
        if (!pkg.exists()) {
            return false;
        }

        try (JarFile jarFile = new JarFile(pkg)) {
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            if (jarEntry != null) {
                byte[] buffer = new byte[2048];

                // each entry has to be read to its end before its certificates are available
                for (JarEntry entry : Collections.list(jarFile.entries())) {
                    try (InputStream is = jarFile.getInputStream(entry)) {
                        while (is.read(buffer, 0, buffer.length) != -1) {
                            // read on
                        }
                    }
                }
                // These are available only now that every entry has been read through. Null means
                // the manifest entry is unsigned.
                Certificate[] certs = jarEntry.getCertificates();
                if (certs == null) {
                    return false;
                }
                // So is any file outside META-INF that the manifest's signers did not sign.
                for (JarEntry entry : Collections.list(jarFile.entries())) {
                    if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")
                            && !Arrays.equals(certs, entry.getCertificates())) {
                        return false;
                    }
                }
                for (Certificate certificate : certs) {
                    byte[] signatureBytes = certificate.getEncoded();
                    if (signatureBytes == null) {
                        continue;
                    }
                    // Each signer's encoded certificate is digested and hex-encoded, and a match
                    // for any one signer is enough.
                    String hash = DigestUtil.toHex(DigestUtil.digest(signatureBytes));
                    Logger.log("signature:" + hash);

                    for (String target : SIGNATURE_HASHES) {
                        if (hash.equalsIgnoreCase(target)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * The version must be strictly newer than 2.5.0: 2.5.1 passes, while 2.5 and 2.5.0 both
     * compare equal and fail.
     */
    public boolean isCompatibleSkin(String path) {
        boolean versionCheck = true;
        try {
            if (compareVersions(getVersionName(), "2.5.0") > 0) {
                versionCheck = true;
            } else {
                versionCheck = false;
            }
        } catch (Exception e) {
            // When the comparison throws, only the exact name 2.6.0 passes. It throws for
            // 2.6.0-beta, whose last part is not a number, and for a null version, which split
            // cannot take.
            if (TextUtils.equals("2.6.0", getVersionName())) {
                versionCheck = true;
            } else {
                versionCheck = false;
            }
        }

        // The signature is checked even when the version has already failed, and both must hold.
        return verifySignature(path) && versionCheck;
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0, so 2.10.0 is
     * newer than 2.9.1. A part that is not a number throws NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Runs to the longer length. For example, 2.5 against 2.5.0 takes three rounds, the last
        // comparing 0 with 0, and returns 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }
}
