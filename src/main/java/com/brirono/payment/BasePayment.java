/*
 * Base for payment channels: a subclass names its platform, reads its settings from the attributes
 * of the matching element in the Pay.xml asset through getConfig, starts a payment in pay, and
 * reports the outcome with sendResult as a local broadcast that PaymentManager's receiver turns
 * into a callback. The settings are loaded on the first getConfig call and then kept for the
 * object's life. Subclasses call getConfig from their constructors, so getPlatformName must return
 * a constant that does not depend on subclass fields.
 */
package com.brirono.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BasePayment {
    private Context context;

    /**
     * Attribute name to value for this platform; null until the first getConfig call and never
     * reloaded after it, so an empty map from a first load that found nothing makes every later
     * call fail with the missing-param error.
     */
    private Map<String, String> configParams;

    public BasePayment(Context context) {
        this.context = context;
    }

    /**
     * Must be AliPay, QPay, WxPay or AndroidPay, both to match the Pay.xml element name and
     * because PaymentManager's receiver throws on any other name.
     */
    public abstract String getPlatformName();

    public abstract void pay(Activity activity, String orderInfo);

    /**
     * PaymentManager offers each result to its cached channels and stops at the first one
     * returning true; this default claims nothing.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }

    // resultCode: 0 success, 1 failure, 2 cancelled, 3 not installed or not supported
    protected void sendResult(int resultCode, String resultMsg) {
        Intent intent = new Intent();
        intent.setAction("app.intent.action.PAYMENT");
        intent.putExtra("extra_platform", getPlatformName());
        intent.putExtra("extra_result_code", resultCode);
        intent.putExtra("extra_result_msg", resultMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected String getConfig(String param) {
        if (configParams == null) {
            try {
                configParams = loadConfigXml();
                if (configParams == null) {
                    throw new RuntimeException("Can not parse assets/Pay.xml");
                }
                if (configParams.isEmpty()) {
                    throw new RuntimeException("Can not find platform: " + getPlatformName());
                }
            } catch (Exception e) {
                // The two errors thrown just above are caught here too, so callers see them
                // wrapped in a second RuntimeException.
                throw new RuntimeException(e);
            }
        }
        String value = configParams.get(param);
        if (value == null) {
            throw new RuntimeException("Can not find param: " + param);
        }
        if ("".equals(value)) {
            throw new RuntimeException("Can not use empty param: " + param);
        }
        return value;
    }

    private Map<String, String> loadConfigXml() throws IOException, XmlPullParserException {
        Map<String, String> params = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        InputStream is = context.getAssets().open("Pay.xml");
        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    params = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    String elementName = parser.getName();
                    // Every element with this name contributes, so two matching elements merge and
                    // a repeated attribute keeps the later value; other elements are skipped
                    // whatever their nesting.
                    if (getPlatformName().equals(elementName)) {
                        int attrCount = parser.getAttributeCount();
                        for (int i=0; i<attrCount; i++) {
                            String key = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            params.put(key, value);

                            Log.d(elementName, elementName + "[" + key + "]: " + value);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        is.close();

        return params;
    }

    protected String createNonceStr() {
        String randomId = System.currentTimeMillis() + String.format(Locale.getDefault(), "%06d",
                new Random().nextInt(1000000));
        // For a timestamp "1234567890123" and random 42, the joined "1234567890123000042" loses
        // its first three characters, giving "4567890123000042".
        return randomId.substring(3);
    }
}
