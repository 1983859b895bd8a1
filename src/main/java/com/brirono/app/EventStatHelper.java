/*
 * Records usage events and sends them to the server, keeping a local JSON file of events that
 * could not be sent. report and reportWithProduct build one StatisticsBean each. When the network
 * is down the bean is appended to the cache file; otherwise upload sends it and appends it to the
 * cache only if the request fails. uploadCached sends the whole cache in one request and, after a
 * response, trims the sent entries off the front of the file. Every cache change is a full read,
 * append and rewrite of that file.
 */
package com.brirono.app;

import android.content.Context;

import com.brirono.app.entity.StatisticsBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件统计辅助类
 */

public class EventStatHelper {

    /**
     * The leading slash still resolves under getFilesDir, since File(parent, child) joins the two
     * paths.
     */
    private static String fileName = "/eventStat.json";//统计事件本地缓存文件名(无网络或上传失败时存储)

    //读取本地缓存的统计内容
    private static List<StatisticsBean> readCache(Context context) {
        File cacheFile = new File(context.getFilesDir(), fileName);
        BufferedReader reader;
        FileInputStream in;
        StringBuilder sb = null;
        try {
            //如果文件没大小，则返回
            if (cacheFile.length() == 0) {
                return new ArrayList<>();
            }
            in = new FileInputStream(cacheFile);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            reader = new BufferedReader(inputStreamReader);
            String str;
            sb = new StringBuilder();
            // Lines are joined without separators, which keeps the content intact because
            // writeCache stores one JSON array with no line breaks added.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            reader.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous subclass keeps the element type that erasure would drop, so the parser can
        // build a List of StatisticsBean.
        Type type = new TypeToken<List<StatisticsBean>>() {}.getType();
        return new JsonParser().fromJson(String.valueOf(sb), type);
    }

    //写入缓存文件
    private static void writeCache(Context context, List<StatisticsBean> list) {
        String res = new JsonParser().toJson(list);
        try {
            File stickerCategoryFile = new File(context.getFilesDir(), fileName);
            if (!stickerCategoryFile.exists()) {
                stickerCategoryFile.createNewFile();
            }
            // A FileOutputStream opened without append truncates the file, so the list given here
            // replaces the whole cache; callers pass the old entries plus the new ones.
            FileOutputStream fileOutputStream = new FileOutputStream(stickerCategoryFile);
            fileOutputStream.write(res.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件上报
     */
    public static void report(final Context context, String event,String source) {
        if (context == null) {
            return;
        }

        final List<StatisticsBean> list = new ArrayList<>();
        final StatisticsBean bean = new StatisticsBean();
        bean.setAppver(JxlyApplication.getAppVersion());
        bean.setChannel(JxlyApplication.getChannel());

        // Network state is recorded as "1" when connected and "0" otherwise, and the same check
        // below picks caching over uploading.
        if (!JxlyApplication.networkState.isConnected()) {
            bean.setNetwork("0");
        } else {
            bean.setNetwork("1");
        }
        bean.setOsid("2");
        bean.setTs(TimeUtil.currentTimestamp());
        bean.setEvent(event);
        bean.setSource(source);
        list.add(bean);


        if (!JxlyApplication.networkState.isConnected()) {
            //缓存
            List<StatisticsBean> listCache = readCache(context);
            listCache.addAll(list);
            writeCache(context,listCache);
        } else {
            //上传
            upload(context,list);
        }
    }

    /**
     * 带sku的事件上报
     */
    public static void reportWithProduct(final Context context, String event,String source,String productId) {
        if (context == null) {
            return;
        }

        final List<StatisticsBean> list = new ArrayList<>();
        final StatisticsBean bean = new StatisticsBean();
        bean.setAppver(JxlyApplication.getAppVersion());
        bean.setChannel(JxlyApplication.getChannel());

        if (!JxlyApplication.networkState.isConnected()) {
            bean.setNetwork("0");
        } else {
            bean.setNetwork("1");
        }
        bean.setOsid("2");
        bean.setTs(TimeUtil.currentTimestamp());
        bean.setEvent(event);
        bean.setSource(source);
        bean.setSku(productId);
        list.add(bean);


        if (!JxlyApplication.networkState.isConnected()) {
            //缓存
            List<StatisticsBean> listCache = readCache(context);
            listCache.addAll(list);
            writeCache(context,listCache);
        } else {
            //上传
            upload(context,list);
        }
    }

    //上传事件
    private static void upload(final Context context, final List<StatisticsBean> list){
        String url = ApiClient.baseUrl+"lolicam/eventStat.php";
        String ts = TimeUtil.currentTimestamp();
        // The sign is computed over appId, ts and appSecret joined in that order, with the same ts
        // sent in the query, so both must come from the one timestamp call above.
        url += "?appId=" + ApiClient.appId + "&sign=" + SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret) + "&ts=" + ts +
                "&appversion=" + JxlyApplication.getAppVersion() + "&device=" + JxlyApplication.getInstance().getUuid() + "&osid=2&metaJson=" + new JsonParser().toJson(list);
        // Any response counts as delivered, whatever its body; only onError puts the events back
        // in the cache.
        ApiClient.get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Context eventContext = context;
                if (eventContext == null) {
                    return;
                }
                //缓存
                List<StatisticsBean> listCache = readCache(context);
                listCache.addAll(list);
                writeCache(context,listCache);
            }
            @Override
            public void onResponse(String response, int id) {
            }
        });
    }


    //上传缓存过的事件（如果有的话）
    public static void uploadCached(final Context context){
        final List<StatisticsBean> list = readCache(context);
        if(list!=null&&list.size()>0){
                String url = ApiClient.baseUrl+"lolicam/eventStat.php";
                String ts = TimeUtil.currentTimestamp();
                url += "?appId=" + ApiClient.appId + "&sign=" + SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret) + "&ts=" + ts +
                        "&appversion=" + JxlyApplication.getAppVersion() + "&device=" + JxlyApplication.getInstance().getUuid() + "&osid=2&metaJson=" + new JsonParser().toJson(list);
                ApiClient.get(url, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // The uploaded events are removed from the cache only after a response
                        // arrives. On error it is left as it is for a later try.
                        List<StatisticsBean> current = readCache(context);
                        List<StatisticsBean> remaining = new ArrayList<>();
                        // New events are appended at the end of the file, so the first list.size()
                        // entries are the ones just sent; with 3 sent and 5 now cached, entries 3
                        // and 4 are kept.
                        if (current != null && current.size() > list.size()) {
                            remaining.addAll(current.subList(list.size(), current.size()));
                        }
                        writeCache(context,remaining);
                    }
                });
            }
        }

    //appId产品ID；eventId事件ID
    public static void reportUrlEvent(String appId,String eventId) {
        // Fire-and-forget request: both callbacks are empty, so a failed send is neither retried
        // nor cached.
        String url = "https://api.app.example/du/c.php";
        url += "?appId=" + appId +
                "&eventId=" + eventId;
        ApiClient.get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

}
