/*
 * Each SDK outcome reaches the game here: a login brings a user id and channel code, a failure
 * brings a string code and message, and products arrive as a raw List.
 */
package com.fenlevo.neosdk.callback;

import java.util.List;

/**
 * Implemented by the game: the SDK reports to it here.
 */
public interface InitCallBack {

    void onLoginSuccess(String userId, int channelCode);

    void onLogoutSuccess();

    void onPaySuccess();

    void onPayFail(String code, String msg);

    void onProductSuccess(List list);

    void onProductFail(String code, String msg);
}
