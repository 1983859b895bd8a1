/*
 * Shows centred short toasts through one shared Toast and suppresses repeats of the same text
 * within 2.5 seconds.
 */
package com.brirono.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 吐司
 */
public class ToastUtil {
    private static Toast toast;
    private static long lastShowTime = 0;
    private static long currentShowTime = 0;
    private static String lastText = "";

    public static void showToast(Context context,String string){
        if(context == null){
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.setText(string);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            lastShowTime = System.currentTimeMillis();
            lastText = string;
        } else {
            currentShowTime = System.currentTimeMillis();
            // The same text is shown again only if 2500 ms have passed since the last actual show.
            // For example, a toast shown at 0 ms is skipped at 1000 ms and shown again at 2600 ms;
            // skipped calls do not reset the clock.
            if (string.equals(lastText)){
                if ((currentShowTime - lastShowTime) >= 2500){
                    toast.show();
                    lastShowTime = currentShowTime;
                }
            } else {
                // New text replaces the shared toast at once, however little time has passed.
                lastText = string;
                toast = null;
                toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
                toast.setText(string);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                lastShowTime = currentShowTime;
            }
        }
    }
}
