/*
 * Connects the QooApp open SDK to the NeoPlatformBase contract, covering SDK start-up, login,
 * logout and account switch, the product catalogue, purchase and consumption. A lazily created
 * singleton keeps the activity and InitCallBack handed to initSDK, and every later call reuses
 * them, so initSDK must run first. Login passes the QooApp user id on to LoginManager for
 * verification. A completed purchase goes through consumePurchase before success is reported, and
 * product queries are reshaped into JSON strings that are stored on PayManager. Results flow back
 * through the shared static InitCallBack, mostly posted to the activity's UI thread, while the
 * lifecycle hooks only log.
 */
package com.fenlevo.neosdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenlevo.neosdk.base.NeoUtils;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.baseutils.ToastHelper;
import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.config.NeoData;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.log.Collections;
import com.fenlevo.neosdk.module.login.LoginManager;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeoPlatformQooApp extends NeoPlatformBase {

    /**
     * Static and set only by initSDK, so it stays null until then; onPayFail and consumePurchase
     * check it for null before calling it.
     */
    private static InitCallBack initCallBack;
    private static NeoPlatformQooApp platform;
    private Activity activity;
    /**
     * Becomes true only in the QooApp initialize success callback and false on its error callback;
     * login uses it to decide between retrying initialization and logging in.
     */
    private boolean isInit = false;

    private NeoPlatformQooApp() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static NeoPlatformQooApp getInstance() {
        if (platform == null) {
            platform = new NeoPlatformQooApp();
        }
        return platform;
    }

    @Override
    public void initSDK(Activity activity, InitCallBack initCallBack) {
        NeoLog.i("NeoPlatformQooApp  initSDK ");
        // Kept for every later SDK call, toast and runOnUiThread post, so all of them target the
        // activity given here.
        this.activity = activity;
        NeoPlatformQooApp.initCallBack = initCallBack;
        // The outcome only flips isInit and, on error, shows a toast; initCallBack is not invoked
        // from either branch.
        QooAppOpenSDK.initialize(new QooAppCallback() {
            @Override
            public void onSuccess(String params) {
                NeoLog.i("QooAppOpenSDK initialize onSuccess" + params);
                isInit = true;
            }

            @Override
            public void onError(String params) {
                NeoLog.e("QooAppOpenSDK initialize onError" + params);
                ToastHelper.toast(NeoPlatformQooApp.this.activity, "error:" + params);
                isInit = false;
            }
        }, activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NeoLog.i("NeoPlatformQooApp  onActivityResult ");
    }

    @Override
    public void onResume() {
        NeoLog.i("NeoPlatformQooApp  onResume ");
    }

    @Override
    public void login() {
        NeoLog.i("NeoPlatformQooApp  login ");
        if (isInit == false) {
            // Not initialized yet: initialize again and retry the login after a second if that succeeded
            NeoLog.i("NeoPlatformQooApp  initSDK onError reInit:");
            initSDK(this.activity, initCallBack);
            // The retry is checked once: if initialization has not succeeded 1000 ms after the
            // re-init call, this login attempt ends without another retry.
            Handler handler=new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isInit) {
                        login();
                    }
                }
            },1000);
        } else {
            // LoginManager receives the same activity and callback before the QooApp login starts.
            LoginManager.getInstance().setAct(activity, initCallBack);
            QooAppOpenSDK.getInstance().login(new QooAppCallback() {
                @Override
                public void onSuccess(String s) {
                    NeoLog.i("NeoPlatformQooApp  login onSuccess:" + s);
                    try {
                        // The "data" field is itself a JSON string that is parsed a second time;
                        // for example {"data":"{\"user_id\":\"42\"}"} yields user id "42". A
                        // missing key ends in the catch below, which only logs, so the login does
                        // not complete.
                        JSONObject response = new JSONObject(s);
                        String dataString = response.getString("data");
                        JSONObject data = new JSONObject(dataString);

                        // The op id must be a decimal integer string; otherwise Integer.valueOf
                        // throws and the catch below swallows it.
                        int channelCode = Integer.valueOf(NeoData.getInstance().getOpId());
                        LoginManager.getInstance().
                                loginVerfiy(true, data.getString("user_id"),
                                        "", channelCode, "", "");
                    } catch (Exception e) {
                        NeoLog.i("NeoPlatformQooApp user is Exception:" + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String s) {
                    NeoLog.i("NeoPlatformQooApp  login onError:" + s);
                    // A login error is shown as a raw toast and is not forwarded to initCallBack.
                    ToastHelper.toast(activity, s);
                }
            }, activity);
        }

    }

    @Override
    public void loginSuccess() {
        NeoLog.i("NeoPlatformQooApp  loginSuccess ");
    }

    @Override
    public void openLoginView(Activity act) {
        NeoLog.i("NeoPlatformQooApp  openLoginView ");
    }


    @Override
    public void onPause() {
        NeoLog.i("NeoPlatformQooApp  onPause ");
    }

    @Override
    public void attachBaseContext(Context context) {
        NeoLog.i("NeoPlatformQooApp  attachBaseContext ");
    }

    @Override
    public void onDestroy() {
        NeoLog.i("NeoPlatformQooApp  onDestroy ");
    }

    @Override
    public void applicitiononCreate(Application application) {
        NeoLog.i("NeoPlatformQooApp  applicitiononCreate ");
    }


    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        NeoLog.i("NeoPlatformQooApp  onConfigurationChanged ");
    }

    @Override
    public void logout() {
        NeoLog.i("NeoPlatformQooApp  logout ");

        QooAppOpenSDK.getInstance().logout(new QooAppCallback() {
            @Override
            public void onSuccess(String s) {
                // On success, onLogoutSuccess is posted to the UI thread; on failure the error is
                // only logged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initCallBack.onLogoutSuccess();
                    }
                });
                NeoLog.i("NeoPlatformQooApp  logout response:" + s);
            }

            @Override
            public void onError(String s) {
                NeoLog.i("NeoPlatformQooApp  logout onError:" + s);
            }
        }, activity);
    }

    @Override
    public void switchAccout() {
        NeoLog.i("NeoPlatformQooApp  switchAccout ");

        QooAppOpenSDK.getInstance().logout(new QooAppCallback() {
            @Override
            public void onSuccess(String s) {

                // After a successful QooApp logout, the UI thread reports the logout and then
                // starts a fresh login, which again passes through the isInit check.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initCallBack.onLogoutSuccess();
                        login();
                    }
                });
                NeoLog.i("NeoPlatformQooApp  switchAccout response:" + s);
            }

            @Override
            public void onError(String s) {
                NeoLog.i("NeoPlatformQooApp  switchAccout onError:" + s);
            }
        }, activity);
    }

    /**
     * This platform reports false for email binding and for each of the feature queries that
     * follow.
     */
    @Override
    public boolean hasBindEmail() {
        return false;
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public boolean hasSupport() {
        return false;
    }

    @Override
    public void openSupport() {
        NeoLog.i("NeoPlatformQooApp  openSupport ");
    }

    @Override
    public boolean hasUpgrade() {
        return false;
    }

    @Override
    public boolean hasUserRating() {
        return false;
    }

    @Override
    public boolean hasShare() {
        return false;
    }

    @Override
    public void levelUp(final GameData data, final String level, final String power) {
        NeoLog.i("NeoPlatformQooApp  levelUp ");
    }

    @Override
    public void pay(final Map<String, String> args, final GameData data, String orderNo) {
        NeoLog.i("NeoPlatformQooApp  pay "+orderNo);
        // The product id comes from the "productId" entry of args, and it is sent with the game
        // order number and the configured game id.
        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            @Override
            public void onComplete(String s) {
                NeoLog.i("purchase onComplete:" + s);
                try {
                    // The in-pay flag is cleared before parsing, so a malformed response still
                    // leaves PayManager out of the paying state; a parse failure is only logged
                    // and no pay-fail callback fires.
                    PayManager.getInstance().isInpay = false;

                    JSONObject response = new JSONObject(s);
                    JSONObject data = response.getJSONObject("data");

                    // optString keeps missing fields from throwing, so consumePurchase is called
                    // whatever the response holds.
                    final String purchase_id = data.optString("purchase_id");
                    final String token = data.optString("token");
                    consumePurchase(purchase_id, token);


                } catch (Exception e) {
                    NeoLog.e("Exception:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String s) {
                NeoLog.e("purchase in onError:" + s);
                // The error path clears the in-pay flag, cancels the game order and reports code
                // 1903001.
                PayManager.getInstance().isInpay = false;
                PayManager.getInstance().cancleOrder();
                onPayFail(1903001, "purchase in onError:" + s);
            }

            @Override
            public void onCancel() {
                NeoLog.w("purchase in onCancel:");
                // A cancel cancels the order and reports code 1903009 through the same failure
                // path.
                PayManager.getInstance().cancleOrder();
                onPayFail(1903009, "purchase in onCancel");

            }
        }, activity, args.get("productId"), orderNo, NeoData.getInstance().getGameId());
    }

    /**
     * The callback is posted to the UI thread only when one is set, but the failure is always
     * recorded through Collections on the calling thread, with the code and message combined by
     * NeoUtils.getErrorMsg.
     */
    private void onPayFail(final int code, final String msg) {

        if (initCallBack != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initCallBack.onPayFail(code + "", msg);
                }
            });
        }
        Collections.getInstance().saveLog(activity, 7, "2", NeoUtils.getPostData("", ""), NeoUtils.getErrorMsg(code, msg), "");
    }

    /**
     * The list is handed to the callback on the UI thread; initCallBack must already be set.
     */
    private void onProductSuccess(final List list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCallBack.onProductSuccess(list);
            }
        });
    }

    /**
     * Unlike onPayFail, this method runs both the callback and the Collections log inside the
     * UI-thread post.
     */
    private void onProductFail(final int code, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCallBack.onProductFail(code + "", msg);
                Collections.getInstance().saveLog(activity, 15, "2", NeoUtils.getPostData("", ""), NeoUtils.getErrorMsg(code, msg), "");
            }
        });

    }

    @Override
    public void getProductList(ArrayList<String> list) {
        NeoLog.i("NeoPlatformQooApp  getProductList ");

        try {
            QooAppOpenSDK.getInstance().queryProducts(new QooAppCallback() {
                @Override
                public void onSuccess(String s) {
                    NeoLog.i("queryProducts:" + s);
                    try {
                        JSONObject response = new JSONObject(s);
                        JSONArray data = response.getJSONArray("data");
                        ArrayList<String> skus = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject product = data.getJSONObject(i);
                            JSONArray priceList = product.getJSONArray("price");
                            // Only the first price entry is used; an empty price array throws, and
                            // the whole query then fails with code 1900003.
                            JSONObject price = priceList.getJSONObject(0);

                            String amount = price.getString("amount");
                            String currency = price.getString("currency");

                            String micros = "";

                            // Price in micros; the raw amount is used if it cannot be parsed
                            try {
                                // The float product is concatenated into the string, so the amount
                                // "0.99" gives "990000.0"; an unparsable amount such as "N/A" is
                                // kept as raw text instead.
                                micros += Float.parseFloat(amount) * 1E6F;
                            } catch (Exception e) {
                                NeoLog.i("queryProducts:" + s);
                                micros = amount;
                            }
                            String product_id = product.optString("product_id");
                            String name = product.optString("name");
                            String description = product.optString("description");
                            JSONObject sku = new JSONObject();
                            try {
                                sku.put("productId", product_id);
                                sku.put("type", "inapp");
                                // The display price is the currency code joined directly to the
                                // amount, so "USD" and "0.99" become "USD0.99".
                                sku.put("price", currency + amount);
                                sku.put("price_amount_micros", micros);
                                sku.put("price_currency_code", currency);
                                sku.put("title", name);
                                sku.put("description", description);
                            } catch (Exception e) {
                                NeoLog.e("Exception:" + e.getLocalizedMessage());
                            }
                            skus.add(sku.toString());
                        }
                        // The fetch time is stored in whole seconds since boot, then the list is
                        // stored, and only then are callers notified, so PayManager is filled
                        // before onProductSuccess runs.
                        PayManager.getInstance().setmListTime(SystemClock.elapsedRealtime() / 1000);
                        PayManager.getInstance().setSkuList(skus);
                        onProductSuccess(skus);
                    } catch (Exception e) {
                        onProductFail(1900003, e.getLocalizedMessage());
                        NeoLog.e("queryProducts Exception:" + e.getLocalizedMessage());
                    }

                }

                @Override
                public void onError(String s) {
                    // A QooApp-reported error maps to code 1903005, while a parsing failure above
                    // maps to 1900003.
                    onProductFail(1903005, s);
                    NeoLog.e("queryProducts error:" + s);
                }
            });
        } catch (Exception e) {
            // This catch only covers exceptions thrown synchronously while starting the query,
            // which are reported as code 1903011.
            onProductFail(1903011, e.getLocalizedMessage());
            NeoLog.e("getSkus queryProducts Exception:" + e.getLocalizedMessage());
        }
    }


    /**
     * This method is reached from a completed purchase. Success calls onPaySuccess directly on the
     * callback's thread, not through runOnUiThread, and a consume error is only logged, with no
     * pay-fail report.
     */
    public void consumePurchase(String purchase_id, String token) {
        NeoLog.i("consumePurchase  in response: " + purchase_id + " \uff0c token\uff1a" + token);
        try {

            QooAppOpenSDK.getInstance().consume(new QooAppCallback() {
                @Override
                public void onSuccess(String s) {
                    NeoLog.i("consumePurchase  onSuccess response: " + s);
                    if (initCallBack != null) {
                        initCallBack.onPaySuccess();
                    }
                }

                @Override
                public void onError(String s) {
                    NeoLog.e("consumePurchase  onError: " + s);
                }
            }, purchase_id, token);
            // This log fires right after the consume request is issued, before any response
            // arrives.
            NeoLog.d("consumePurchase  response: ");

        } catch (Exception e) {
            NeoLog.e("Exception:" + e.getLocalizedMessage());
        }

    }
}
