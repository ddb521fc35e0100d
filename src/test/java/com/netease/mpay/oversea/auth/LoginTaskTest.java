/*
 * Tests LoginTask, which links a provider to the logged-in account, through the link helper in
 * ServerTestBase. Each test first logs in as a guest and then links GOOGLE. It then checks what
 * the listener got and the login saved afterwards. The cases are a plain link, a link that is
 * saved only after a storage-permission dialog is dismissed, and a server error that leaves the
 * saved login unchanged.
 */
package com.netease.mpay.oversea.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.netease.mpay.oversea.auth.api.model.ChannelLoginResponse;
import com.netease.mpay.oversea.auth.model.AuthStore;
import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class LoginTaskTest extends ServerTestBase {

    @Test
    public void linkingRebuildsTheSavedLoginFromTheAnswer() throws Exception {
        server.createAccount("ann@x", "Ann");
        LoginInfo guest = guestLogin("ann@x");
        AuthStore store = new AuthStore();
        // The guest token is put in the AuthStore for the guest's uid; the assertion on
        // channelToken below expects the rebuilt login to carry it.
        store.addEntry(ChannelType.GUEST, "ann@x", new AuthStore.Entry("guest-token"));
        GlobalConfig.getChannelConfig().putChannelData(guest.uid, store);
        // Even with the session cleared here, the request checked below still carries the guest's
        // uid.
        ChannelSession.reset();

        link(ChannelType.GOOGLE);

        ChannelLoginResponse response = (ChannelLoginResponse) taskOutcome;
        assertEquals(Arrays.asList(ChannelType.GOOGLE), response.getBoundChannels());
        assertEquals(guest.uid, lastRequest().get("uid"));
        LoginInfo linked = saved();
        assertEquals(ChannelType.GUEST, linked.channelType);
        assertEquals(Arrays.asList(ChannelType.GOOGLE), linked.boundTypes);
        assertEquals("ann@x", linked.account);
        assertEquals("Ann", linked.displayName);
        assertEquals("guest-token", linked.channelToken);
        assertEquals(guest.token, linked.token);
    }

    @Test
    public void guestWithoutStoragePermissionIsSavedAfterTheDialog() throws Exception {
        server.createAccount("ann@x", "Ann");
        guestLogin("ann@x");
        // With this set, the task reports success to its listener but delays saving until the
        // dialog is answered.
        GlobalConfig.getAppConfig().storagePermissionRequired = true;

        link(ChannelType.GOOGLE);

        assertTrue(taskOutcome instanceof ChannelLoginResponse);
        // Nothing is bound yet: the save waits on the dialog.
        assertTrue(saved().boundTypes.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted; without this, the save would not
        // be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ChannelType.GOOGLE), saved().boundTypes);
        assertEquals(ChannelType.GUEST, saved().channelType);
    }

    @Test
    public void serverErrorReachesTheListenerAndSavesNothing() throws Exception {
        server.createAccount("ann@x", "Ann");
        guestLogin("ann@x");
        // The session now names a uid the server has no account for, so the link fails with code
        // 1002.
        ChannelSession.set(new LoginInfo.Builder("nobody", "t", "x", "x", ChannelType.GUEST, "X", null).build());

        link(ChannelType.GOOGLE);

        assertEquals(1002, ((RequestException) taskOutcome).code);
        assertTrue(saved().boundTypes.isEmpty());
    }
}
