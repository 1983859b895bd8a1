/*
 * Tests the post-publishing screen, ReleaseActivity, and the feed, DynamicActivity, against
 * ServerRule's server after Screens.signIn stores a user. submit keeps tapping publish until the
 * screen stops refusing for lack of a picture, then waits for it to finish so callers can read its
 * result code and toast. One test publishes a picture file passed by path and follows the post
 * into its category's feed and the server's comment list. Another picks a role picture through
 * RolePickerDialog, and the last checks the refusals on empty input.
 */
package com.brirono.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.app.DynamicCategoryFragment;
import com.brirono.app.RolePickerDialog;
import com.brirono.app.ServerRule;
import com.sakuragamer.jxly.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Publishing a post (upload, then postUserCom) and finding it in the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void signIn() {
        Screens.signIn("release-user");
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response into memory; try-with-resources closes the stream even when the
        // read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps "publish" until the picture's bytes have loaded (the screen refuses until then). */
    private static void submit(final Activity activity) {
        // Each poll clicks publish again and stops once the latest toast is no longer the
        // no-picture refusal. Without the retry, a single early tap would be refused while the
        // picture is still loading.
        ServerRule.awaitRunning(() -> {
            activity.findViewById(R.id.tv_submit).performClick();
            return !"请选择添加图片".equals(ShadowToast.getTextOfLatestToast());
        });
        ServerRule.awaitRunning(activity::isFinishing);
    }

    @Test
    public void publishedPostWithItsUploadedImageComesFirstInItsCategory() throws Exception {
        // The test image is fetched from the server and written to the cache, then handed to the
        // screen by path.
        byte[] png = fetch(server.baseUrl() + "img/release_test.png");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        Files.write(file.toPath(), png);

        // The editor's share and the feed's "+" open the screen with the category and the picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class)
                .putExtra("cid", "2").putExtra("filePath", file.getPath());
        ActivityController<ReleaseActivity> controller = Robolectric.buildActivity(ReleaseActivity.class, intent).setup();
        ReleaseActivity release = controller.get();
        ((EditText) release.findViewById(R.id.et_content)).setText("新的房间布置");
        submit(release);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        assertEquals("发布动态成功", ShadowToast.getTextOfLatestToast());
        // The lifecycle is driven through destroy, and the shared file is expected to be deleted
        // by then.
        controller.pause().stop().destroy();
        assertFalse("the shared picture is removed once the screen closes", file.exists());

        // The feed: tab "房间" (cid 2) lists the new post first, its image being the uploaded bytes.
        final DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        ServerRule.awaitRunning(() -> feed.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        ((android.support.v4.view.ViewPager) feed.findViewById(R.id.viewPager)).setCurrentItem(1);
        // At least three posts must be listed before the first row is read, since the list loads
        // asynchronously.
        ServerRule.awaitRunning(() -> Screens.countOf(Screens.listOf(feed, DynamicCategoryFragment.class, "id", "2")) >= 3);
        View first = Screens.laidOut(Screens.listOf(feed, DynamicCategoryFragment.class, "id", "2")).getChildAt(0);
        assertEquals("新的房间布置", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

        // Page index=1 of the server's cid 2 list; entry 0 is the newest post, the one just
        // published.
        String image = new org.json.JSONObject(new String(fetch(server.baseUrl() + "du/getComList.php?cid=2&index=1"), "UTF-8"))
                .getJSONObject("data").getJSONArray("comList").getJSONObject(0).getString("image");
        // The screen sends the picture as loaded (re-encoded), into the store's bucket.
        assertTrue(image, image.contains("/oss/sakuragamer/"));
        // The stored image URL must actually serve bytes.
        assertTrue(fetch(image).length > 0);
    }

    @Test
    public void publishesARolePicture() {
        final ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseActivity.class).putExtra("cid", "1")).setup().get();
        ServerRule.awaitRunning(() -> {
            // Reset on every poll so getLatestDialog returns the picker opened by this click, not
            // one from an earlier try.
            ShadowDialog.reset();
            release.findViewById(R.id.iv_image).performClick();
            RolePickerDialog picker = (RolePickerDialog) ShadowDialog.getLatestDialog();
            RecyclerView roles = picker.findViewById(R.id.rv_role);
            // The poll ends when the picker shows both roles, one unlocked and one locked.
            return Screens.laidOut(roles).getChildCount() == 2;
        });
        RolePickerDialog picker = (RolePickerDialog) ShadowDialog.getLatestDialog();
        RecyclerView roles = Screens.laidOut((RecyclerView) picker.findViewById(R.id.rv_role));
        // A locked role only raises the toast, and the picker stays open.
        roles.getChildAt(1).performClick(); // locked role
        assertEquals("该角色还未解锁", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // An unlocked role is accepted: the picker closes and the close icon appears on the chosen
        // picture.
        roles.getChildAt(0).performClick();
        assertFalse(picker.isShowing());
        assertEquals(View.VISIBLE, release.findViewById(R.id.iv_close).getVisibility());

        ((EditText) release.findViewById(R.id.et_content)).setText("小樱的新衣服");
        submit(release);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
    }

    @Test
    public void emptyTextOrNoPictureIsRefused() {
        // Built without extras, so there is no category and no picture.
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        // Checks run in order: the empty-text refusal comes first, and the picture refusal appears
        // only once text is present.
        release.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.et_content)).setText("只有文字");
        release.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择添加图片", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());
        // Refusals leave the screen open with the publish button still enabled.
        assertTrue(release.findViewById(R.id.tv_submit).isEnabled());
    }
}
