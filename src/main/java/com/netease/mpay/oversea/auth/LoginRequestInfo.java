/*
 * A plain holder for one login's inputs. create fills every field at once, and LoginRequest reads
 * type, mode, uid and params when it builds its POST.
 */
package com.netease.mpay.oversea.auth;

import com.netease.mpay.oversea.common.param.RequestParamBase;
import com.netease.mpay.oversea.data.model.ChannelType;

import java.util.ArrayList;

/**
 * What one login sends: the channel it logs in through (account_type), the account uid a linked
 * channel's credential is for, the mode, and the channel's own fields.
 */
public class LoginRequestInfo {
    public ChannelType type;
    public String account;
    public String password;
    public String uid;
    /** True when the credential is the account's own (its token or guest account), not a linked channel's. */
    public boolean ownAccount;
    public LoginMode mode;
    /**
     * Name and value pairs that are put after the standard fields, so a param named mode or uid
     * replaces them.
     */
    public ArrayList<RequestParamBase> params;

    public static LoginRequestInfo create(ChannelType type, String account, String password, String uid, boolean ownAccount,
                                          LoginMode mode, ArrayList<RequestParamBase> params) {
        LoginRequestInfo info = new LoginRequestInfo();
        info.type = type;
        info.account = account;
        info.password = password;
        info.uid = uid;
        info.ownAccount = ownAccount;
        info.mode = mode;
        info.params = params;
        return info;
    }
}
