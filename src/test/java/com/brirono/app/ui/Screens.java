package com.brirono.app.ui;


import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;



/**
 * Small helpers of the community screen tests.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Stores the logged-in token where the app reads it: the default preferences, and the
     * preferences BindingPrefs keeps from the first application of this test run.
     */
    static void signIn(String token) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", token).commit();
        com.brirono.binding.BindingPrefs.getPrefs(app).edit().putString("token", token).commit();
        freshToasts();
    }

    /**
     * ToastUtil drops a repeat of its last text for 2.5 s of the looper clock, which starts again
     * with each test; a neutral text first lets each test see its own toasts.
     */
    static void freshToasts() {
        com.brirono.app.ToastUtil.showToast(org.robolectric.RuntimeEnvironment.getApplication(), "test " + System.nanoTime());
        org.robolectric.shadows.ShadowToast.reset();
    }

    /** Measures and lays out a list as on a tall screen, so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The list of the activity's fragment of the given class whose argument key has the value. */
    static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> type, String key, String value) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && value.equals(f.getArguments().getString(key)) && f.getView() != null) {
                return f.getView().findViewById(com.sakuragamer.jxly.R.id.recycleView);
            }
        }
        return null;
    }

    static int countOf(RecyclerView list) {
        return list == null ? -1 : list.getAdapter().getItemCount();
    }
}
