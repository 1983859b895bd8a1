/*
 * Requests the sticker shop's package list and its category list from the server, building both
 * requests from the signed parameter map that buildParams returns.
 */
package com.brirono.app;

import android.content.Context;
import android.util.Log;

import com.brirono.app.entity.CommConfig;
import com.brirono.binding.BindingPrefs;

import java.util.HashMap;
import java.util.Map;

//贴图商城
public class MatterShopHelper {

    private Context context;
    /**
     * Neither paging field changes in this class, so every request sends index 1 and count 500.
     */
    private int pageSize = 500;
    private int pageIndex = 1;

    public MatterShopHelper(Context context){
        this.context = context;

    }

    //加载贴图列表
    public void loadPackageList(ResultCallback callback,String categoryId){
        requestPackageList(categoryId,callback);
    }

    private void requestPackageList(String categoryId,ResultCallback back) {
        String url = ApiClient.baseUrl+"du/getPackageList.php";

        if (CommConfig.DEBUG) {
            Log.d("MatterShopHelper", "baseUrl:" + url);
        }

        Map<String, String> header = new HashMap<>();
        // The Authorization header is added only for a non-empty token, and the category request
        // never sends it.
        if (!"".equals(BindingPrefs.getToken2(context))) {
            header.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }
        ApiClient.request(url,header,buildParams(categoryId),back);
    }



    //加载贴图商城分类
    public void loadCategories(ResultCallback callback){
        requestCategories(callback);
    }

    private void requestCategories(ResultCallback callback) {
        String url = ApiClient.baseUrl+"du/getPackageCategory.php";

        if (CommConfig.DEBUG) {
            Log.d("MatterShopHelper", "baseUrl:" + url);
        }
        ApiClient.request(url, buildParams(null), callback);
    }


    private Map<String, String> buildParams(String categoryId) {
        // One timestamp feeds the sign value, the ts parameter and addSignature, so all three
        // agree; categoryId is left out entirely when it is null, as in the category request.
        String ts = TimeUtil.currentTimestamp();

        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        params.put("index", "" + pageIndex);
        params.put("count", "" + pageSize);

        if(categoryId!=null){
            params.put("categoryId", categoryId);
        }

        ApiClient.addSignature(params, ts);
        ApiClient.addCommonParams(params);
        return params;
    }


}
