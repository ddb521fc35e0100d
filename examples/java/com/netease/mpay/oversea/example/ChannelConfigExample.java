/*
 * Builds a channel setup in code and reads it back through LoginChannelManager under Robolectric.
 * GlobalConfig is reset before any app field is set. A LoginConfig with five channels is then
 * handed to the shared channel manager, and every query below reads from it. Last, the auto-login
 * flag goes through a Bundle and the manager itself is reset.
 */
package com.netease.mpay.oversea.example;

import android.app.Application;
import android.os.Bundle;

import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.channel.LoginChannelManager;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.data.model.ChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's side of the login config: it sets GlobalConfig and a LoginConfig of its own, then
 * prints what LoginChannelManager answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig.reset();
        GlobalConfig.getAppConfig().gameId = "example_game";
        GlobalConfig.getAppConfig().language = "ja";

        LoginConfig config = new LoginConfig();
        for (ChannelType type : new ChannelType[]{ChannelType.GUEST, ChannelType.GOOGLE, ChannelType.TWITTER,
                ChannelType.WECHAT, ChannelType.INHERIT}) {
            // The flag is false only for TWITTER, which is the one channel the isChannelEnabled
            // line below asks about.
            LoginConfig.ChannelConfig channel = new LoginConfig.ChannelConfig(type, type != ChannelType.TWITTER);
            channel.style = new LoginConfig.ChannelStyle();
            channel.style.title = "Sign in with " + type.getName();
            channel.style.color = "#3366CC";
            config.addChannel(channel);
        }
        // channelMap is read after addChannel, so this step relies on addChannel having keyed the
        // INHERIT entry by its type; with INHERIT left out of the array above, this entry would be
        // missing.
        config.channelMap.get(ChannelType.INHERIT).link = "https://inherit.example/start";
        config.agreementRequired = true;
        // setConfig comes only after every channel and flag is filled, and all the queries below
        // go to this same manager instance.
        LoginChannelManager channels = GlobalConfig.getChannelConfig();
        channels.setConfig(config);

        System.out.println("channel list JSON: " + channels.buildChannelJson(app));
        System.out.println("twitter enabled: " + channels.isChannelEnabled(ChannelType.TWITTER));
        System.out.println("google title: " + channels.getChannelTitle(ChannelType.GOOGLE));
        System.out.printf("google colour: #%08X%n", channels.getChannelColor(ChannelType.GOOGLE));
        System.out.println("inherit link: " + channels.getInheritLink());
        System.out.println("agreement required: " + channels.isAgreementRequired());
        System.out.println("storage access: " + channels.hasStorageAccess(app));

        Bundle state = new Bundle();
        // The flag is set to false just before saving, so the printed can_auto_login value shows
        // what saveAutoLogin wrote rather than what the manager held before.
        channels.autoLogin.set(false);
        channels.saveAutoLogin(state);
        System.out.println("saved auto-login flag: " + state.getBoolean("can_auto_login"));
        // reset runs last, and the next line prints its effect on the config set above.
        channels.reset();
        System.out.println("after reset, config loaded: " + channels.isConfigLoaded());
    }
}
