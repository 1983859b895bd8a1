/*
 * Shows content categories as tabs over a ViewPager of fragments and lets the user open
 * ReleaseActivity for the selected category. onCreate binds the views, shows the loading view and
 * calls initDialog. initDialog first makes sure a token exists, then loads categories through
 * ChallengeApi. On success, categories and fragments are filled in step and the pager adapter is
 * attached. On failure the loading view switches to its error status and offers a retry. The
 * adapter and the add button both index categories by pager position, so the two lists must stay
 * aligned.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.BaseActivity;
import com.brirono.app.JxlyApplication;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DynamicCategoryFragment;
import com.brirono.app.JsonParser;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.StringCallback;
import com.brirono.app.SpecialFragment;
import com.brirono.app.ToastUtil;
import com.brirono.app.models.CategoryResponse;
import com.brirono.app.widget.LoadingView;
import com.brirono.binding.BindingPrefs;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部布局装饰类页面
 */
public class DynamicActivity extends BaseActivity implements View.OnClickListener {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private ChallengeApi dataLoader;
    private LoadingView loadingView;
    private ImageView backgroundView;
    /**
     * fragments.get(i) is the page for categories.get(i); onResponse fills both lists in the same
     * loop.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<CategoryResponse.Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        dataLoader = new ChallengeApi(this);
        initScreenSize();

        // Status 0 is set before every load attempt, including retries, and every error path sets
        // 2.
        loadingView.setLoadingStatus(0);
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry reruns the whole chain, checking the token again and then reloading the
                // categories.
                loadingView.setLoadingStatus(0);
                initDialog();
            }

            @Override
            public void onStatusClick() {
                // Tapping the status area closes the screen instead of retrying.
                finish();
            }
        });
        initDialog();
        // The background spans the screen width at a 760:152 ratio, e.g. width 1080 gives height
        // 1080*152/760 = 216, with integer division truncating.
        backgroundView.getLayoutParams().width = JxlyApplication.screenWidth;
        backgroundView.getLayoutParams().height = JxlyApplication.screenWidth * 152 / 760;
    }

    protected void initScreenSize() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        tabLayout = (SmartTabLayout) findViewById(R.id.smartTabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
    }

    protected void initDialog() {
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                dataLoader.getComCategory(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingView.setLoadingStatus(2);
                        NetErrorHandler.handle(DynamicActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParser jsonParser = new JsonParser();
                        CategoryResponse categoryResponse = jsonParser.fromJson(response, CategoryResponse.class);
                        // Code "0" is treated as success; any other code shows the server's
                        // message and the error status.
                        if (categoryResponse.getCode().equals("0")) {
                            loadingView.hide();
                            categories.clear();
                            categories.addAll(categoryResponse.getData());

                            for (CategoryResponse.Category category : categories) {
                                // The SpecialFragment.CATEGORY_ID category gets a SpecialFragment
                                // and every other category a DynamicCategoryFragment; getItem
                                // repeats this test to choose its cast.
                                if(category.getCid().equals(SpecialFragment.CATEGORY_ID)){
                                    fragments.add(new SpecialFragment());
                                }else {
                                    fragments.add(new DynamicCategoryFragment());
                                }
                            }
                            viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
                            // Keeps one page on each side of the current one alive.
                            viewPager.setOffscreenPageLimit(1);
                            tabLayout.setViewPager(viewPager);
                        } else {
                            loadingView.setLoadingStatus(2);
                            ToastUtil.showToast(DynamicActivity.this, categoryResponse.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // Without a valid token the screen shows a toast and closes.
                loadingView.setLoadingStatus(2);
                ToastUtil.showToast(DynamicActivity.this, "登录已失效");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Until categories have loaded there is no current category to pass, so the button
                // does nothing.
                if (categories.isEmpty()) {
                    break;
                }
                // The cid of the page currently shown is passed as the "cid" extra.
                startActivity(new Intent(this, ReleaseActivity.class)
                        .putExtra("cid", categories.get(viewPager.getCurrentItem()).getCid()));
                break;
        }
    }

    class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The same cid test as when the fragments were built, so each cast matches the type
            // that was created. Only a DynamicCategoryFragment receives its category id as the
            // "id" argument.
            if(categories.get(position).getCid().equals(SpecialFragment.CATEGORY_ID)){
                SpecialFragment specialFragment = (SpecialFragment) fragments.get(position);
                return specialFragment;
            }else {
                DynamicCategoryFragment dynamicCategoryFragment = (DynamicCategoryFragment) fragments.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", categories.get(position).getCid());
                dynamicCategoryFragment.setArguments(bundle);
                return dynamicCategoryFragment;
            }
        }

        @Override
        public int getCount() {
            // The page count follows the fragments list, which has one entry per loaded category.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // SmartTabLayout reads these category names as tab titles once setViewPager is called.
            return categories.get(position).getcName();
        }
    }
}
