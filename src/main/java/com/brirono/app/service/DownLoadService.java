/*
 * Downloads apk and image files into CommConfig's directory and hands finished apks to the system
 * installer. startDownload filters by extension, derives a file name and queues an intent.
 * onHandleIntent reads the extras back and calls download, which reuses an existing file whose md5
 * matches, marks the URL busy and issues the request through ApiClient with a FileCallback. The
 * static downloadingUrls map and broadcastIntent are shared by all calls and callbacks; the
 * callback removes the URL again when the request ends. For apk downloads the callback also posts
 * a progress notification and sends local broadcasts carrying a "download_state" text.
 */
package com.brirono.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brirono.app.ApiClient;
import com.brirono.app.Call;
import com.brirono.app.FileCallback;
import com.brirono.app.HttpRequest;
import com.brirono.app.Md5Utils;
import com.brirono.app.entity.CommConfig;
import com.sakuragamer.jxly.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines download service
 * 应用的下载服务
 */
public class DownLoadService extends IntentService {
    /**
     * Used as a set of URLs in flight, with each URL stored as both key and value; created lazily
     * by startDownload.
     */
    private static Map<String, String> downloadingUrls;
    /**
     * A single intent reused for every state broadcast; each update overwrites its
     * "download_state" extra before sending.
     */
    private static Intent broadcastIntent;

    public DownLoadService() {
        super("DownLoadService");
    }

    /**
     * 下载应用的静态方法
     */
    public static void startDownload(Context context,
                                     String downloadUrl,
                                     String md5,
                                     boolean isUpdateApk) {
        // Defaults to ad type 3 and a null ad id, which onHandleIntent turns into an empty string.
        startDownload(context, downloadUrl, md5, isUpdateApk, 3, null);
    }

    /**
     * 下载应用的静态方法
     */
    public static void startDownload(Context context,
                                     String downloadUrl,
                                     String md5,
                                     boolean isUpdateApk,
                                     int adType,
                                     String adId) {
        //定于一个downloadingUrls(Map),用来控制防止重复下载(静态方法可能会多次调用)
        if (downloadingUrls == null)
            downloadingUrls = new HashMap<>();

        //先判断文件是否是apk或图片
        if (downloadUrl.endsWith(".apk")
                || downloadUrl.toLowerCase().endsWith(".jpg")
                || downloadUrl.toLowerCase().endsWith(".png")
                || downloadUrl.toLowerCase().endsWith(".gif")
                || downloadUrl.toLowerCase().endsWith(".webp")
                || downloadUrl.toLowerCase().endsWith(".jpeg")) {

            // Reached only for the listed extensions; the apk test is case-sensitive while image
            // suffixes are compared in lower case, so "a.JPG" is accepted but "a.APK" is silently
            // ignored.
            String fileName;
            if (TextUtils.isEmpty(md5)) {
                //获取文件名
                int pos = downloadUrl.lastIndexOf("/");
                // Without md5 the name is the last path segment, e.g. ".../files/game.apk" gives
                // "game.apk".
                fileName = downloadUrl.substring(pos + 1, downloadUrl.length());
            } else {
                // With md5 the name is the md5 plus the URL's suffix from the last dot, e.g. md5
                // "abc" and ".../x.png" give "abc.png", so identical content from different URLs
                // maps to one file.
                int pos = downloadUrl.lastIndexOf(".");
                String postfix = downloadUrl.substring(pos, downloadUrl.length());
                fileName = md5 + postfix;
            }

            //判断是否正在下载
            if (downloadingUrls.containsKey(downloadUrl)) {
                // The map is filled only later in download on the worker thread, so two quick
                // calls can both be queued; download repeats this check.
                return;
            }

            //发送广播的intent
            if (broadcastIntent == null)
                broadcastIntent = new Intent("download_action");

            //开启service,设置一些下载信息
            Intent intent = new Intent(context, DownLoadService.class);
            // onHandleIntent processes only intents carrying this action and ignores all others.
            intent.setAction("intentservice.action.download");
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadMd5", md5);
            intent.putExtra("fileName", fileName);
            intent.putExtra("is_update_apk", isUpdateApk);
            intent.putExtra("adType", adType);
            intent.putExtra("adId", adId);
            context.startService(intent);
        }
    }

    /**
     * IntentService会使用队列管理请求的Intent
     * 需要去实现onHandleIntent()方法，通过传入的Intent参数，
     * 就可以针对不同的请求进行不同的处理
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //判断是否是自定义的intent(通过Intent的action字段)
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService delivers queued intents one at a time on a single worker thread, so
            // downloads are dispatched in the order they were requested.
            if ("intentservice.action.download".equals(action)) {
                String downloadUrl = intent.getStringExtra("downloadUrl");
                String md5 = intent.getStringExtra("downloadMd5");
                String fileName = intent.getStringExtra("fileName");
                boolean isUpdateApk = intent.getBooleanExtra("is_update_apk", false);
                // 3 matches the default used by the four-argument startDownload.
                int adType = intent.getIntExtra("adType", 3);
                String adId = intent.getStringExtra("adId");
                if (adId == null) adId = "";
                download(this, downloadUrl, md5, fileName, isUpdateApk, adType, adId);
            }
        }
    }

    /**
     * Created on the first apk download of this service instance and reused afterwards; once the
     * builder exists, inProgress posts updates for any later download too.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;

    private void download(final Context ctx,
                          final String url,
                          final String md5,
                          String fileName,
                          final boolean isUpdateApk,
                          final int adType,
                          final String adId) {

        //如果包含正在下载的连接
        if (downloadingUrls.containsKey(url)) {
            // 更新广播的状态
            broadcastIntent.putExtra("download_state", "正在下载中...");
            // The state extra is only set here, not sent; it goes out with the next broadcast.
            return;
        }

        // 如果文件已经存在，直接读取文件md5值进行比较
        String filePath = CommConfig.getDir();
        // The same directory and file name are handed to FileCallback, so this existence check
        // sees the result of an earlier download.
        final File file = new File(filePath, fileName);
        // An existing file is reused only when an md5 is given and matches; for an apk that means
        // installing it at once, for an image nothing is done. Without an md5 the file is always
        // fetched again.
        if (file.exists()) {
            if (!TextUtils.isEmpty(md5)) {
                if (url.endsWith(".apk")) {
                    if (Md5Utils.getFileMd5(file).equals(md5)) {
                        installApk(ctx, file);
                        return;
                    }
                } else {
                    if (Md5Utils.getFileMd5(file).equals(md5)) {
                        return;
                    }
                }


            }
        }
        //填充正在下载的map集合
        downloadingUrls.put(url, url);
        // The URL is marked busy before the request starts; onAfter, onError and onResponse each
        // remove it, so a failed download can be retried.
        ApiClient
                .get(url, new FileCallback(filePath, fileName) {
                    private String currentUrl;

                    @Override
                    public void onBefore(HttpRequest request, int id) {
                        // Keeps the URL on the callback so later callbacks know which notification
                        // id to update or cancel.
                        this.currentUrl = url;
                        super.onBefore(request, id);

                        //当start的时候就发送广播设置状态
                        broadcastIntent.putExtra("download_state", "开始下载...");
                        // LocalBroadcastManager delivers only to receivers registered inside this
                        // app's process.
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(broadcastIntent);

                        //如果是apk文件就设置文件状态
                        if (notificationManager == null && url.endsWith(".apk")) {
                            notificationManager = NotificationManagerCompat.from(ctx);
                            //设置提示
                            notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.mipmap.app_icon)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon))
                                    .setContentTitle("下载中..")
                                    .setContentText("......")
                                    .setAutoCancel(true);
                            // url.hashCode() is the notification id that inProgress updates and
                            // the ending callbacks cancel.
                            notificationManager.notify(url.hashCode(), notificationBuilder.build());
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        downloadingUrls.remove(url);
                        //判断是否存在
                        if (notificationManager != null && currentUrl != null) {
                            notificationManager.cancel(currentUrl.hashCode());
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);

                        // progress is a fraction from 0 to 1, turned into a rounded percent, e.g.
                        // 0.374 gives 37.
                        int pro = Math.round(progress * 100);

                        //如果是apk更新,就更新apk下载进度状态
                        if (notificationBuilder != null && pro % 20 == 0) {
                            notificationBuilder.setContentInfo(String.valueOf(pro) + "%")
                                    .setProgress(100, pro, false);
                            //判断要用哪个通知
                            if (currentUrl != null) {
                                notificationManager.notify(currentUrl.hashCode(), notificationBuilder.build());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        downloadingUrls.remove(url);
                        if (notificationManager != null && currentUrl != null) {
                            notificationManager.cancel(currentUrl.hashCode());
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        downloadingUrls.remove(url);
                        if (notificationManager != null && currentUrl != null) {
                            notificationManager.cancel(currentUrl.hashCode());
                        }

                        // Only apk responses go further; downloaded images simply stay in the
                        // directory.
                        if (response.getName().endsWith(".apk")) {
                            // 有md5时先校验文件完整性，不一致则不安装
                            if (!TextUtils.isEmpty(md5) && !md5.equals(Md5Utils.getFileMd5(response))) {
                                response.delete();
                                return;
                            }
                            // 发送广播
                            broadcastIntent.putExtra("download_state", "下载完成...");
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(broadcastIntent);
                            installApk(ctx, response);
                        }
                    }
                });
    }

    public static void installApk(final Context context, File file) {
        try {
            Intent intent = new Intent();
            // NEW_TASK is required because the context may be a service rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于等于7
                data = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider",
                        file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件

            } else {
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as a missing provider or no installer activity, is logged and
            // reported in a long toast that includes the file path.
            e.printStackTrace();
            //安装失败toast提示
            try {
                Toast.makeText(context, "哎呀，安装失败了...请到官网重新下载，或手动打开 " + file + "安装", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
