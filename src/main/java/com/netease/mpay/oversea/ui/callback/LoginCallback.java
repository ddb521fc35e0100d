/*
 * Reports to the game how a login ended: success with the user name and result, a failure, a
 * forced logout, or a role error, each carrying a FailureType.
 */
package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.auth.api.model.LoginResult;
import com.netease.mpay.oversea.common.FailureType;

/**
 * The outcome of a login, on the main thread.
 */
public interface LoginCallback {
    void onSuccess(String userName, LoginResult result, boolean isNewLogin);

    void onFailure(int errorType, FailureType failureType);

    /** The session is no longer valid: the user must log in again. */
    void onLogout(FailureType failureType);

    void onRoleError(FailureType failureType);
}
