/*
 * Holds the login configuration given to setConfig and answers the login UI's questions from it:
 * which channels are enabled, and their titles, hints, colors, icons, links and options, plus the
 * login flags. Each config-backed getter returns a fixed default when no config is set. Alongside
 * the config it keeps a per-uid AuthStore cache, a list of extra type strings, and an auto-login
 * flag that saveAutoLogin and restoreAutoLogin carry through a Bundle. This class changes the
 * cache and the extra types only while holding the object's lock. reset drops the config, empties
 * both collections and resets ChannelSession, so the getters return their defaults until setConfig
 * runs again.
 */
package com.netease.mpay.oversea.channel;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.base.util.Logger;
import com.netease.mpay.oversea.base.util.PermissionUtil;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.core.BitFlags;
import com.netease.mpay.oversea.core.DeviceUtil;
import com.netease.mpay.oversea.auth.model.AuthStore;
import com.netease.mpay.oversea.tools.image.loader.ImageLoader;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.widget.BitmapDrawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class LoginChannelManager {

    /**
     * Starts true. saveAutoLogin writes it into a Bundle under can_auto_login, and
     * restoreAutoLogin reads it back from there.
     */
    public AtomicBoolean autoLogin = new AtomicBoolean(true);

    /**
     * setConfig and reset always set this together with config, so a non-null config always comes
     * with this flag set.
     */
    private boolean configLoaded = false;
    private LoginConfig config;
    /**
     * Null until the first putChannelData or reset. getChannelData tells the two states apart by
     * returning a fresh AuthStore only while this is null.
     */
    private HashMap<String, AuthStore> channelDataCache;
    private AtomicBoolean syncing = new AtomicBoolean(false);
    private ArrayList<String> extraTypes = new ArrayList<>();

    /**
     * Returns null unless custom icons are enabled in the config and the channel's style asks for
     * an icon. Otherwise ImageLoader loads style.icon at the given size, with channelTitle passed
     * along, and a failed load also gives null.
     */
    public Drawable loadChannelIcon(Context context, String channelTitle, ChannelType type, int width, int height) {
        if (context == null || config == null || !config.customIconEnabled) {
            return null;
        }

        if (TextUtils.isEmpty(channelTitle) || type == null) {
            return null;
        }

        LoginConfig.ChannelConfig channelConfig = config.channelMap.get(type);
        if (channelConfig == null) {
            return null;
        }
        LoginConfig.ChannelStyle style = channelConfig.style;
        if (style == null) {
            return null;
        }
        if (!style.showIcon) {
            return null;
        }
        Bitmap bitmap = ImageLoader.loadBitmap(context, channelTitle, style.icon, width, height);
        if (bitmap == null) {
            return null;
        }

        return BitmapDrawables.toDrawable(context, bitmap);
    }

    /**
     * Builds a JSON array of type names of the enabled channels, in config order. For example, a
     * list of MORE, one enabled channel and one disabled channel yields a one-element array. With
     * no config or no list the result is the empty string, while a list with nothing left gives
     * [].
     */
    public String buildChannelJson(Context context) {
        if (config == null || config.channelList == null) {
            return "";
        }

        JSONArray channelListArray = new JSONArray();
        int channelsCount = config.channelList.size();
        for (int i = 0; i < channelsCount; ++i) {
            LoginConfig.ChannelConfig cc = config.channelList.get(i);
            if (cc.type == ChannelType.MORE || cc.type == ChannelType.INHERIT || cc.type == ChannelType.TOKEN ||
                    cc.type == ChannelType.UNKNOWN) {
                continue;
            }
            // This type is dropped when DeviceUtil's install check for its app fails, even if the
            // config enables it.
            if (cc.type == ChannelType.WECHAT && !DeviceUtil.isWechatInstalled(context)) {
                continue;
            }
            if (cc.enabled) {
                channelListArray.put(cc.type.getName());
            }
        }

        // Any exception while serializing maps to the empty string, the same result as having no
        // config.
        try {
            String json = channelListArray.toString();
            Logger.log("string:" + json);
            return json;
        } catch (Exception e) {
            return "";
        }

    }

    public void saveAutoLogin(Bundle outstate) {
        if (outstate == null) return;
        outstate.putBoolean("can_auto_login", autoLogin.get());
    }

    /**
     * Passing null clears config and the loaded flag but leaves the cache and extra types alone,
     * unlike reset.
     */
    public void setConfig(LoginConfig cfg) {
        this.config = cfg;
        this.configLoaded = (cfg != null);
    }

    /**
     * Null or empty strings are ignored. Duplicates are kept, so adding the same type twice lists
     * it twice.
     */
    public synchronized void addExtraType(String type) {
        if (TextUtils.isEmpty(type)) return;

        extraTypes.add(type);
    }

    /**
     * The cache is created on first use, and a later put for the same uid replaces the earlier
     * entry.
     */
    public synchronized void putChannelData(String uid, AuthStore data) {
        if (channelDataCache == null) {
            channelDataCache = new HashMap<String, AuthStore>();
        } else {
            channelDataCache.remove(uid);
        }
        channelDataCache.put(uid, data);
    }

    public void setSyncing(boolean syncingThirdChannel) {
        this.syncing.set(syncingThirdChannel);
    }

    public boolean isSyncing() {
        return syncing.get();
    }

    /**
     * UNKNOWN, TOKEN and MORE count as enabled even with no config. Any other type needs a config
     * entry whose enabled flag is set, and a missing config, map or entry gives false.
     */
    public boolean isChannelEnabled(ChannelType type) {
        if (ChannelType.UNKNOWN == type || ChannelType.TOKEN == type || ChannelType.MORE == type) {
            return true;
        }

        if (config == null) {
            return false;
        }

        if (config.channelMap == null) {
            return false;
        }

        if (config.channelMap.get(type) == null) {
            return false;
        }

        return config.channelMap.get(type).enabled;
    }

    /**
     * Before the cache exists this returns a new empty AuthStore. Once it exists, an unknown uid
     * gives null instead. Because reset creates the cache, unknown uids give null after any reset.
     */
    public synchronized AuthStore getChannelData(String uid) {
        if (channelDataCache == null) {
            return new AuthStore();
        }
        return channelDataCache.get(uid);
    }

    public String getChannelLink(ChannelType type) {
        if (config == null) {
            return null;
        }
        LoginConfig.ChannelConfig cc = config.channelMap.get(type);
        if (cc == null) {
            return null;
        }

        return cc.link;
    }

    /**
     * Callers get the list itself, not a copy, so later addExtraType and reset calls show through
     * it.
     */
    public synchronized ArrayList<String> getExtraTypes() {
        return extraTypes;
    }

    /**
     * A Bundle without the key restores true, the same as the field's starting value.
     */
    public void restoreAutoLogin(Bundle outstate) {
        if (outstate == null) return;
        boolean value = outstate.getBoolean("can_auto_login", true);
        autoLogin.set(value);
    }

    /**
     * True as soon as any one condition holds, in this order: the storage check is off in
     * settings, external storage is not writable, the game config uses internal storage, or
     * WRITE_EXTERNAL_STORAGE is granted. Only the last condition uses context.
     */
    public boolean hasStorageAccess(Context context) {
        return !GlobalConfig.getSettings().isStorageCheckEnabled()
                || !GlobalConfig.getEnvironment().isExternalStorageWritable()
                || GlobalConfig.getGameConfig().useInternalStorage
                || PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public ArrayList<String> getChannelOptions(ChannelType type) {
        if (config == null) {
            return null;
        }

        if (config.channelMap == null) {
            return null;
        }

        if (config.channelMap.get(type) == null) {
            return null;
        }

        return config.channelMap.get(type).options;
    }

    /**
     * With no config this answers true. Otherwise LoginConfig.isUsable decides.
     */
    public boolean isConfigUsable() {
        if (config == null) {
            return true;
        }

        return config.isUsable();
    }

    /**
     * With no config a new empty AccountConfig is returned instead of null.
     */
    public LoginConfig.AccountConfig getBindingInfo() {
        if (config == null) {
            return new LoginConfig.AccountConfig();
        }

        return config.accountConfig;
    }

    public String getChannelHint(ChannelType type) {
        if (type == null) {
            return null;
        }

        if (config == null) {
            return null;
        }
        LoginConfig.ChannelConfig channelConfig = config.channelMap.get(type);
        if (channelConfig == null || channelConfig.style == null) {
            return null;
        }
        return channelConfig.style.hint;
    }

    public String getChannelTitle(ChannelType type) {
        if (type == null || config == null) {
            return null;
        }

        LoginConfig.ChannelConfig channelConfig = config.channelMap.get(type);
        if (channelConfig == null || channelConfig.style == null) {
            return null;
        }
        return channelConfig.style.title;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * Parses style.color with Color.parseColor, which accepts forms such as #RRGGBB and #AARRGGBB.
     * For example, #FF0000 gives 0xFFFF0000. An empty, missing or unparsable color gives null.
     */
    public Integer getChannelColor(ChannelType type) {
        if (type == null || config == null)
            return null;

        LoginConfig.ChannelConfig channelConfig = config.channelMap.get(type);
        if (channelConfig == null || channelConfig.style == null) {
            return null;
        }

        if (TextUtils.isEmpty(channelConfig.style.color)) {
            return null;
        }

        try {
            return Color.parseColor(channelConfig.style.color);
        } catch (Exception e) {
            // an unparsable color counts as no color
        }
        return null;
    }

    /**
     * No config means login is required. Since a non-null config always has configLoaded set, the
     * result is then config.loginRequired.
     */
    public boolean isLoginRequired() {
        if (config == null) {
            return true;
        }

        return !configLoaded ? false : config.loginRequired;
    }

    public boolean isDirectLogin() {
        if (config == null) return false;

        return config.directLogin;
    }

    public ArrayList<String> getChannelWhitelist() {
        if (config == null) {
            return null;
        }

        return config.channelWhitelist;
    }

    /**
     * Unlike getChannelWhitelist, which gives null, a missing config yields a new empty list here.
     */
    public ArrayList<String> getChannelBlacklist() {
        if (config == null) {
            return new ArrayList<>();
        }

        return config.channelBlacklist;
    }

    public boolean isDefaultLogin() {
        if (config == null) {
            return true;
        }

        return config.defaultLogin;
    }

    /**
     * No config answers true. With a config, the result is true only when the GOOGLE entry exists
     * and its mode is exactly games, compared case-sensitively.
     */
    public boolean isGoogleGamesOnly() {
        if (config == null) {
            return true;
        }
        LoginConfig.ChannelConfig cc = config.channelMap.get(ChannelType.GOOGLE);
        if (cc == null
                || TextUtils.isEmpty(cc.mode)
                || !cc.mode.equals("games")
                ) {
            return false;
        }
        return true;
    }

    public boolean isAgreementRequired() {
        if (config == null)
            return false;
        return config.agreementRequired;
    }

    public ArrayList<LoginConfig.ChannelConfig> getChannelItems() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.channelList;
    }

    public ArrayList<ChannelType> getChannelTypes() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.channelTypes;
    }

    public LoginConfig.LoginStyle getLoginStyle() {
        if (config == null) {
            return null;
        }
        return config.loginStyle;
    }

    public String getInheritLink() {
        return getChannelLink(ChannelType.INHERIT);
    }

    public String getSteamLink() {
        return getChannelLink(ChannelType.STEAM);
    }

    public String getPsnLink() {
        return getChannelLink(ChannelType.PSN);
    }

    public String getDmmLink() {
        return getChannelLink(ChannelType.DMM);
    }

    /**
     * True only when layoutMode equals 2. No config gives false.
     */
    public boolean isTabletLayout() {
        if (config == null)
            return false;

        return config.layoutMode == 2;
    }

    /**
     * Tests the PRIVACY bit of config.flags through BitFlags. No config gives false.
     */
    public boolean hasPrivacyFlag() {
        if (config == null) {
            return false;
        }

        return BitFlags.PRIVACY.isSet(config.flags);
    }

    /**
     * Leaves an empty cache rather than null, so afterwards getChannelData returns null for
     * unknown uids. ChannelSession is reset alongside the local state.
     */
    public synchronized void reset() {
        if (channelDataCache != null) {
            channelDataCache.clear();
        } else {
            channelDataCache = new HashMap<>();
        }
        ChannelSession.reset();
        extraTypes.clear();
        configLoaded = false;
        config = null;
    }
}
