/*
 * Tests AccountRefresher against the LoginServer that ServerTestBase starts. The local refresh
 * helper runs one refresh and waits until its callback has recorded "success", "failure" or
 * "logout". The tests check the form the server received and the login saved afterwards. They
 * cover a token that chains across two refreshes, a token the server refuses, and a server that
 * cannot be reached.
 */
package com.netease.mpay.oversea.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.auth.refresh.AccountRefresher;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

import org.junit.Test;

import java.util.Map;

public class AccountRefresherTest extends ServerTestBase {
    /**
     * Volatile because the callback may write it on another thread while await polls it from the
     * test thread.
     */
    private volatile String outcome;
    private User user;

    private void refresh() throws InterruptedException {
        // Cleared first so that await waits for this refresh's callback and not an earlier one's.
        outcome = null;
        new AccountRefresher(activity).refresh(new RefreshCallback() {
            public void onSuccess(User refreshed) {
                user = refreshed;
                outcome = "success";
            }

            public void onFailure() {
                outcome = "failure";
            }

            public void onLogout() {
                outcome = "logout";
            }
        });
        await(() -> outcome != null);
    }

    @Test
    public void refreshSendsSavedTokenAndSavesTheNewOne() throws Exception {
        server.createAccount("ann@x", "Ann");
        LoginInfo before = guestLogin("ann@x");

        refresh();

        assertEquals("success", outcome);
        assertEquals(before.uid, user.uid);
        assertEquals(ChannelType.GUEST, user.loginChannel);
        Map<String, String> sent = lastRequest();
        assertEquals(before.uid, sent.get("user_id"));
        assertEquals(before.token, sent.get("token"));
        // A guest login is sent with account_type "1" and mode "refresh".
        assertEquals("1", sent.get("account_type"));
        assertEquals("refresh", sent.get("mode"));
        LoginInfo after = saved();
        // The refresh must replace the saved token, not just read it.
        assertNotEquals(before.token, after.token);
        // the saved token is one the server issued: the next refresh sends it and is accepted
        refresh();
        assertEquals(after.token, lastRequest().get("token"));
        assertEquals("success", outcome);
    }

    @Test
    public void refusedTokenLogsOutAndUnreachableServerFails() throws Exception {
        String uid = server.createAccount("ann@x", "Ann");
        // Saves a login whose token the server never issued, so the refresh is refused.
        new LoginInfoBuilder(activity, GAME).open().saveLoginInfo(
                new LoginInfo.Builder(uid, "forged", "ann@x", "ann@x", ChannelType.GUEST, "Ann", null).build());
        refresh();
        assertEquals("logout", outcome);

        // With the server stopped, the outcome is "failure" rather than "logout", and the saved
        // login keeps its token.
        server.stop();
        refresh();
        assertEquals("failure", outcome);
        assertEquals("forged", saved().token);
    }
}
