/*
 * Checks NeoPlatformQooApp on Robolectric against QooAppOpenSDK, steered by system properties:
 * qooapp.user names the signed-in account, qooapp.products names the catalogue file,
 * qooapp.offline makes initialization fail, and QooAppOpenSDK.paid decides whether purchases are
 * paid. setUp resets the platform singleton and calls initSDK, and the game's callbacks are
 * recorded as strings in calls. tearDown clears the properties and the paid flag so no test leaks
 * state into the next. Channel 17 and the numeric error and log codes are the values the platform
 * produces, asserted as they are.
 */
package com.fenlevo.neosdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenlevo.neosdk.callback.InitCallBack;
import com.fenlevo.neosdk.module.pay.PayManager;
import com.qooapp.opensdk.QooAppOpenSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NeoPlatformQooAppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callbacks in arrival order, as "login <user> <channel>", "logout", "paid", "payFail <code>"
     * or "productFail <code>"; a product list goes to skus instead.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Stays null until onProductSuccess fires.
     */
    private List<String> skus;
    private Activity activity;
    private NeoPlatformQooApp platform;

    private final InitCallBack game = new InitCallBack() {
        public void onLoginSuccess(String userId, int channelCode) { calls.add("login " + userId + " " + channelCode); }
        public void onLogoutSuccess() { calls.add("logout"); }
        public void onPaySuccess() { calls.add("paid"); }
        public void onPayFail(String code, String msg) { calls.add("payFail " + code); }
        public void onProductSuccess(List list) { skus = list; }
        public void onProductFail(String code, String msg) { calls.add("productFail " + code); }
    };

    @Before
    public void setUp() throws Exception {
        // Empties the private static field platform by reflection so getInstance builds a new
        // adapter for every test. Renaming that field makes setUp throw NoSuchFieldException.
        Field instance = NeoPlatformQooApp.class.getDeclaredField("platform");
        instance.setAccessible(true);
        instance.set(null, null);
        // Set before init, so alice is the default account; tests clear or change it before
        // calling login.
        System.setProperty("qooapp.user", "alice");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = NeoPlatformQooApp.getInstance();
        // QooAppOpenSDK answers initialization through a main-looper post, so init has finished
        // only after the looper is idled.
        platform.initSDK(activity, game);
    }

    @After
    public void tearDown() {
        System.clearProperty("qooapp.user");
        System.clearProperty("qooapp.products");
        System.clearProperty("qooapp.offline");
        // paid is static, so it must be reset here, or one paid test would make every later
        // purchase succeed.
        QooAppOpenSDK.paid = false;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the JSON to a file that TemporaryFolder deletes after the test, and points
     * qooapp.products at that file.
     */
    private void catalogue(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("qooapp.products", file.getPath());
    }

    /**
     * Throws NoSuchFileException if nothing has been logged yet.
     */
    private List<String> neoLog() throws Exception {
        return Files.readAllLines(new File(activity.getFilesDir(), "neo_log").toPath());
    }

    @Test
    public void loginReportsSignedInUserWithChannelFromSettings() {
        // Lets the posted initialize answer arrive first, so login reports with no further idling.
        idle();
        platform.login();
        assertEquals(List.of("login alice 17"), calls);
    }

    @Test
    public void loginBeforeInitAnswersRetriesASecondLater() {
        // Login is asked before initialization can answer, and initialization fails while
        // qooapp.offline is set; over five seconds of looper time this yields exactly two toasts.
        System.setProperty("qooapp.offline", "true");
        platform.login();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ShadowToast.shownToastCount());
        System.clearProperty("qooapp.offline");
        // This login has to wait: idle() runs only tasks already due, so calls stays empty, and
        // the login arrives once the clock moves one more second.
        platform.login();
        idle();
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("login alice 17"), calls);
    }

    @Test
    public void loginWithoutAccountShowsErrorAndReportsNothing() {
        // Without qooapp.user, QooAppOpenSDK's login fails with a message containing "no account".
        // That message reaches the player as a toast, while the game hears nothing.
        System.clearProperty("qooapp.user");
        idle();
        platform.login();
        assertTrue(calls.isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no account"));
    }

    @Test
    public void logoutAndSwitchAccountReachTheGame() {
        idle();
        platform.logout();
        assertEquals(List.of("logout"), calls);
        System.setProperty("qooapp.user", "bob");
        // Switching account is a logout followed by a login that reads qooapp.user anew, hence
        // logout, logout, then bob.
        platform.switchAccout();
        assertEquals(List.of("logout", "logout", "login bob 17"), calls);
    }

    @Test
    public void productListGivesOneSkuPerProduct() throws Exception {
        // Worked example: amount 2.5 in EUR gives price "EUR2.5" and price_amount_micros
        // "2500000.0", which is 2.5 times one million written as a double. The non-numeric amount
        // "n/a" comes through unchanged. type is always "inapp", and title is taken from name.
        catalogue("[{\"product_id\":\"gems\",\"name\":\"Gems\",\"description\":\"d\",\"price\":[{\"amount\":\"2.5\",\"currency\":\"EUR\"}]},"
                + "{\"product_id\":\"free\",\"price\":[{\"amount\":\"n/a\",\"currency\":\"JPY\"}]}]");
        platform.getProductList(new ArrayList<>());
        assertEquals(2, skus.size());
        assertEquals("{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"EUR2.5\",\"price_amount_micros\":\"2500000.0\","
                + "\"price_currency_code\":\"EUR\",\"title\":\"Gems\",\"description\":\"d\"}", skus.get(0));
        assertEquals("n/a", new JSONObject(skus.get(1)).getString("price_amount_micros"));
    }

    @Test
    public void productFailuresAreReportedAndLogged() throws Exception {
        // A product without a price makes the list fail with 1900003 and logs a line of type 15
        // and status 2. Later, a catalogue file that does not exist gives 1903005 instead.
        catalogue("[{\"product_id\":\"gems\"}]");
        platform.getProductList(new ArrayList<>());
        assertEquals(List.of("productFail 1900003"), calls);
        assertTrue(neoLog().get(0).startsWith("15\t2\t"));
        System.setProperty("qooapp.products", new File(folder.getRoot(), "missing.json").getPath());
        platform.getProductList(new ArrayList<>());
        assertEquals(List.of("productFail 1900003", "productFail 1903005"), calls);
    }

    @Test
    public void unpaidPurchaseFailsCancelsOrderAndLogs() throws Exception {
        // isInpay is set first so the test can see that the unpaid answer, onCancel from
        // QooAppOpenSDK, clears it. gems_100 must be in the default catalogue, read relative to
        // the working directory, since qooapp.products is unset here.
        PayManager.getInstance().isInpay = true;
        platform.pay(Map.of("productId", "gems_100"), null, "order-1");
        assertEquals(List.of("payFail 1903009"), calls);
        assertFalse(PayManager.getInstance().isInpay);
        String line = neoLog().get(0);
        assertTrue(line.startsWith("7\t2\t"));
        // The error field matches the {"code":…,"msg":…} shape built by NeoUtils.getErrorMsg, so
        // the code appears unquoted.
        assertTrue(line.contains("\"code\":1903009"));
    }

    @Test
    public void purchaseOfUnknownProductFails() {
        // An id missing from the catalogue makes QooAppOpenSDK report an error, which the platform
        // turns into 1903001.
        platform.pay(Map.of("productId", "nothing"), null, "order-2");
        assertEquals(List.of("payFail 1903001"), calls);
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() {
        QooAppOpenSDK.paid = true;
        // With paid set, the purchase completes; the game must hear paid exactly once and nothing
        // else.
        platform.pay(Map.of("productId", "gems_100"), null, "order-3");
        assertEquals(List.of("paid"), calls);
    }
}
