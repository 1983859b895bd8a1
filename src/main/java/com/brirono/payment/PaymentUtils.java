/*
 * Static helpers: one records a finished payment as a flag in private preferences, the others
 * gather app and device details into a request parameter map.
 */
package com.brirono.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.brirono.app.DeviceIdTracker;
import com.brirono.app.LocaleHelper;
import com.brirono.app.SignatureVerifier;

import java.util.Map;

public class PaymentUtils {

    public static void markPaymentDone(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("validator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("payment_done", true);
        // apply writes to disk in the background, while the new value is visible to readers of
        // these preferences at once.
        editor.apply();
    }

    public static String getDeviceId(Context ctx) {
        return DeviceIdTracker.getDeviceId(ctx, "com.wecut");
    }

    /**
     * Adds seven entries, replacing any existing values under the same keys; osid is always "2".
     */
    static public void fillRequestParams(Context ctx, Map<String, String> hash)
    {
        hash.put("appversion", getAppVersion(ctx));
        hash.put("osid", "2");
        hash.put("screen", getScreenSize(ctx));
        hash.put("pkgname", ctx.getPackageName());
        hash.put("deviceId", getDeviceId(ctx));
        hash.put("lang", LocaleHelper.getLocale(ctx).toString() );
        hash.put("appSign", SignatureVerifier.getSignatureMd5(ctx, ctx.getPackageName()));
    }

    private static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Used when the package manager cannot find this app's own package.
        return "1.0";
    }

    private static String getScreenSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Width and height are joined with no separator, so 1080 by 1920 pixels gives "10801920".
        return dm.widthPixels + "" + dm.heightPixels;
    }

}
