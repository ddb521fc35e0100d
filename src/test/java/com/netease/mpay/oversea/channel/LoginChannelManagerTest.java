/*
 * Tests the LoginChannelManager held by GlobalConfig. It covers answers derived from a
 * LoginConfig, the defaults with no config, channel icon loading, per-uid auth data and its reset,
 * the auto-login flag in a Bundle, and storage access. setUp resets GlobalConfig so each test
 * starts with no config loaded. Several tests change a config or style after setConfig and observe
 * the effect, which shows the manager reads the same objects it was given rather than a copy.
 */
package com.netease.mpay.oversea.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;

import com.netease.mpay.oversea.auth.model.AuthStore;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginChannelManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginChannelManager manager;

    @Before
    public void setUp() {
        GlobalConfig.reset();
        manager = GlobalConfig.getChannelConfig();
    }

    /**
     * Every channel from this helper gets a title, a hint of title plus " hint", and the colour
     * "#FF0000".
     */
    private static LoginConfig.ChannelConfig channel(ChannelType type, boolean enabled, String title) {
        LoginConfig.ChannelConfig cc = new LoginConfig.ChannelConfig(type, enabled);
        cc.style = new LoginConfig.ChannelStyle();
        cc.style.title = title;
        cc.style.hint = title + " hint";
        cc.style.color = "#FF0000";
        return cc;
    }

    @Test
    public void channelQueriesAnswerFromTheGameConfig() {
        LoginConfig config = new LoginConfig();
        config.addChannel(channel(ChannelType.GOOGLE, true, "Google"));
        config.addChannel(channel(ChannelType.MORE, true, "More"));
        config.addChannel(channel(ChannelType.FACEBOOK, false, "Facebook"));
        config.addChannel(channel(ChannelType.WECHAT, true, "WeChat"));
        LoginConfig.ChannelConfig steam = channel(ChannelType.STEAM, true, "Steam");
        steam.link = "https://steam.example/login";
        // An unparseable colour makes getChannelColor return null for STEAM instead of throwing.
        steam.style.color = "not a colour";
        config.addChannel(steam);
        config.channelMap.get(ChannelType.GOOGLE).mode = "games";
        config.channelMap.get(ChannelType.GOOGLE).options = new java.util.ArrayList<>(Arrays.asList("email"));
        config.flags = 1;
        config.layoutMode = 2;
        manager.setConfig(config);

        assertTrue(manager.isConfigLoaded());
        assertTrue(manager.isChannelEnabled(ChannelType.GOOGLE));
        assertFalse(manager.isChannelEnabled(ChannelType.FACEBOOK));
        assertFalse(manager.isChannelEnabled(ChannelType.LINE));
        // The JSON holds enabled channels in config order. MORE and the disabled FACEBOOK are left
        // out, and WECHAT is left out until its package is installed.
        assertEquals("[\"google\",\"steam\"]", manager.buildChannelJson(app));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Once the package exists, WECHAT appears in its config position, between GOOGLE and
        // STEAM.
        assertEquals("[\"google\",\"wechat\",\"steam\"]", manager.buildChannelJson(app));
        assertEquals("https://steam.example/login", manager.getSteamLink());
        assertNull(manager.getPsnLink());
        assertEquals("Google", manager.getChannelTitle(ChannelType.GOOGLE));
        assertEquals("Google hint", manager.getChannelHint(ChannelType.GOOGLE));
        // "#FF0000" comes back as the ARGB int 0xFFFF0000: the colour is opaque because the alpha
        // byte is filled as FF.
        assertEquals(Integer.valueOf(0xFFFF0000), manager.getChannelColor(ChannelType.GOOGLE));
        assertNull(manager.getChannelColor(ChannelType.STEAM));
        assertEquals(Arrays.asList("email"), manager.getChannelOptions(ChannelType.GOOGLE));
        // mode "games" makes this true, flags 1 sets the privacy flag, and layoutMode 2 selects
        // the tablet layout.
        assertTrue(manager.isGoogleGamesOnly());
        assertTrue(manager.hasPrivacyFlag());
        assertTrue(manager.isTabletLayout());
        assertTrue(manager.isConfigUsable());
        // All five configured channels are counted, including MORE and the disabled FACEBOOK.
        assertEquals(5, manager.getChannelItems().size());
    }

    @Test
    public void withoutConfigTheStatedDefaultsHold() {
        // With no config, the channel JSON is an empty string, not an empty array.
        assertEquals("", manager.buildChannelJson(app));
        // Without a config, TOKEN counts as enabled but GOOGLE does not.
        assertTrue(manager.isChannelEnabled(ChannelType.TOKEN));
        assertFalse(manager.isChannelEnabled(ChannelType.GOOGLE));
        assertTrue(manager.isLoginRequired());
        assertTrue(manager.isDefaultLogin());
        assertTrue(manager.isGoogleGamesOnly());
        assertTrue(manager.isConfigUsable());
        assertFalse(manager.hasPrivacyFlag());
        assertNull(manager.getChannelWhitelist());
        assertTrue(manager.getChannelBlacklist().isEmpty());
        assertNotNull(manager.getBindingInfo());
        // addChannel returns the config, which allows the chained call; a config whose only
        // channel is disabled is not usable.
        LoginConfig disabledOnly = new LoginConfig().addChannel(channel(ChannelType.LINE, false, "Line"));
        manager.setConfig(disabledOnly);
        assertFalse(manager.isConfigUsable());
    }

    @Test
    public void channelIconIsLoadedAtTheAskedSize() throws Exception {
        File png = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginConfig config = new LoginConfig();
        LoginConfig.ChannelConfig google = channel(ChannelType.GOOGLE, true, "Google");
        google.style.icon = png.toURI().toString();
        config.addChannel(google);
        manager.setConfig(config);

        // No icon yet: both customIconEnabled on the config and showIcon on the channel style are
        // required.
        assertNull(manager.loadChannelIcon(app, "Google", ChannelType.GOOGLE, 32, 24));
        config.customIconEnabled = true;
        assertNull(manager.loadChannelIcon(app, "Google", ChannelType.GOOGLE, 32, 24));
        google.style.showIcon = true;
        Drawable icon = manager.loadChannelIcon(app, "Google", ChannelType.GOOGLE, 32, 24);
        // The 8x8 PNG is returned at the asked 32x24 size.
        assertEquals(32, icon.getIntrinsicWidth());
        assertEquals(24, icon.getIntrinsicHeight());
        // LINE has no channel config, so there is no icon.
        assertNull(manager.loadChannelIcon(app, "Line", ChannelType.LINE, 32, 24));
        google.style.icon = new File(png.getParent(), "missing.png").toURI().toString();
        // An icon path that does not exist gives null rather than an exception.
        assertNull(manager.loadChannelIcon(app, "Missing", ChannelType.GOOGLE, 32, 24));
    }

    @Test
    public void authDataExtraTypesAndResetIncludingTheSession() {
        // Before any put, an unknown uid still yields an object; after a put, other uids (u2
        // below) yield null.
        assertNotNull(manager.getChannelData("u1"));
        AuthStore store = new AuthStore();
        store.addEntry(ChannelType.GOOGLE, "ann", new AuthStore.Entry("g-token"));
        manager.putChannelData("u1", store);
        assertSame(store, manager.getChannelData("u1"));
        assertNull(manager.getChannelData("u2"));
        // The empty type is ignored, so only "steam" is kept.
        manager.addExtraType("");
        manager.addExtraType("steam");
        assertEquals(Arrays.asList("steam"), manager.getExtraTypes());
        ChannelSession.set(new LoginInfo());

        // reset also clears ChannelSession and the loaded config, so titles and colours fall back
        // to null.
        manager.reset();
        assertNull(manager.getChannelData("u1"));
        assertTrue(manager.getExtraTypes().isEmpty());
        assertNull(ChannelSession.get());
        assertFalse(manager.isConfigLoaded());
        assertNull(manager.getChannelTitle(ChannelType.GOOGLE));
        assertNull(manager.getChannelColor(ChannelType.GOOGLE));
    }

    @Test
    public void autoLoginFlagGoesThroughTheBundle() {
        Bundle state = new Bundle();
        manager.autoLogin.set(false);
        // The flag is written into the Bundle while false and then overwritten in memory, so
        // restore must bring back false.
        manager.saveAutoLogin(state);
        manager.autoLogin.set(true);
        manager.restoreAutoLogin(state);
        assertFalse(manager.autoLogin.get());
        // A Bundle without the flag restores true.
        manager.restoreAutoLogin(new Bundle());
        assertTrue(manager.autoLogin.get());
    }

    @Test
    public void storageAccessFollowsSettingsEnvironmentAndPermission() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted and no write permission, access is refused.
        assertFalse(manager.hasStorageAccess(app));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(manager.hasStorageAccess(app));
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With internal storage, the permission no longer matters.
        GlobalConfig.getGameConfig().useInternalStorage = true;
        assertTrue(manager.hasStorageAccess(app));
        GlobalConfig.getGameConfig().useInternalStorage = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // When external storage is not mounted, access is reported as available.
        assertTrue(manager.hasStorageAccess(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the storage check disabled in settings, access is reported as available even when
        // mounted and without permission.
        GlobalConfig.getSettings().storageCheckEnabled = false;
        assertTrue(manager.hasStorageAccess(app));
    }
}
