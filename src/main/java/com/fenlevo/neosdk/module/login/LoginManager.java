/*
 * Delivers a login result to the game's callback on the activity's UI thread. setAct must run
 * first, because loginVerfiy dereferences both stored fields and would otherwise throw
 * NullPointerException.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;

import com.fenlevo.neosdk.callback.InitCallBack;

/**
 * Hands a verified login to the game.
 */
public class LoginManager {

    private static LoginManager instance;
    private Activity activity;
    private InitCallBack initCallBack;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setAct(Activity activity, InitCallBack initCallBack) {
        this.activity = activity;
        this.initCallBack = initCallBack;
    }

    public void loginVerfiy(boolean verify, final String userId, String token, final int channelCode, String extra, String sign) {
        // runOnUiThread runs the callback at once when already on the UI thread and otherwise
        // queues it, so the game may hear of the login after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCallBack.onLoginSuccess(userId, channelCode);
            }
        });
    }
}
