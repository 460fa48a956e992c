/*
 * Stand-in for QooApp's SDK, a sign-in and billing service that no registry serves.
 * The account signed in on the device is the system property qooapp.user; the catalogue is the JSON array
 * in the file named by qooapp.products (default stubs/qooapp-products.json). Every purchase answers unpaid
 * (onCancel) unless test code sets {@link #paid}.
 */
package com.qooapp.opensdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QooAppOpenSDK {

    /** Set by tests alone: purchases are then paid. */
    public static boolean paid = false;

    private static QooAppOpenSDK instance;
    private final Map<String, String> purchases = new HashMap<>();
    private String userId;

    public static synchronized QooAppOpenSDK getInstance() {
        if (instance == null) {
            instance = new QooAppOpenSDK();
        }
        return instance;
    }

    /** Answers once the main looper runs, as the SDK answers after its start-up; fails while qooapp.offline is set. */
    public static void initialize(final QooAppCallback callback, final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("qooapp.offline")) {
                    callback.onError(error("no network"));
                    return;
                }
                callback.onSuccess(json("package", activity.getPackageName()).toString());
            }
        });
    }

    public void login(QooAppCallback callback, Activity activity) {
        String user = System.getProperty("qooapp.user", "");
        if (user.isEmpty()) {
            callback.onError(error("no account is signed in on this device"));
            return;
        }
        userId = user;
        callback.onSuccess(json("data", json("user_id", user)).toString());
    }

    public void logout(QooAppCallback callback, Activity activity) {
        String user = userId;
        userId = null;
        callback.onSuccess(json("data", json("user_id", user)).toString());
    }

    public void queryProducts(QooAppCallback callback) {
        try {
            callback.onSuccess(json("data", catalogue()).toString());
        } catch (Exception e) {
            callback.onError(error("products cannot be read: " + e.getMessage()));
        }
    }

    public void purchase(PaymentCallback callback, Activity activity, String productId, String orderNo, String gameId) {
        try {
            JSONArray products = catalogue();
            for (int i = 0; i < products.length(); i++) {
                if (!products.getJSONObject(i).optString("product_id").equals(productId)) {
                    continue;
                }
                if (!paid) {
                    callback.onCancel();
                    return;
                }
                String purchaseId = gameId + "-" + orderNo;
                String token = UUID.randomUUID().toString();
                purchases.put(purchaseId, token);
                callback.onComplete(json("data", json("purchase_id", purchaseId, "token", token,
                        "product_id", productId)).toString());
                return;
            }
            callback.onError(error("unknown product: " + productId));
        } catch (Exception e) {
            callback.onError(error("products cannot be read: " + e.getMessage()));
        }
    }

    public void consume(QooAppCallback callback, String purchaseId, String token) {
        if (purchases.remove(purchaseId, token)) {
            callback.onSuccess(json("data", json("purchase_id", purchaseId)).toString());
        } else {
            callback.onError(error("no unconsumed purchase " + purchaseId));
        }
    }

    private static JSONArray catalogue() throws Exception {
        String file = System.getProperty("qooapp.products", "stubs/qooapp-products.json");
        return new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static String error(String message) {
        return json("message", message).toString();
    }
}
