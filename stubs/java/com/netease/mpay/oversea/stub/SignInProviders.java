// Stand-in for the third-party sign-in providers (see the class comment below).
package com.netease.mpay.oversea.stub;

import com.netease.mpay.oversea.data.model.ChannelType;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the third-party sign-in providers' SDKs and services (Google, Facebook, Twitter,
 * LINE, Amazon), one per channel: a user signs in at a channel with signIn; fetchCredential then
 * answers that user with a new credential, which the login server checks with userOf.
 */
public final class SignInProviders {
    private static final HashMap<ChannelType, String> signedIn = new HashMap<ChannelType, String>();
    /** credential -> "channel code:user" */
    private static final HashMap<String, String> issued = new HashMap<String, String>();

    public static synchronized void signIn(ChannelType channel, String user) {
        signedIn.put(channel, user);
    }

    /** Everybody signed out, every credential forgotten. */
    public static synchronized void reset() {
        signedIn.clear();
        issued.clear();
    }

    /** {user, new credential} for the user signed in at the channel; null when nobody is. */
    public static synchronized String[] fetchCredential(ChannelType channel) {
        String user = signedIn.get(channel);
        if (user == null) {
            return null;
        }
        String credential = channel.getName() + "-" + UUID.randomUUID();
        issued.put(credential, channel.getCode() + ":" + user);
        return new String[]{user, credential};
    }

    /** The user a credential was issued to at the channel, or null. */
    public static synchronized String userOf(ChannelType channel, String credential) {
        String owner = issued.get(credential);
        String prefix = channel.getCode() + ":";
        return owner != null && owner.startsWith(prefix) ? owner.substring(prefix.length()) : null;
    }
}
