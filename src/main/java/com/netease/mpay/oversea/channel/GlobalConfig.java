/*
 * Holds one live instance of each config part in static fields, and the static block fills them so
 * no getter ever returns null. Getters hand out the objects themselves, so a field set on one of
 * them is seen by every later reader. reset swaps in fresh default instances: anything set before
 * is lost, and references taken earlier keep pointing at the old objects. Only reset is
 * synchronized; the getters read the fields without a lock.
 */
package com.netease.mpay.oversea.channel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance each of the SDK's settings, environment, game, app, channel and runtime config.
 * The game sets the values it owns before it calls the SDK.
 */
public class GlobalConfig {

    public static class Settings {
        /**
         * Defaults: the storage check is on and skins are off until the game changes them.
         */
        public boolean storageCheckEnabled = true;
        public boolean skinEnabled = false;

        public boolean isStorageCheckEnabled() {
            return storageCheckEnabled;
        }

        public boolean isSkinEnabled() {
            return skinEnabled;
        }
    }

    public static class Environment {
        public boolean isExternalStorageWritable() {
            // Only MEDIA_MOUNTED counts, so a read-only mount or removed storage gives false.
            return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
        }
    }

    public static class GameConfig {
        public boolean useInternalStorage;
        public String skinPath;
    }

    public static class AppConfig {
        public String gameId;
        /**
         * Language defaults to "en"; gameId and serverUrl stay null until the game sets them.
         */
        public String language = "en";
        /**
         * The login server's base address, such as "http://127.0.0.1:8080".
         */
        public String serverUrl;
        public boolean storagePermissionRequired;

        public String getGameId() {
            return gameId;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * While this is null, ApiClient builds a URL that starts with "null", fails to parse it,
         * and reports NETWORK_ERROR.
         */
        public String getServerUrl() {
            return serverUrl;
        }

        public boolean isStoragePermissionRequired() {
            return storagePermissionRequired;
        }
    }

    /**
     * What WebViewEx applies to its page's settings.
     */
    public static class WebOptions {
        public boolean javaScriptEnabled = true;
        public boolean domStorageEnabled = true;
    }

    public static class RuntimeConfig {
        public boolean skipPermissionRequest;
        /**
         * Each RuntimeConfig starts with its own WebOptions, so a reset also turns JavaScript and
         * DOM storage back on.
         */
        public WebOptions webOptions = new WebOptions();
        /**
         * URL prefixes that the web page opens outside itself.
         */
        public ArrayList<String> externalSchemes = new ArrayList<>(Arrays.asList("tel:", "mailto:", "market:", "intent:"));

        public WebOptions getWebOptions() {
            return webOptions;
        }

        public ArrayList<String> getExternalSchemes() {
            return externalSchemes;
        }

        public void clearLoginState() {
            // Clears only the in-process account; the login info stored on the device stays.
            ChannelSession.reset();
        }
    }

    private static Settings settings;
    private static Environment environment;
    private static GameConfig gameConfig;
    private static AppConfig appConfig;
    private static LoginChannelManager channelConfig;
    private static RuntimeConfig runtimeConfig;

    static {
        // Runs once when the class loads, so every part exists before the first getter call.
        reset();
    }

    /**
     * Puts a fresh default instance of every part in place.
     */
    public static synchronized void reset() {
        settings = new Settings();
        environment = new Environment();
        gameConfig = new GameConfig();
        appConfig = new AppConfig();
        channelConfig = new LoginChannelManager();
        runtimeConfig = new RuntimeConfig();
    }

    public static Settings getSettings() {
        return settings;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static GameConfig getGameConfig() {
        return gameConfig;
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static LoginChannelManager getChannelConfig() {
        return channelConfig;
    }

    public static RuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }
}
