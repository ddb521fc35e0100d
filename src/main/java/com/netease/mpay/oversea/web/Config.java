/*
 * Holds what the SDK tells its login page and renders it as a fragment appended to the WebView's
 * user agent.
 */
package com.netease.mpay.oversea.web;

/**
 * What the login page is told about the SDK: the screen's orientation, the SDK version and the game's language.
 */
public class Config {
    public final boolean landscape;
    public final String version;
    public final String language;

    public Config(boolean landscape, String version, String language) {
        this.landscape = landscape;
        this.version = version;
        this.language = language;
    }

    /**
     * The part of the user agent that tells the page these, e.g. " NMO/a2.6.0 (en; landscape)".
     */
    public String toUserAgent() {
        // Starts with a space so it can be appended straight onto the default string; with
        // landscape false the last word is portrait.
        return " NMO/" + version + " (" + language + "; " + (landscape ? "landscape" : "portrait") + ")";
    }
}
