/*
 * Keeps one app-wide Locale, read once from default SharedPreferences and cached in a static
 * field, and applies it to the process default and to a context's resource configuration. The set
 * methods stamp the locale a screen was built with into the host activity's intent extras. The
 * refresh methods compare that stamp with the current app locale and, on a mismatch, restamp and
 * call the component's LocaleCallback. Each refresh needs its matching set call to have run first
 * on the same intent, since it reads the stamp left there.
 */
package com.brirono.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Locale;

/**
 * Locale helper
 */
public class LocaleHelper {
    private static final String TAG = LocaleHelper.class.getSimpleName();

    // Locale instances built at class load and not kept
    static {
        new Locale("zh", "CN");
        new Locale("zh", "TW");
        new Locale("en");
        new Locale("ja");
        new Locale("ko");
        new Locale("th");
        new Locale("vi");
        new Locale("tl");
        new Locale("id");
        new Locale("fr");
        new Locale("de");
        new Locale("it");
        new Locale("es");
        new Locale("ru");
        new Locale("sv");
        new Locale("ar");
        new Locale("pt");
        new Locale("da");
        new Locale("el");
        new Locale("fi");
        new Locale("nl");
        new Locale("pl");
        Locale.getDefault();
    }

    private LocaleHelper() {
    }

    /**
     * A refresh that finds a changed locale throws IllegalArgumentException if the activity or
     * fragment does not implement this.
     */
    public interface LocaleCallback {
        void onLocaleChanged2(Locale newLocale);
    }

    /**
     * Resources are updated before the stamp is written, so the extra names the locale the
     * activity was configured with.
     */
    public static void setLocaleForActivity(Activity activity) {
        Log.d(TAG, activity.getClass().getSimpleName() + ": " + Locale.getDefault());
        Locale locale = getLocale(activity);
        updateLocale(activity, locale);
        activity.getIntent().putExtra("extra_app_locale", locale);
    }

    public static void refreshActivityLocale(Activity activity) {
        Intent intent = activity.getIntent();
        Locale selfLocale = (Locale) intent.getSerializableExtra("extra_app_locale");
        Locale appLocale = getLocale(activity);
        // A matching stamp means the screen is current and no callback fires.
        if (selfLocale.equals(appLocale)) {
            return;
        }
        // Restamping before notifying keeps a repeated refresh silent; this method changes no
        // resources itself.
        intent.putExtra("extra_app_locale", appLocale);
        Log.w(TAG, activity.getClass().getSimpleName() + " onLocaleChanged(" + appLocale + ")");
        notifyActivityLocaleChanged(activity, appLocale);
    }

    public static void setLocaleForFragment(Fragment fragment) {
        Log.d(TAG, fragment.getClass().getSimpleName() + ": " + Locale.getDefault());
        Locale locale = getLocale(fragment.getActivity());
        Intent intent = fragment.getActivity().getIntent();
        // Keying by hashCode keeps a separate stamp per fragment on the shared activity intent;
        // unlike the activity version, resources are left unchanged.
        String key = "extra_app_locale_" + fragment.hashCode();
        intent.putExtra(key, locale);
    }

    public static void refreshFragmentLocale(Fragment fragment) {
        Intent intent = fragment.getActivity().getIntent();
        String key = "extra_app_locale_" + fragment.hashCode();
        Locale selfLocale = (Locale) intent.getSerializableExtra(key);
        Locale appLocale = getLocale(fragment.getActivity());
        if (selfLocale.equals(appLocale)) {
            return;
        }
        intent.putExtra(key, appLocale);
        Log.w(TAG, fragment.getClass().getSimpleName() + " onLocaleChanged(" + appLocale + ")");
        notifyFragmentLocaleChanged(fragment, appLocale);
    }

    /**
     * Assigned only in getLocale, so this class reads the preferences once per process.
     */
    static private Locale appLocale;

    /**
     * synchronized so two first calls cannot both read preferences; the process default at that
     * moment is the fallback.
     */
    public static synchronized Locale getLocale(Context ctx) {
        if (appLocale == null)
            appLocale = getPersistentLocale(ctx, Locale.getDefault());
        return appLocale;
    }

    private static void notifyActivityLocaleChanged(Activity activity, final Locale newLocale) {
        if (activity instanceof LocaleCallback) {
            ((LocaleCallback) activity).onLocaleChanged2(newLocale);
        } else {
            throw new IllegalArgumentException("Activity should implement LocaleHelper.Callback");
        }
    }

    private static void notifyFragmentLocaleChanged(Fragment fragment, final Locale newLocale) {
        if (fragment instanceof LocaleCallback) {
            ((LocaleCallback) fragment).onLocaleChanged2(newLocale);
        } else {
            throw new IllegalArgumentException("Fragment should implement LocaleHelper.Callback");
        }
    }

    private static synchronized Locale getPersistentLocale(Context ctx, Locale defLocale) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String def = "none";
        String language = sp.getString("app_locale_language", def);
        String country = sp.getString("app_locale_country", def);
        String variant = sp.getString("app_locale_variant", def);
        String name = ctx.getClass().getSimpleName();
        // All three keys must be stored, variant included even if empty; if any reads back as the
        // sentinel none, defLocale is used. Language en, country US and an empty variant give
        // en_US, while a missing variant key falls back.
        if (def.equals(language) || def.equals(country) || def.equals(variant)) {
            Log.w(TAG, name + " getPersistentLocale: " + "null, default: " + defLocale);
            return defLocale;
        } else {
            Locale locale = new Locale(language, country, variant);
            Log.w(TAG, name + " getPersistentLocale: " + locale);
            return locale;
        }
    }

    @SuppressLint("NewApi")
    private static synchronized void updateLocale(Context ctx, Locale newLocale) {
        // The default is set even when the configuration already matches, so Locale.getDefault()
        // follows the app locale.
        Locale.setDefault(newLocale);
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        if (config.locale.equals(newLocale)) {
            // no need to change
            return;
        }
        Log.w(TAG, ctx.getClass().getSimpleName() + " " + config.locale + " -> " + newLocale);
        // API 17 added setLocale, which also sets layout direction; older releases only expose the
        // public locale field.
        if (Build.VERSION.SDK_INT >= 17)
            config.setLocale(newLocale);
        else
            config.locale = newLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

}
