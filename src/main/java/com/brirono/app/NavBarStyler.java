/*
 * Sets an activity window's navigation bar colour from a screen type number, on API 21 and above
 * only; older devices are left unchanged. Each type from 1 to 14 picks one colour resource, and
 * any other value changes nothing.
 */
package com.brirono.app;

import android.app.Activity;
import android.os.Build;

import com.sakuragamer.jxly.R;

public class NavBarStyler {

    // 按界面类型设置底部导航栏颜色（Android 5.0 及以上）
    public static void applyNavigationBarColor(Activity man, int type) {
        // Window.setNavigationBarColor exists only from Lollipop on, so this guard keeps older
        // platforms from calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Callers must pass the exact number for their screen, for example 5 for the shop
            // colour. There is no default case, so an unknown type leaves the current colour as it
            // is.
            switch (type) {
                case 1:
                    // Each case reads its colour from the activity's own resources, so the active
                    // resource qualifiers of that activity apply.
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_welcome));
                    break;
                case 2:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_navigation));
                    break;
                case 3:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_trans));
                    break;
                case 4:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_main_edit));
                    break;
                case 5:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_shop));
                    break;
                case 6:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_share));
                    break;
                case 7:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_user_center));
                    break;
                case 8:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_lottery));
                    break;
                case 9:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_shop_dialog));
                    break;
                case 10:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_feedback));
                    break;
                case 11:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_lottery_dialog));
                    break;
                // Types 11 and 12 share the lottery dialog colour, so changing that one resource
                // affects both.
                case 12:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_lottery_dialog));
                    break;
                case 13:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_navigation_fragment));
                    break;
                case 14:
                    man.getWindow().setNavigationBarColor(man.getResources().getColor(R.color.navigation_bar_color_clothes));
                    break;

            }
        }
    }
}
