package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirono.binding.BindingPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own ChallengeApi fetches the package catalogue from the stand-in
 * server and buys with coins until the server answers "not enough coins" (code "1").
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeApiTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static String call(java.util.function.Consumer<StringCallback> request) {
        final String[] result = new String[1];
        request.accept(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                result[0] = "error: " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                result[0] = response;
            }
        });
        ServerRule.await(() -> result[0] != null);
        assertFalse(result[0], result[0].startsWith("error: "));
        return result[0];
    }

    @Test
    public void fetchesCatalogueAndBuysWithCoinsUntilTheyRunOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BindingPrefs.saveToken(app, "coin-buyer");
        final ChallengeApi api = new ChallengeApi(app);

        JSONObject catalogue = new JSONObject(call(api::getRecPackage)).getJSONObject("data");
        JSONArray packages = catalogue.getJSONArray("showPackageList");
        List<String> productIds = new ArrayList<>();
        for (int i = 0; i < packages.length(); i++) {
            productIds.add(packages.getJSONObject(i).getString("productId"));
        }
        assertTrue(productIds.size() >= 2);

        int coins = Integer.parseInt(new JSONObject(call(api::getUserCoin))
                .getJSONObject("data").getJSONObject("coinDetail").getString("coinNum"));
        String code = "0";
        int bought = 0;
        for (String productId : productIds) {
            JSONObject answer = new JSONObject(call(cb -> api.payWithCoin(productId, cb)));
            code = answer.getString("code");
            if (!"0".equals(code)) {
                // Not enough coins: the answer names the balance and a coin product to top up with.
                JSONObject data = answer.getJSONObject("data");
                assertEquals(String.valueOf(coins), data.getString("leftCoinNum"));
                assertFalse(data.getString("coinProductId").isEmpty());
                break;
            }
            bought++;
            int left = Integer.parseInt(answer.getJSONObject("data").getString("coinNum"));
            assertTrue(left < coins);
            coins = left;
        }
        assertEquals("1", code);
        assertTrue(bought >= 1);

        // The bought packages stay unlocked: the catalogue now lists them as unlocked.
        JSONObject after = new JSONObject(call(api::getRecPackage)).getJSONObject("data");
        assertEquals(bought, after.getJSONArray("unlockPackageList").length());
    }
}
