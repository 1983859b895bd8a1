package com.brirono.app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brirono.app.AppConfig;
import com.brirono.app.AppInfoHelper;
import com.brirono.app.ServerRule;
import com.brirono.binding.BindingPrefs;
import com.brirono.app.SignDialog;
import com.brirono.app.widget.UpdateDialog;
import com.brirono.app.ui.MainActivity;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signedOut() {
        // BindingPrefs keeps its SharedPreferences across tests of one class.
        BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppConfig.appCheck = null;
    }

    private static String token() {
        return BindingPrefs.getPrefs(RuntimeEnvironment.getApplication()).getString("token", "");
    }

    @Test
    public void guestReachesHomeAndSeesTheServersCoins() throws Exception {
        HomeActivity home = ServerRule.guestHome();
        TextView coins = home.findViewById(R.id.tv_coinNum);
        ServerRule.await(() -> !token().isEmpty() && coins.getText().toString().equals(server.coins(token())));
    }

    @Test
    public void serverSwitchingTheAppOffClosesHome() {
        // The config the application asked for as it started is in; switched off, it is asked for again as at start.
        ServerRule.await(() -> AppConfig.appCheck != null);
        server.get("stub/config?appSwitch=false");
        AppConfig.appCheck = null;
        new AppInfoHelper(RuntimeEnvironment.getApplication()).start();
        assertTrue(ServerRule.guestHome().isFinishing());
    }

    @Test
    public void dailySignInIsClaimedOnceADay() throws Exception {
        HomeActivity home = ServerRule.guestHome();
        // The update offer comes first (the server's latest version is newer); later closes it.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_cancel).performClick();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof SignDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign_title)).getText().toString().startsWith("已连续签到")
                && ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_receive)).isEnabled());
        Dialog sign = ShadowDialog.getLatestDialog();
        int before = Integer.parseInt(server.coins(token()));
        sign.findViewById(R.id.btn_sign_receive).performClick();
        ServerRule.await(() -> "今日已签到".equals(((Button) sign.findViewById(R.id.btn_sign_receive)).getText().toString()));
        assertTrue(Integer.parseInt(server.coins(token())) > before);

        // The sign button opens the dialog again: today is taken, and a second claim gives nothing.
        int after = Integer.parseInt(server.coins(token()));
        home.findViewById(R.id.btn_sign).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof SignDialog);
        // Home took the claim made in the popup: the dialog opens with today's claim done.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.findViewById(R.id.btn_sign_receive).isEnabled());
        again.findViewById(R.id.btn_sign_receive).performClick();
        ServerRule.await(() -> "今日已签到".equals(((Button) again.findViewById(R.id.btn_sign_receive)).getText().toString()));
        assertEquals(after, Integer.parseInt(server.coins(token())));
    }

    @Test
    public void anUpdateCheckThatOffersNoUpdateLetsTheSignDialogShow() {
        // The start-up config found a newer version; this copy already is that version, so the
        // update check Home makes offers nothing.
        ServerRule.await(() -> AppConfig.appCheck != null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.1.0";
        ServerRule.guestHome();
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof SignDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void floatingIconOpensTheStoreWhoseUseOpensTheEditor() throws Exception {
        HomeActivity home = ServerRule.guestHome();
        ViewGroup layer = home.findViewById(R.id.fl_dynamic_icon);
        // The server's icon group (store, then lottery) shows its first icon and reports it (683).
        ServerRule.awaitRunning(() -> layer.getChildCount() == 1 && server.get("stub/events").contains("683"));
        layer.getChildAt(0).performClick();
        ServerRule.await(() -> server.get("stub/events").contains("684"));
        Intent toStore = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), toStore.getComponent().getClassName());

        // With the spring package (category 11) owned, its "use" opens the editor wearing it.
        assertTrue(server.get("du/payWithCoin.php?productId=p1", token()).contains("\"code\":0"));
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, toStore).setup().get();
        RecyclerView list = store.findViewById(R.id.rl_matter_shop);
        ServerRule.awaitRunning(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_btn_go_to_edit).getVisibility() == View.VISIBLE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_btn_go_to_edit).performClick();
        Intent editor = shadowOf(store).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("dressData").contains("\"dressupId\":\"404\""));
    }
}
