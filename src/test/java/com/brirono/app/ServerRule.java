package com.brirono.app;

import com.brirono.stubserver.StandInServer;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.MediaStore;

import com.brirono.app.ui2.HomeActivity;
import com.brirono.app.ui2.LoginActivity;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in server on a free loopback port for one test and points the app's server
 * setting (the system property jxly.server) at it.
 */
public class ServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() {
        forgetLocalReceivers();
        server = StandInServer.start(0);
        System.setProperty("jxly.server", server.getBaseUrl());
        // An installed APK is signed; Robolectric's package has no certificate, which request
        // signing (PaymentUtils' appSign) reads. Done after the server setting: in a test class
        // with @LazyApplication this creates the application, whose start-up requests then reach
        // this server.
        PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.signatures == null) {
            info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        }
    }

    @Override
    protected void after() {
        System.clearProperty("jxly.server");
        server.stop();
    }

    /**
     * The support library keeps one LocalBroadcastManager per process, holding the receivers that
     * earlier tests' screens registered (the pay managers never unregister); each test starts
     * without them.
     */
    public static void forgetLocalReceivers() {
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * BindingPrefs keeps the preferences of the first application it saw; each test gets those of
     * its own application, empty.
     */
    public static void forgetBindingPrefs() {
        try {
            java.lang.reflect.Field cached = BindingPrefs.class.getDeclaredField("prefs");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    public StandInServer server() {
        return server;
    }

    public String baseUrl() {
        return server.getBaseUrl();
    }

    /**
     * The body of the stand-in's answer to a GET of path (relative to its base URL), sent with the
     * Bearer token when token is not null.
     */
    public String get(String path, String token) {
        try {
            URLConnection c = new URL(baseUrl() + path).openConnection();
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String get(String path) {
        return get(path, null);
    }

    /**
     * The stand-in's first payment order is for productId and left unpaid; it is signed over its
     * fields and the app secret, which is not sent.
     */
    public void assertSignedUnpaidOrder(Context context, String productId) throws JSONException {
        String orders = get("stub/orders");
        Assert.assertTrue(orders, orders.contains("\"productId\":\"" + productId + "\"") && orders.contains("unpaid"));
        JSONObject order = new JSONObject(orders).getJSONArray("data").getJSONObject(0);
        Assert.assertEquals(context.getString(R.string.app_id), order.getString("appId"));
        Assert.assertFalse(order.getString("version").isEmpty() || order.getString("device").isEmpty() || order.getString("ts").isEmpty());
        Assert.assertEquals(SignUtil2.sign(order.getString("appId") + productId + order.getString("payType") + order.getString("version")
                + order.getString("device") + order.getString("ts") + context.getString(R.string.app_secret)), order.getString("sign"));
    }

    /** The coins of the user with that token, as du/getUserCoin.php tells them; "" when it names none. */
    public String coins(String token) {
        Matcher m = Pattern.compile("\"coinNum\"\\s*:\\s*\"(\\d+)\"").matcher(get("du/getUserCoin.php", token));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Runs the main looper (where the HTTP callbacks arrive) until the condition holds; fails
     * after thirty seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like await, but also lets the app's own delays and animations run: the looper clock moves on
     * 50 ms each round.
     */
    public static void awaitRunning(BooleanSupplier condition) {
        await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the main looper one task at a time, the clock moving on 5 ms with each, until the
     * condition holds; fails after thirty seconds. For a banner Gallery's auto-scroll: its fling
     * posts itself until its animation time is over, which idling at a standing clock never ends.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

    /**
     * The album is MediaStore (SDK 29 and later): what context's resolver writes for the first
     * picture it inserts lands in the stream returned.
     */
    public static ByteArrayOutputStream albumPicture(Context context) {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        ShadowContentResolver resolver = Shadows.shadowOf(context.getContentResolver());
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), picture);
        return picture;
    }

    /**
     * Guest sign-in as the app starts it: once the application has its remote config, the login
     * screen's agreement and guest button, then the Home it opens, set up.
     */
    public static HomeActivity guestHome() {
        await(() -> AppConfig.appCheck != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.ll_select).performClick();
        login.findViewById(R.id.btn_guest).performClick();
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        Assert.assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }
}
