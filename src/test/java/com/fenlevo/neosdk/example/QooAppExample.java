/*
 * Drives the QooApp adapter once, end to end, on a Robolectric activity, and prints each callback,
 * any toast and finally the neo_log lines instead of asserting anything. The calls run in the
 * order init, login, product list, purchase, account switch and logout. The main looper is idled
 * wherever the adapter's work is posted to it, and the product to buy comes from the system
 * property product.
 */
package com.fenlevo.neosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.data.GameData;
import com.fenlevo.neosdk.platform.NeoPlatformQooApp;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, on Robolectric's device; README.md shows how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class QooAppExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NeoPlatformQooApp sdk = NeoPlatformQooApp.getInstance();
        Looper main = Looper.getMainLooper();

        sdk.initSDK(activity, new InitCallBack() {
            public void onLoginSuccess(String userId, int channelCode) { print("onLoginSuccess", userId, channelCode); }
            public void onLogoutSuccess() { print("onLogoutSuccess"); }
            public void onPaySuccess() { print("onPaySuccess"); }
            public void onPayFail(String code, String msg) { print("onPayFail", code, msg); }
            public void onProductSuccess(List list) { print("onProductSuccess", list); }
            public void onProductFail(String code, String msg) { print("onProductFail", code, msg); }
        });
        // Initialization answers through a main-looper post; without this idle, login would run
        // before init has answered.
        shadowOf(main).idle();

        sdk.login();
        // A full second of looper time covers the retry that the tests show for a login made too
        // early.
        shadowOf(main).idleFor(Duration.ofSeconds(1));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        // An empty request still yields the whole catalogue, as the platform tests show.
        sdk.getProductList(new ArrayList<String>());

        Map<String, String> args = new HashMap<>();
        // Without -Dproduct, the id put here is null.
        args.put("productId", System.getProperty("product"));
        sdk.pay(args, new GameData(), "order-" + System.currentTimeMillis());

        sdk.switchAccout();
        sdk.logout();
        shadowOf(main).idle();

        System.out.println("neo_log:");
        // readAllLines throws if no step has written to neo_log.
        for (String line : Files.readAllLines(new File(activity.getFilesDir(), "neo_log").toPath())) {
            System.out.println(line);
        }
    }

    private static void print(String call, Object... args) {
        System.out.println(call + Arrays.toString(args));
    }
}
