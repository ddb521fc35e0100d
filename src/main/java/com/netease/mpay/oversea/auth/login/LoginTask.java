/*
 * Links the signed-in account to another login provider. A background request step calls the
 * channel-login API and rebuilds the stored login info, then onComplete saves that info on success
 * and hands the result to the base task. The rebuilt info passes between the two steps only
 * through the linkedInfo field, so doRequest has to run before onComplete for anything to be
 * saved. A loading widget is shown from construction and dismissed in onComplete whether or not
 * the request succeeded.
 */
package com.netease.mpay.oversea.auth.login;

import android.Manifest;
import android.app.Activity;

import com.netease.mpay.oversea.auth.model.AuthStore;
import com.netease.mpay.oversea.auth.api.model.ChannelLoginResponse;
import com.netease.mpay.oversea.auth.api.request.ChannelLoginRequest;
import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.common.ApiClient;
import com.netease.mpay.oversea.common.ApiTask;
import com.netease.mpay.oversea.common.RequestException;
import com.netease.mpay.oversea.common.TaskHandler;
import com.netease.mpay.oversea.common.result.TaskResult;
import com.netease.mpay.oversea.base.util.PermissionUtil;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.ChannelType;
import com.netease.mpay.oversea.data.model.LoginInfo;
import com.netease.mpay.oversea.ui.LoadingDialog;
import com.netease.mpay.oversea.widget.LoadingWidget;

import java.util.ArrayList;

public class LoginTask extends ApiTask {

    private String appId;
    private String appKey;
    private ChannelType provider;
    /**
     * Stays null until requestLogin has finished building it.
     */
    private LoginInfo linkedInfo;

    public LoginTask(Activity activity, String appName, String appId, String appKey, ChannelType provider, TaskListener<ChannelLoginResponse> callback) {
        super(activity, appName, appId, callback);
        // The widget is hidden again only in onComplete.
        LoadingWidget.getInstance().show(activity);
        this.appId = appId;
        this.appKey = appKey;
        this.provider = provider;
    }

    /**
     * Runs as the task's request step and leaves the rebuilt info in linkedInfo for onComplete.
     */
    protected ChannelLoginResponse requestLogin(RequestContext context) throws RequestException {
        ChannelLoginResponse response = new ApiClient<ChannelLoginResponse>(this.activity, this.gameId).request(new ChannelLoginRequest(context.getAccount().uid, appId, appKey, provider.getCode()));
        LoginInfo oldInfo = context.storage.open().getLoginInfo();
        ArrayList<ChannelType> boundTypes = response.getBoundChannels();
        // The previous-channel slot becomes UNKNOWN when the account already used this provider.
        // For example, stored GUEST linking GOOGLE keeps GUEST there, while stored GOOGLE linking
        // GOOGLE gets UNKNOWN. Uid, token and account name come from the stored info; account,
        // display name and bound channels come from the response.
        LoginInfo.Builder builder = new LoginInfo.Builder(oldInfo.uid, oldInfo.token, oldInfo.accountName, response.getAccount(), oldInfo.channelType == provider ? ChannelType.UNKNOWN : oldInfo.channelType, response.getDisplayName(), boundTypes);
        linkedInfo = builder.copyFrom(oldInfo).withChannel(provider).build();
        // A cached channel token is copied only when a channel store exists for this uid;
        // otherwise channelToken is left as the builder produced it.
        AuthStore authStore = GlobalConfig.getChannelConfig().getChannelData(oldInfo.uid);
        if (authStore != null) {
            linkedInfo.channelToken = authStore.getToken(linkedInfo.channelType);
        }
        return response;
    }

    @Override
    protected void onComplete(TaskResult result, TaskHandler listener) {
        if (result.success) {
            if ((linkedInfo == null || linkedInfo.channelType == ChannelType.GUEST)
                    && !GlobalConfig.getRuntimeConfig().skipPermissionRequest
                    && GlobalConfig.getAppConfig().isStoragePermissionRequired()
                    && !PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 访客账号未获得存储权限时，先弹出对话框，回调后再保存登录信息
                LoadingDialog.show(activity, new LoadingDialog.Callback() {
                    @Override
                    public void onResult(boolean result) {
                        // The saved info is written once the dialog calls back, and the boolean
                        // passed in is ignored, so the save happens on either outcome.
                        new LoginInfoBuilder(activity, gameId).open().saveLoginInfo(linkedInfo);
                    }
                });
            } else {
                // 其他情况直接保存登录信息
                new LoginInfoBuilder(activity, gameId).open().saveLoginInfo(linkedInfo);
            }
        }
        // This runs on failure too, so the widget shown in the constructor is cleared before the
        // base class reports the result.
        LoadingWidget.getInstance().dismiss();
        super.onComplete(result, listener);
    }

    @Override
    protected Object doRequest(RequestContext context) throws RequestException {
        // The response returned here becomes the task's result object.
        return requestLogin(context);
    }
}
