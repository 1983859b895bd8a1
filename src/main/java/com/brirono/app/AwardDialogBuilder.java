package com.brirono.app;

import android.content.Context;

import com.brirono.app.ui2.dialog.AwardDialog;

/**
 * The award dialog as the screens build it, with AwardItem as the plain prize entry (a thumbnail
 * URL).
 */
public class AwardDialogBuilder extends AwardDialog {

    public static class AwardItem implements AwardDialog.AwardDialogItem {
        private final String thumb;

        public AwardItem(String thumb) {
            this.thumb = thumb;
        }

        @Override
        public String getThumb() {
            return thumb;
        }
    }

    public AwardDialogBuilder(Context context) {
        super(context);
    }
}
