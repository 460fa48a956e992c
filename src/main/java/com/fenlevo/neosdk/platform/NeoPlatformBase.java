/*
 * Declares what a channel adapter must provide: hooks for the Application and Activity lifecycle
 * that the game forwards, account actions, queries for optional features, and store calls. Actions
 * return nothing. As the QooApp tests show, their outcomes reach the game later through the
 * InitCallBack handed to initSDK.
 */
package com.fenlevo.neosdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.data.GameData;

import java.util.ArrayList;
import java.util.Map;

/**
 * What every channel adapter of the SDK offers to the game.
 */
public abstract class NeoPlatformBase {

    /**
     * In the tests this call comes first, because every later result is reported through the
     * callback given here.
     */
    public abstract void initSDK(Activity activity, InitCallBack initCallBack);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onResume();

    public abstract void login();

    public abstract void loginSuccess();

    public abstract void openLoginView(Activity act);

    public abstract void onPause();

    public abstract void attachBaseContext(Context context);

    public abstract void onDestroy();

    public abstract void applicitiononCreate(Application application);

    public abstract void onConfigurationChanged(Application application, Configuration newConfig);

    public abstract void logout();

    public abstract void switchAccout();

    public abstract boolean hasBindEmail();

    public abstract boolean hasUserCenter();

    public abstract boolean hasSupport();

    public abstract void openSupport();

    public abstract boolean hasUpgrade();

    public abstract boolean hasUserRating();

    public abstract boolean hasShare();

    public abstract void levelUp(GameData data, String level, String power);

    /**
     * In the tests args holds productId and orderNo is the game's own order id; the outcome
     * arrives as onPaySuccess or onPayFail.
     */
    public abstract void pay(Map<String, String> args, GameData data, String orderNo);

    /**
     * The answer comes back as onProductSuccess or onProductFail, not as a return value.
     */
    public abstract void getProductList(ArrayList<String> list);
}
