/*
 * Shows a coin top-up store: the user's coin balance, an optional banner carousel and a two-column
 * product grid. Selecting a banner or a product opens a shared PayDialog filled with that item's
 * name, id and price. Store contents and balance come from ChallengeApi as JSON; a response with
 * code "0" is applied to the views. A successful payment reloads both so the balance and offers
 * are current.
 */
package com.brirono.app.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.CoinStoreAdapter;
import com.brirono.app.DensityUtil;
import com.brirono.app.JsonParser;
import com.brirono.app.JxlyApplication;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.PayDialog;
import com.brirono.app.StringCallback;
import com.brirono.app.ToastUtil;
import com.brirono.app.models.CoinStoreResponse;
import com.brirono.app.models.UserCoin;
import com.brirono.app.widget.DetectedGridLayoutManager;
import com.brirono.app.widget.RoundMyAdGallery;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {
    private View bgView;
    private ImageView topImage;

    private LinearLayout contentLayout;
    /**
     * Created in initDialog; both loaders use it, so no request can start before that.
     */
    private ChallengeApi coinRepository;

    private RelativeLayout bannerLayout;
    private RoundMyAdGallery bannerGallery;
    private LinearLayout dotLayout;
    private RecyclerView productRecycler;
    private CoinStoreAdapter productAdapter;
    private TextView coinNumText;

    /**
     * Created on the first banner or product tap and reused after that.
     */
    private PayDialog paymentHelper;
    /**
     * Backs the grid; the same instance is handed to the adapter, so a clicked position indexes
     * straight into it.
     */
    private List<CoinStoreResponse.CoinStoreData.Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Order matters: views are looked up first, then initDialog creates coinRepository and
        // loads the store, and only then can loadUserCoins use the repository.
        initScreenSize();
        initDialog();
        loadUserCoins();
    }

    protected void initScreenSize() {
        coinNumText = findViewById(R.id.tv_coinNum);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bgView = findViewById(R.id.view_bg);
        topImage = findViewById(R.id.iv_top);

        contentLayout = findViewById(R.id.ll_content);

        bannerLayout = findViewById(R.id.rl_Gallery);
        bannerGallery = findViewById(R.id.adGallery);
        dotLayout = findViewById(R.id.ovalLayout);

        productRecycler = findViewById(R.id.recycleView);
        // Two columns, so even positions are in the left column and odd positions in the right.
        productRecycler.setLayoutManager(new DetectedGridLayoutManager(this, 2));
        productRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Position 3 gives 3 % 2 = 1, the right column, so it gets a 5dp left offset; its
                // left neighbour at position 2 gets a 5dp right offset, making a 10dp gap. Each
                // cell also gets a 12dp top offset.
                if (parent.getChildLayoutPosition(view)%2 == 1) {
                    outRect.left = DensityUtil.dpToPx(RechargeActivity.this, 5.0F);
                } else {
                    outRect.right = DensityUtil.dpToPx(RechargeActivity.this, 5.0F);
                }
                outRect.top = DensityUtil.dpToPx(RechargeActivity.this, 12.0F);
            }
        });
        productAdapter = new CoinStoreAdapter(this);
        productRecycler.setAdapter(productAdapter);

        productAdapter.setOnItemClickListener(new CoinStoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (paymentHelper == null) {
                    paymentHelper = new PayDialog(RechargeActivity.this);
                }
                // The callback is set again on every tap, so the dialog always reports to
                // paymentListener.
                paymentHelper.setCallback(paymentListener);
                String source = "充值墨玉";
                // position is the adapter position; it matches products because loadCoinStore
                // fills this list and hands it to the adapter together.
                CoinStoreResponse.CoinStoreData.Product item = products.get(position);
                paymentHelper.setPayInfo(item.getName(), item.getProductId(), "¥" + item.getPrice(), source);
                paymentHelper.show();
            }
        });
    }

    protected void initDialog() {
        coinRepository = new ChallengeApi(this);

        // An UNSPECIFIED spec with size 0 lets the image report its natural size before any layout
        // pass has happened.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topImage.measure(w, h);
        ConstraintLayout.LayoutParams bgParam = (ConstraintLayout.LayoutParams) bgView.getLayoutParams();
        // The background's top margin scales with the header image: with a measured height of
        // 846px it is 846 * 199 / 423 = 398px plus 20dp.
        bgParam.setMargins(DensityUtil.dpToPx(this, 23.0F),
                topImage.getMeasuredHeight() * 199 / 423 + DensityUtil.dpToPx(this, 20.0F),
                DensityUtil.dpToPx(this, 23.0F), DensityUtil.dpToPx(this, 28.0F));
        bgView.setLayoutParams(bgParam);

        topImage.measure(w, h);
        ConstraintLayout.LayoutParams contentParam = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        // The content starts lower than the background: at 846px the top margin is 846 * 283 / 423
        // = 566px plus 31dp, with 33dp side margins.
        contentParam.setMargins(DensityUtil.dpToPx(this, 33.0F),
                topImage.getMeasuredHeight() * 283 / 423 + DensityUtil.dpToPx(this, 31.0F),
                DensityUtil.dpToPx(this, 33.0F), DensityUtil.dpToPx(this, 28.0F));
        contentLayout.setLayoutParams(contentParam);

        loadCoinStore();
    }

    private void loadUserCoins(){
        // With no network, the user sees a message and no balance request is made.
        if (!JxlyApplication.instance.isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            return;
        }
        coinRepository.getUserCoin(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                NetErrorHandler.handle(RechargeActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                UserCoin userCoinResponse = new JsonParser().fromJson(response, UserCoin.class);
                // The response code is compared as the string "0".
                if (userCoinResponse.getCode().equals("0")) {
                    coinNumText.setText(userCoinResponse.getData().getCoinDetail().getCoinNum());
                }
            }
        });
    }

    private void loadCoinStore() {
        coinRepository.getCoinStore(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                NetErrorHandler.handle(RechargeActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                final CoinStoreResponse coinStoreResponse = new JsonParser().fromJson(response, CoinStoreResponse.class);
                if (coinStoreResponse.getCode().equals("0")) {
                    // With no banners, the whole carousel area is hidden.
                    if (coinStoreResponse.getData().getBannerList().size() == 0) {
                        bannerLayout.setVisibility(View.GONE);
                    } else {
                        bannerLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams bannerParam = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
                        // Screen width minus 66dp, which matches the content's 33dp left and right
                        // margins.
                        bannerParam.width = JxlyApplication.screenWidth - DensityUtil.dpToPx(RechargeActivity.this, 66.0F);
                        // Keeps a 634:244 ratio with integer division: a width of 1000px gives
                        // 244000 / 634 = 384px.
                        bannerParam.height = bannerParam.width * 244 / 634;
                        bannerLayout.setLayoutParams(bannerParam);
                        // Collects the banner image URLs in list order, so carousel index i
                        // matches banner i.
                        String[] strUrl = new String[coinStoreResponse.getData().getBannerList().size()];
                        for (int i = 0; i < coinStoreResponse.getData().getBannerList().size(); i++) {
                            strUrl[i] = coinStoreResponse.getData().getBannerList().get(i).getBannerUrl();
                        }
                        bannerGallery.init(RechargeActivity.this, strUrl, null, 4000, dotLayout, R.drawable.dot_focused, R.drawable.dot_normal, 0, 0, 0);
                        bannerGallery.setMyOnItemClickListener(new RoundMyAdGallery.ItemClickListener() {
                            @Override
                            public void onItemPicked(int curIndex) {
                                if (paymentHelper == null) {
                                    paymentHelper = new PayDialog(RechargeActivity.this);
                                }
                                paymentHelper.setCallback(paymentListener);
                                String source = "充值墨玉";
                                // Reads from the response captured when the carousel was set up;
                                // curIndex indexes that banner list.
                                CoinStoreResponse.CoinStoreData.Banner item = coinStoreResponse.getData().getBannerList().get(curIndex);
                                paymentHelper.setPayInfo(item.getName(), item.getProductId(), "¥" + item.getPrice(), source);
                                paymentHelper.show();
                            }
                        });
                    }

                    // Cleared before adding so a reload replaces the grid rather than appending to
                    // it.
                    products.clear();
                    products.addAll(coinStoreResponse.getData().getProductList());
                    // The adapter gets the same list instance; notifyDataSetChanged then redraws
                    // every cell.
                    productAdapter.setItems(products, false);
                    productAdapter.notifyDataSetChanged();
                } else {
                    // A non-zero code shows the server's message, and the grid and banners stay as
                    // they were.
                    ToastUtil.showToast(RechargeActivity.this, coinStoreResponse.getMsg());
                }
            }
        });
    }

    private PayDialog.PayCallback paymentListener = new PayDialog.PayCallback(){

        @Override
        public void onPayFinished(boolean isPaySuccess) {

        }

        @Override
        public void onPayFailed() {
            // Closes the pay dialog if it is still on screen.
            if (paymentHelper != null && paymentHelper.isShowing()) {
                paymentHelper.dismiss();
            }
        }

        @Override
        public void onPayResult(int payCode, int resultCode, String payMsg, String productTid) {
            if (paymentHelper != null && paymentHelper.isShowing()) {
                paymentHelper.dismiss();
            }
            // Only a resultCode of 0 counts as success; it shows a confirmation and reloads both
            // the store and the balance.
            if (resultCode == 0) {
                ToastUtil.showToast(RechargeActivity.this , "充值成功");
                loadCoinStore();
                loadUserCoins();
            }
        }

        @Override
        public void onAwardGranted() {

        }
    };
}
