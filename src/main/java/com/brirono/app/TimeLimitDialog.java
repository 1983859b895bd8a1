package com.brirono.app;

import android.support.v4.app.FragmentManager;

/**
 * Opens the limited-time sale card (DressTimeLimitDialog) once: a card already showing is left
 * alone. entryType 1 home, 2 editor, 3 automatic.
 */
public class TimeLimitDialog {

    public static final String TAG = DressTimeLimitDialog.class.getName();

    public static DressTimeLimitDialog show(FragmentManager fragmentManager, int entryType,
                                            DressTimeLimitDialog.SaleDressOrderListener listener) {
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            return null;
        }
        DressTimeLimitDialog dialog = DressTimeLimitDialog.newInstance();
        dialog.setOrderListener(listener);
        dialog.showDialog(fragmentManager, TAG, entryType);
        return dialog;
    }
}
