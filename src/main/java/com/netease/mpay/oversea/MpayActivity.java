/*
 * Hosts the login page for the game. onCreate restores the shared auto-login flag, reads LoginData
 * from the Intent and waits for the skin before building LoginPageView; onSaveInstanceState writes
 * the same flag back. Until the skin is ready loginPageView is null, so every forwarded call
 * checks for null, and in the meantime the activity handles those calls alone.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.channel.GlobalConfig;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.LoginPageView;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * The SDK's activity. The game starts it with the login data in its Intent; once the skin is loaded it shows the
 * login page for the data's channel and hands the page every lifecycle call.
 */
public class MpayActivity extends Activity {

    private LoginPageView loginPageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any page exists. On a first start savedInstanceState is null, and
        // restoreAutoLogin is handed that null.
        GlobalConfig.getChannelConfig().restoreAutoLogin(savedInstanceState);
        final TransmissionData.LoginData loginData = TransmissionData.LoginData.from(getIntent());
        SkinManager.getInstance().loadSkin(this, new SkinManager.SkinReadyListener() {
            @Override
            public void onReady() {
                // If the activity is already finishing when the skin arrives, no page is built and
                // loginPageView stays null.
                if (isFinishing()) {
                    return;
                }
                loginPageView = new LoginPageView(MpayActivity.this, loginData.channel, loginData);
                // The page gets the same saved state that restoreAutoLogin saw.
                loginPageView.onCreate(savedInstanceState);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GlobalConfig.getChannelConfig().saveAutoLogin(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginPageView != null) {
            loginPageView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The page gets back first; the activity's own back runs only when there is no page or the
        // page returns false.
        if (loginPageView == null || !loginPageView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loginPageView != null) {
            loginPageView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginPageView != null) {
            loginPageView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is torn down before super.onDestroy runs.
        if (loginPageView != null) {
            loginPageView.onDestroy();
        }
        super.onDestroy();
    }
}
