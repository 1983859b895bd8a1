/*
 * Builds signed request parameters for the furniture shop and sends them through ApiClient.
 * fetchPackageCategories asks for the category list and fetchPackageList for one category's
 * packages. Both use buildParams, so every request carries the same paging fields and a signature
 * over a fresh timestamp.
 */
package com.brirono.app;

import android.content.Context;
import android.util.Log;

import com.brirono.app.entity.CommConfig;

import java.util.HashMap;
import java.util.Map;

//家具商城
public class RoomShopHelper {

    private Context context;
    /**
     * Each list request asks for the first page of up to 500 packages, as the material shop does.
     */
    private int pageSize = 500;
    /**
     * Never changed in this class, so only page 1 is requested.
     */
    private int pageIndex = 1;

    public RoomShopHelper(Context context) {
        this.context = context;
    }

    //加载家具包列表
    public void fetchPackageList(String categoryId, ResultCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/room/getPackageList.php";
        if (CommConfig.DEBUG) {
            Log.d("RoomShopHelper", "baseUrl:" + url);
        }
        // ApiClient adds the stored token, which decides which packages come back unlocked.
        ApiClient.request(url, buildParams(categoryId), callback);
    }

    //加载家具商城分类
    public void fetchPackageCategories(ResultCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/room/getPackageCategory.php";
        if (CommConfig.DEBUG) {
            Log.d("RoomShopHelper", "baseUrl:" + url);
        }
        ApiClient.request(url, buildParams(null), callback);
    }

    private Map<String, String> buildParams(String categoryId) {
        // One timestamp feeds both the sign value and addSignature, which keeps them consistent
        // within a request.
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("index", "" + pageIndex);
        params.put("count", "" + pageSize);
        // fetchPackageCategories passes null, so only the package list sends categoryId.
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        ApiClient.addSignature(params, ts);
        ApiClient.addCommonParams(params);
        return params;
    }
}
