/*
 * Tests skin archives built for real by running aapt, and optionally keytool and jarsigner, in a
 * temporary folder. The first test reads the package name and version from an archive and expects
 * isCompatibleSkin to refuse both an unsigned archive and one signed by a freshly generated key.
 * The second test checks that Resources built by SkinFactory answer ids in the archive's own
 * package from the archive and send other ids to the base Resources.
 */
package com.netease.mpay.oversea.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An aapt-made skin archive with one string; given an alias, signed by a new key (not a skin key). */
    static File archive(File dir, String alias) throws Exception {
        File values = new File(dir, "res/values");
        values.mkdirs();
        Files.writeString(new File(values, "strings.xml").toPath(),
                "<resources><string name=\"netease_mpay_oversea__app_name\">Skin</string></resources>");
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), "<manifest xmlns:android="
                + "\"http://schemas.android.com/apk/res/android\" package=\"com.example.skin\" android:versionName=\"2.6.0\"/>");
        File apk = new File(dir, "skin.apk");
        run(dir, "aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        if (alias != null) {
            // Uses the keytool and jarsigner of the running JVM rather than whatever is on the
            // PATH.
            String bin = System.getProperty("java.home") + "/bin/";
            run(dir, bin + "keytool", "-genkeypair", "-keystore", "ks", "-storepass", "secret", "-alias", alias,
                    "-keyalg", "RSA", "-dname", "CN=" + alias);
            run(dir, bin + "jarsigner", "-keystore", "ks", "-storepass", "secret", apk.getPath(), alias);
        }
        return apk;
    }

    private static void run(File dir, String... command) throws Exception {
        // A missing tool or a non-zero exit fails the test here; inheritIO shows the tool's output
        // in the test log.
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void readsArchiveAndRefusesUnsignedAndForeignSigned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String unsigned = archive(tmp.newFolder(), null).getPath();
        SkinPackageInfo info = new SkinPackageInfo(context, unsigned);
        assertEquals("com.example.skin", info.getPackageName());
        assertEquals("2.6.0", info.getVersionName());
        // An unsigned archive is never compatible, even though it reads fine.
        assertFalse(info.isCompatibleSkin(unsigned));

        String signed = archive(tmp.newFolder(), "foreign").getPath();
        assertFalse(new SkinPackageInfo(context, signed).isCompatibleSkin(signed));
    }

    @Test
    public void appPackageIdsReadSkinAssetsOthersGoToBase() throws Exception {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Fixed answers ("base" and 42) make it visible when a lookup falls through to the base
        // Resources.
        Resources base = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public String getString(int id) {
                return "base";
            }

            @Override
            public int getInteger(int id) {
                return 42;
            }
        };
        String path = archive(tmp.getRoot(), null).getPath();
        Resources skin = SkinFactory.createResources(base, SkinParser.openAssets(path));

        int id = skin.getIdentifier("netease_mpay_oversea__app_name", "string", "com.example.skin");
        // aapt puts app resources in package id 0x7f, the top byte of the id; framework ids such
        // as android.R.string.ok do not use it, so they reach the base.
        assertEquals(0x7f, id >>> 24);
        assertEquals("Skin", skin.getString(id));
        assertEquals("base", skin.getString(android.R.string.ok));
        assertEquals(42, skin.getInteger(android.R.integer.config_shortAnimTime));
    }
}
