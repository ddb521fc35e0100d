/*
 * Tests ThirdPartyRefresher, which logs in again under a channel with a credential fetched from
 * SignInProviders. The enable helper decides which channels the config allows, and the refresh
 * helper sets the login's channel and waits for both a new server request and a new session. Using
 * SignInProviders.userOf, the tests map the credential the server got back to the signed-in user.
 * The last test checks that a disabled channel, a login that is not refreshable, or a channel
 * nobody is signed into sends no request at all.
 */
package com.netease.mpay.oversea.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.auth.refresh.ThirdPartyRefresher;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.config.model.LoginConfig;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.stub.SignInProviders;

import org.junit.Test;

import java.util.Map;

public class ThirdPartyRefresherTest extends ServerTestBase {

    private void enable(ChannelType... types) {
        // Builds a new config on each call, so only the channels named in the latest call are
        // enabled.
        LoginConfig config = new LoginConfig();
        for (ChannelType type : types) {
            config.addChannel(new LoginConfig.ChannelConfig(type, true));
        }
        GlobalConfig.getChannelConfig().setConfig(config);
    }

    /** Refreshes the login under the channel, waits until it is saved, and returns the login form the server got. */
    private Map<String, String> refresh(LoginInfo info, ChannelType channel) throws InterruptedException {
        // Recorded so that await waits for a request this refresh made, not one already in the
        // log.
        final int before = server.requests().size();
        // Mutates the passed login, so a caller reusing the same object sees the changed channel
        // and refreshable flag.
        info.channelType = channel;
        info.refreshable = true;
        // Cleared so that a non-null session in the await condition comes from this refresh.
        ChannelSession.reset();
        new ThirdPartyRefresher(activity, GAME, info).refresh();
        await(() -> server.requests().size() > before && ChannelSession.get() != null);
        return lastRequest();
    }

    @Test
    public void googleLoginIsRefreshedWithAFetchedCredential() throws Exception {
        String uid = server.createAccount("ann@x", "Ann");
        LoginInfo guest = guestLogin("ann@x");
        link(ChannelType.GOOGLE);
        enable(ChannelType.GOOGLE);
        SignInProviders.signIn(ChannelType.GOOGLE, "ann.google");

        Map<String, String> sent = refresh(saved(), ChannelType.GOOGLE);

        // A third-party login is sent with account_type "2"; the guest case below sends "1".
        assertEquals("2", sent.get("account_type"));
        assertEquals("refresh", sent.get("mode"));
        assertEquals(uid, sent.get("uid"));
        // The auth_code only means something to SignInProviders, which maps it back to the user
        // that signed in.
        assertEquals("ann.google", SignInProviders.userOf(ChannelType.GOOGLE, sent.get("auth_code")));
        // The saved token can be updated after the request is seen, so this waits instead of
        // checking once.
        await(() -> !saved().token.equals(guest.token));
        assertEquals(ChannelType.GOOGLE, saved().channelType);
    }

    @Test
    public void eachChannelSendsItsCredentialUnderItsOwnNames() throws Exception {
        server.createAccount("ann@x", "Ann");
        LoginInfo guest = guestLogin("ann@x");
        enable(ChannelType.FACEBOOK, ChannelType.TWITTER);
        for (ChannelType type : new ChannelType[]{ChannelType.FACEBOOK, ChannelType.TWITTER}) {
            // Each channel is linked to the account, and a user is signed into it before any
            // refresh.
            link(type);
            SignInProviders.signIn(type, "ann." + type.getName());
        }

        // FACEBOOK sends its user under account and its credential under access_token.
        Map<String, String> facebook = refresh(saved(), ChannelType.FACEBOOK);
        assertEquals("ann.facebook", facebook.get("account"));
        assertEquals("ann.facebook", SignInProviders.userOf(ChannelType.FACEBOOK, facebook.get("access_token")));
        Map<String, String> twitter = refresh(saved(), ChannelType.TWITTER);
        // TWITTER sends its credential under auth_credential.
        assertEquals("ann.twitter", SignInProviders.userOf(ChannelType.TWITTER, twitter.get("auth_credential")));
        // a guest sends its stored guest account, with no provider
        Map<String, String> asGuest = refresh(guest, ChannelType.GUEST);
        assertEquals("ann@x", asGuest.get("account"));
        assertEquals("1", asGuest.get("account_type"));
    }

    @Test
    public void disabledChannelUnrefreshableLoginOrNobodySignedInSendsNothing() throws Exception {
        SignInProviders.signIn(ChannelType.GOOGLE, "ann.google");
        SignInProviders.signIn(ChannelType.LINE, "ann.line");
        enable(ChannelType.LINE, ChannelType.AMAZON);
        // GOOGLE is signed in and refreshable but not enabled in the config.
        LoginInfo google = new LoginInfo.Builder("u1", "t1", "ann", "ann", ChannelType.GOOGLE, "Ann", null).setRefreshable(true).build();
        // LINE is enabled and signed in, but this login was built without setRefreshable.
        LoginInfo line = new LoginInfo.Builder("u1", "t1", "ann", "ann", ChannelType.LINE, "Ann", null).build();
        // AMAZON is enabled and refreshable, but no user is signed into it.
        LoginInfo amazon = new LoginInfo.Builder("u1", "t1", "ann", "ann", ChannelType.AMAZON, "Ann", null).setRefreshable(true).build();

        new ThirdPartyRefresher(activity, GAME, google).refresh();
        new ThirdPartyRefresher(activity, GAME, line).refresh();
        new ThirdPartyRefresher(activity, GAME, amazon).refresh();
        // Since there is no result to poll for, a fixed wait gives any request time to arrive
        // before checking that none did.
        Thread.sleep(500);

        assertTrue(server.requests().isEmpty());
    }
}
