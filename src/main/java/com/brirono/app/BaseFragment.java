package com.brirono.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's fragments. Like BaseActivity it can hold child pages: they are added to a
 * container of this fragment's view, looked up by tag, and shown or hidden in place.
 */
public class BaseFragment extends Fragment {

    public Fragment getFragmentByTag(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds fragment to the view viewId under tag, hidden at once unless isShow.
     */
    public void addFragment(Fragment fragment, int viewId, int enterAnim, int exitAnim, String tag, boolean isShow) {
        FragmentManager fm = getChildFragmentManager();
        if (isShow) {
            fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(viewId, fragment, tag).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).add(viewId, fragment, tag).hide(fragment).commitAllowingStateLoss();
        }
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException ignore) {
        }
    }

    /**
     * Shows an added fragment that is hidden (isShow) or hides it (!isShow); one not added is left
     * alone.
     */
    public void switchFragment(Fragment fragment, int enterAnim, int exitAnim, boolean isShow) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        if (isShow) {
            if (fragment.isHidden()) {
                fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).show(fragment).commitAllowingStateLoss();
            }
        } else {
            fm.beginTransaction().setCustomAnimations(enterAnim, exitAnim).hide(fragment).commitAllowingStateLoss();
        }
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException ignore) {
        }
    }
}
