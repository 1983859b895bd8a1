package com.brirono.app;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The game server: its address, the app's credentials, signing, the common parameters and the
 * request calls. Callbacks arrive on the main thread.
 */
public class ApiClient {

    /**
     * The game server. Paths are appended directly, so it ends in "/". The host is a placeholder:
     * HttpClient.resolveUrl sends it to the server named by the jxly.server system property.
     */
    public static final String baseUrl = "https://api.app.example/";

    public static final String appId = JxlyApplication.instance.getString(R.string.app_id);

    /** Only ever part of a signature; never sent. */
    public static final String appSecret = JxlyApplication.instance.getString(R.string.app_secret);

    /** POSTs params as a form. */
    public static void request(String url, Map<String, String> headers, Map<String, String> params, ResultCallback callback) {
        HttpClientManager.newPostBuilder().url(url).headers(withAuthorization(url, headers)).params(params).build().execute(callback);
    }

    public static void request(String url, Map<String, String> params, ResultCallback callback) {
        request(url, null, params, callback);
    }

    /** GETs url with params added to its query string. */
    public static void get(String url, Map<String, String> headers, Map<String, String> params, ResultCallback callback) {
        HttpClientManager.newGetBuilder().url(url).headers(withAuthorization(url, headers)).params(params).build().execute(callback);
    }

    /** GETs url as it is (a query string already in it); a FileCallback saves the answer. */
    public static void get(String url, ResultCallback callback) {
        get(url, null, null, callback);
    }

    /**
     * Signs the params present now, with this ts: "sign" = MD5(appId + ts + appSecret) unless the
     * caller put one, and "signature" = MD5 of the other params as key=value sorted by key and
     * joined with "&", then "&ts=" + ts + appSecret. Params added later are not covered.
     */
    public static void addSignature(Map<String, String> params, String ts) {
        if (ts == null) {
            ts = currentTs();
            params.put("ts", ts);
        }
        String id = params.containsKey("appId") ? params.get("appId") : appId;
        if (!params.containsKey("sign")) {
            params.put("sign", SignUtil2.sign(id + ts + appSecret));
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || "signature".equals(entry.getKey())) {
                continue;
            }
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        signed.append("ts=").append(ts).append(appSecret);
        params.put("signature", SignUtil2.sign(signed.toString()));
    }

    /** Signs with the ts already in params. */
    public static void addSignature(Map<String, String> params) {
        addSignature(params, params.get("ts"));
    }

    /**
     * Adds what every request carries, keeping any value the caller already put: ts (seconds),
     * appId, appversion, osid 2 (Android), device and chn.
     */
    public static void addCommonParams(Map<String, String> params) {
        putIfAbsent(params, "ts", currentTs());
        putIfAbsent(params, "appId", appId);
        putIfAbsent(params, "appversion", JxlyApplication.getAppVersion());
        putIfAbsent(params, "osid", "2");
        putIfAbsent(params, "device", JxlyApplication.getInstance().getUuid());
        putIfAbsent(params, "chn", JxlyApplication.getChannel());
    }

    /** A new map holding the common params. */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        addCommonParams(params);
        return params;
    }

    /**
     * The caller's headers (copied, as some callers pass their params map here too) plus
     * "Authorization: Bearer <token>" for the game server once a token is stored.
     */
    private static Map<String, String> withAuthorization(String url, Map<String, String> headers) {
        Map<String, String> all = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        String token = PreferenceManager.getDefaultSharedPreferences(JxlyApplication.instance).getString("token", "");
        if (url != null && url.startsWith(baseUrl) && !all.containsKey("Authorization") && !"".equals(token)) {
            all.put("Authorization", "Bearer " + token);
        }
        return all;
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    private static String currentTs() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
