/*
 * Each test starts one payment through a new PaymentManager on a new Activity and records the
 * (platform, code) pair its listener receives. pay waits for the first result, unregisters, and
 * asserts that exactly one arrived. Receivers left from earlier tests are dropped first so they
 * cannot add results, and the Alipay test answer is reset after each test.
 */
package com.brirono.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brirono.app.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment SDK front: each channel answers through the app.intent.action.PAYMENT broadcast,
 * mapped back to the platform code it was started with. Without the pay apps nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    /**
     * Shared by every pay call in a test; each call returns element 0, so a test that pays twice
     * clears the list between calls.
     */
    private final List<int[]> results = new ArrayList<>();

    @Before
    public void noEarlierReceivers() {
        ServerRule.forgetLocalReceivers();
    }

    @After
    public void restoreAlipay() {
        PayTask.setResultForTest(null, null);
    }

    private int[] pay(int platform, String order) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentManager manager = new PaymentManager();
        manager.register(activity, (p, code, msg) -> results.add(new int[]{p, code}));
        manager.startPayment(activity, platform, order);
        ServerRule.await(() -> !results.isEmpty());
        manager.unregister(activity);
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void alipayCancelledByDefault() {
        int[] r = pay(1, "order=1");
        // Platform 1 is Alipay. With no test answer the payment is cancelled, which arrives as
        // code 2.
        assertEquals(1, r[0]);
        assertEquals(2, r[1]);
    }

    @Test
    public void alipaySuccessOnlyWhenTestSetsIt() {
        // Alipay's "9000" status is the only one that comes back as code 0, success.
        PayTask.setResultForTest("9000", "ok");
        int[] r = pay(1, "order=1");
        assertEquals(1, r[0]);
        assertEquals(0, r[1]);
    }

    @Test
    public void wechatAndQqNotInstalled() {
        // Neither pay app is installed, so both channels answer code 3. results is cleared between
        // calls because pay asserts exactly one result.
        assertEquals(3, pay(3, "{}")[1]);
        results.clear();
        assertEquals(3, pay(2, "{}")[1]);
    }
}
