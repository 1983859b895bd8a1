/*
 * Sends statistic records to the stats endpoint. One record or a batch is serialised as a JSON
 * array into metaJson, signed parameters are added, and the request is sent with no callback. The
 * two static lists are reused and cleared on each call, so all callers share them.
 */
package com.brirono.app;

import android.content.Context;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.PostTextBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatReporter {


    /**
     * Reused between calls and cleared before each use, so only the records of the current call
     * are serialised.
     */
    private static List<PostTextBean> singlePostList;
    private static List<PostTextBean> batchPostList;
    private static final String statUrl = ApiClient.baseUrl + "du/resAllStat.php";


    public static void reportText(Context context, PostTextBean postTextBean) {
        try {
            // A single record is still wrapped in a list, so the server receives the same JSON
            // array shape as for a batch.
            if (singlePostList != null) singlePostList.clear();
            else singlePostList = new ArrayList<>();
            singlePostList.add(postTextBean);
            String jsonData = new JsonParser().toJson(singlePostList);

            boolean debug = CommConfig.DEBUG;
            // With a null callback nothing handles the reply; exceptions thrown while serialising
            // or building the request are caught and printed.
            ApiClient.request(statUrl, buildParams(jsonData), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportTexts(Context context, List<PostTextBean> postTextBeanList) {
        try {
            if (batchPostList != null) batchPostList.clear();
            else batchPostList = new ArrayList<>();
            batchPostList.addAll(postTextBeanList);
            String jsonData = new JsonParser().toJson(batchPostList);
            if (CommConfig.DEBUG) {
                LogUtil.logDebug("text save : " + jsonData);
            }

            ApiClient.request(statUrl, buildParams(jsonData), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Map<String, String> buildParams(String jsonData) {
        String ts = TimeUtil.currentTimestamp();

        Map<String, String> hash = new HashMap<>();
        hash.put("ts", ts);
        hash.put("appId", ApiClient.appId);
        // This sign covers only appId, ts and the secret, not metaJson. addSignature and
        // addCommonParams run afterwards, so they can add keys to or replace keys in this map.
        hash.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        hash.put("metaJson", jsonData);
        ApiClient.addSignature(hash, ts);
        ApiClient.addCommonParams(hash);
        return hash;
    }


}
