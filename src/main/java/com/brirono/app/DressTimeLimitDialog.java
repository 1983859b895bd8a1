/*
 * Shows a full-screen, non-cancelable dialog offering one time-limited dress: the first cached
 * home offer or the first cached edit offer, chosen by the entry type given to showDialog.
 * setupViews reads both cached lists and calls showDressInfo, which fills the preview, prices and
 * item list and records sourceType; onClick later acts on the same choice. While the dress is
 * locked, the price button checks the token and opens the embedded PaymentDialog, marking the
 * shared AppPrefs.paySource with 3. A successful result carrying that mark flips the card to its
 * unlocked state and notifies the listener. Once unlocked, the button hands the dress to the
 * listener and closes.
 */
package com.brirono.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.entity.SaleDressInfo;
import com.brirono.app.ui.MainActivity;
import com.brirono.app.widget.RoundFrameLayout;
import com.brirono.binding.BindingPrefs;
import com.brirono.binding.PaymentDialog;
import com.sakuragamer.jxly.R;

import java.util.List;

public class DressTimeLimitDialog extends DialogFragment implements View.OnClickListener {

    private ConstraintLayout contentBackground;
    private FrameLayout priceButton;
    private ImageView previewImage;
    private TextView originalPriceText, priceText;
    private RecyclerView saleDressList;
    private FrameLayout rfLayout;
    private LinearLayout payLayout, useLayout;
    private Animation jumpAnimation;
    private ImageView closeButton;
    /**
     * Entry type passed to showDialog: 1 opens the home offer and 2 the edit offer. 3 is the
     * automatic popup, which the AppConfig flags resolve to one of the other two.
     */
    private int entryType;
    /**
     * Only showDressInfo sets this, to 1 or 2. It stays 0 when entry type 3 finds neither
     * AppConfig flag set, and onPaymentResult then calls neither purchase callback.
     */
    private int sourceType;//从首页还是从背包编辑跳转过来
    private String productId;
    private SaleDressAdapter adapter;
    private List<SaleDressInfo.DressHomeInfo> homeDressInfos;
    private List<SaleDressInfo.DressEditInfo> editDressInfos;
    private SaleDressInfo.DressHomeInfo homeDressInfo;
    private SaleDressInfo.DressEditInfo editDressInfo;
    private DressTimeLimitDialog.SaleDressOrderListener orderListener;
    /**
     * Found or added by setupPaymentFragment during onCreateView, so it exists before any click
     * reaches onClick.
     */
    private PaymentDialog paymentFragment;

    /**
     * The arguments bundle is empty; the entry type is supplied afterwards through showDialog.
     */
    public static DressTimeLimitDialog newInstance() {

        Bundle args = new Bundle();

        DressTimeLimitDialog fragment = new DressTimeLimitDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen dialog theme is applied before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogTheme_SignFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dress_time_limit, container, false);
        initViews(view);
        setupViews();
        // The key listener consumes the first back press and setCancelable(false) blocks
        // cancelling, so the dialog closes through dismiss() calls rather than back or outside
        // taps.
        getDialog().setOnKeyListener(keyListener);
        getDialog().setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check repeats on every onStart. A notched display gets FLAG_FORCE_NOT_FULLSCREEN on
        // the dialog window and any other display gets FLAG_FULLSCREEN.
        NotchHelper.checkNotch(getActivity(), new NotchHelper.NotchCallback() {

            @Override
            public void onNotchChecked(boolean isNotchScreen) {
                if(isNotchScreen){
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }else{
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
    }

    private void initViews(View view) {
        closeButton = view.findViewById(R.id.close);
        contentBackground = view.findViewById(R.id.content_bg);
        // Builds the panel background with a solid fill, corner radius 20 and a 3 dp stroke
        // converted to pixels, then applies it to content_bg.
        DrawableUtils.GradientBuilder builder = DrawableUtils.newGradientBuilder();
        builder.setSolidColor("#FFEEF5");
        builder.setCornerRadius(getContext(), 20);
        builder.setStroke(DensityUtil.dpToPx(getContext(), 3), "#FFA3CF");
        builder.applyTo(contentBackground);
        priceButton = view.findViewById(R.id.btn_fl_price);

        previewImage = view.findViewById(R.id.img_preview);
        originalPriceText = view.findViewById(R.id.txt_originPrice);
        // ORs the strike-through bit into the existing paint flags, so the old price is crossed
        // out while the other flags stay set.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        priceText = view.findViewById(R.id.txt_price);


        saleDressList = view.findViewById(R.id.rl_sale_dress);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        saleDressList.setLayoutManager(layoutManager);

        RoundFrameLayout rfImgLayout = view.findViewById(R.id.rf_img);

        rfLayout = view.findViewById(R.id.fl_rf_layout);
        // Gives fl_rf_layout the same radius and stroke as the panel, but with a white fill.
        DrawableUtils.GradientBuilder rfBuilder = DrawableUtils.newGradientBuilder();
        rfBuilder.setSolidColor("#ffffff");
        rfBuilder.setCornerRadius(getContext(), 20);
        rfBuilder.setStroke(DensityUtil.dpToPx(getContext(), 3), "#FFA3CF");
        rfBuilder.applyTo(rfLayout);

        RoundFrameLayout rfRlLayout = view.findViewById(R.id.rf_rl_layout);

        payLayout = view.findViewById(R.id.pay_layout);
        useLayout = view.findViewById(R.id.use_layout);

        // Runs last in initViews, so payment is ready before setupViews starts the card logic.
        setupPaymentFragment();
    }

    private void setupViews() {
        closeButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);

        // The jump animation starts as soon as the views are set up, whatever the dress state.
        jumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.btn_jump);
        priceButton.startAnimation(jumpAnimation);
        // size() is called on both results, so each cache read must return a list, possibly empty,
        // never null.
        homeDressInfos = DressCache.readSaleDressHomeList();
        editDressInfos = DressCache.readSaleDressEditList();
        // Only the first entry of each list is used. An empty list leaves the matching info null,
        // and showDressInfo then skips filling the card.
        if (homeDressInfos.size() != 0) {
            homeDressInfo = homeDressInfos.get(0);
        }

        if (editDressInfos.size() != 0) {
            editDressInfo = editDressInfos.get(0);
        }
        adapter = new SaleDressAdapter(getContext());
        // The padding resource is read as a raw float, treated as dp and converted to pixels, then
        // used as the left and right offset of each item, with 4 as the last offset.
        int rlLeftPadding = DensityUtil.dpToPx(getActivity(), getDimensionFloat(getActivity(), R.dimen.sale_dress_rl_padding));
        saleDressList.addItemDecoration(new ItemOffsetDecoration(rlLeftPadding, 0, rlLeftPadding, 4));
        saleDressList.setAdapter(adapter);

        // Relies on entryType having been assigned by showDialog before the view was created.
        showDressInfo(entryType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.btn_fl_price:
                // With no listener set, the price button does nothing, even when the dress is
                // still locked.
                if (orderListener == null) return;
                // entryType, not sourceType, picks the branch. For 3, the AppConfig flags are
                // tested in the same order as in showDressInfo, so the button acts on the dress
                // that is displayed.
                switch (entryType) {
                    case 1:
                        // A visible pay layout means showDressInfo saw isUnlock "0" and no payment
                        // has succeeded yet. The label string names the entry point, both for
                        // statistics and for the payment dialog.
                        if (payLayout.getVisibility() == View.VISIBLE) {
                            Analytics.trackEvent(this.getContext(), "pro_info_buy", "首页限时卡片");
                            EventStatHelper.reportWithProduct(this.getContext(), "pro_info_buy", "首页限时卡片", homeDressInfo.getProductId());
                            // Payment opens only after ensureToken succeeds; on failure nothing
                            // happens and the dialog stays open. Setting paySource to 3 marks the
                            // payment as started here, and onPaymentResult checks for that mark.
                            BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                                @Override
                                public void onSuccess() {
                                    productId = homeDressInfo.getProductId();
                                    AppPrefs.paySource = 3;
                                    paymentFragment.show(homeDressInfo.getName(), homeDressInfo.getProductId(), homeDressInfo.getPrice(), "首页限时卡片");
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            // Unlocked path: the fourth argument is true when the pay layout is
                            // GONE, which is how showDressInfo and a successful payment leave it.
                            // The dialog closes after the listener call.
                            orderListener.onDressOrder(homeDressInfo.getName(), homeDressInfo.getProductId(), homeDressInfo.getPrice(), payLayout.getVisibility() == View.GONE, sourceType);
                            dismiss();
                        }
                        break;
                    case 2:
                        if (payLayout.getVisibility() == View.VISIBLE) {
                            // The host activity must be a MainActivity or the cast throws. Its
                            // "actionChallenge" origin only changes the label used for statistics
                            // and for the payment dialog.
                            if ("actionChallenge".equals(((MainActivity)getActivity()).getIntentFrom())) {
                                Analytics.trackEvent(this.getContext(), "pro_info_buy", "从挑战编辑-限时卡片");
                                EventStatHelper.reportWithProduct(this.getContext(), "pro_info_buy", "从挑战编辑-限时卡片", editDressInfo.getProductId());
                                BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        productId = editDressInfo.getProductId();
                                        AppPrefs.paySource = 3;
                                        paymentFragment.show(editDressInfo.getName(), editDressInfo.getProductId(), editDressInfo.getPrice(), "从挑战编辑-限时卡片");
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else {
                                Analytics.trackEvent(this.getContext(), "pro_info_buy", "编辑限时卡片");
                                EventStatHelper.reportWithProduct(this.getContext(), "pro_info_buy", "编辑限时卡片", editDressInfo.getProductId());
                                BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        productId = editDressInfo.getProductId();
                                        AppPrefs.paySource = 3;
                                        paymentFragment.show(editDressInfo.getName(), editDressInfo.getProductId(), editDressInfo.getPrice(), "编辑限时卡片");
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        } else {
                            orderListener.onDressOrder(editDressInfo.getName(), editDressInfo.getProductId(), editDressInfo.getPrice(), payLayout.getVisibility() == View.GONE, sourceType);
                            dismiss();
                        }
                        break;
                    case 3://自动弹出限时卡片
                        // The home flag wins over the edit flag, as in showDressInfo. With neither
                        // flag set, the click has no effect.
                        if (AppConfig.showHomeSaleDress) {
                            if (payLayout.getVisibility() == View.VISIBLE) {
                                Analytics.trackEvent(this.getContext(), "pro_info_buy", "自动弹出限时卡片");
                                EventStatHelper.reportWithProduct(this.getContext(), "pro_info_buy", "自动弹出限时卡片", homeDressInfo.getProductId());
                                BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {
                                    @Override
                                    public void onSuccess() {
                                        productId = homeDressInfo.getProductId();
                                        AppPrefs.paySource = 3;
                                        paymentFragment.show(homeDressInfo.getName(), homeDressInfo.getProductId(), homeDressInfo.getPrice(), "自动弹出限时卡片");
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else {
                                orderListener.onDressOrder(homeDressInfo.getName(), homeDressInfo.getProductId(), homeDressInfo.getPrice(), payLayout.getVisibility() == View.GONE, sourceType);
                                dismiss();
                            }

                        } else if (AppConfig.showEditSaleDress) {
                            if (payLayout.getVisibility() == View.VISIBLE) {
                                Analytics.trackEvent(this.getContext(), "pro_info_buy", "自动弹出限时卡片");
                                EventStatHelper.reportWithProduct(this.getContext(), "pro_info_buy", "自动弹出限时卡片", editDressInfo.getProductId());
                                BindingPrefs.ensureToken(getContext(), new BindingPrefs.TokenCallback() {

                                    @Override
                                    public void onSuccess() {
                                        productId = editDressInfo.getProductId();
                                        AppPrefs.paySource = 3;
                                        paymentFragment.show(editDressInfo.getName(), editDressInfo.getProductId(), editDressInfo.getPrice(), "自动弹出限时卡片");
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            } else {
                                orderListener.onDressOrder(editDressInfo.getName(), editDressInfo.getProductId(), editDressInfo.getPrice(), payLayout.getVisibility() == View.GONE, sourceType);
                                dismiss();
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void setupPaymentFragment() {
        String tag = PaymentDialog.class.getName();
        // An existing child with this tag is reused. The payment callback is attached to whichever
        // instance is used.
        paymentFragment = (PaymentDialog) getChildFragmentManager()
                .findFragmentByTag(tag);
        // A new instance is added visibly into layout_payment without animations, and addFragment
        // runs the commit at once.
        if (paymentFragment == null) {
            paymentFragment = new PaymentDialog();
            addFragment(paymentFragment, R.id.layout_payment, 0, 0, tag, true);
        }
            paymentFragment.setPaymentCallback(new PaymentDialog.PaymentCallback() {

                // An award claim is reported to the listener as onPaymentStart.
                @Override
                public void onAwardClaimed() {
                    if(orderListener != null){
                        orderListener.onPaymentStart();
                    }
                }

                // A failure is reported as onPaymentFinish; the card's views do not change.
                @Override
                public void onPaymentFailed() {
                    if (orderListener != null) {
                        orderListener.onPaymentFinish();
                    }
                }

                @Override
                public void onPaymentResult(int paymentType, int resultCode,
                                            String resultInfo, String price) {
                    // Handles only a successful result (code 0) for a payment started by this
                    // dialog. Resetting paySource to 999 makes later results ignored until another
                    // click sets it back to 3.
                    if (resultCode == 0 && AppPrefs.paySource == 3) {
                        AppPrefs.paySource = 999;
                        // Shows the same views that showDressInfo shows for isUnlock "1", so the
                        // next click goes to onDressOrder instead of payment.
                        originalPriceText.setVisibility(View.GONE);
                        payLayout.setVisibility(View.GONE);
                        useLayout.setVisibility(View.VISIBLE);
                        AccountManager.getInstance(getContext()).setNeedRefreshDress(true);
                        AccountManager.getInstance(getContext()).setNeedRefreshHome(true);
                        if (orderListener != null) {
                            // sourceType decides which purchase callback receives the price
                            // string; any other value calls neither.
                            if (sourceType == 1) {
                                orderListener.onHomeDressPurchased(price);
                            } else if (sourceType == 2) {
                                orderListener.onEditDressPurchased(price);
                            }

                        }
                    }
                }

                // Closing the payment dialog triggers nothing here.
                @Override
                public void onPaymentClosed(boolean shown) {

                }
            });
    }

    /**
     * Adds the fragment to the child manager in containerViewId under tag, with the given enter
     * and exit animations. With add false, it is added already hidden.
     */
    public void addFragment(Fragment fragment, int containerViewId,
                            int toEnter, int toExit, String tag, boolean add) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (add) {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(toEnter, toExit)
                    .add(containerViewId, fragment, tag).commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(toEnter, toExit)
                    .add(containerViewId, fragment, tag)
                    .hide(fragment).commit();
        }
        // Runs the commit immediately so the child is attached before this method returns. An
        // IllegalStateException from this call is dropped.
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * The parameter is the entry type. Entry 3 is logged as an automatic popup and resolved by the
     * AppConfig flags, and the resolved type is stored in the field sourceType. Example: entry 3
     * with showHomeSaleDress false and showEditSaleDress true shows the edit offer and sets
     * sourceType to 2.
     */
    private void showDressInfo(int sourceType) {
        int type = sourceType;
        if (type == 3) {
            Analytics.trackEvent(getContext(), "pro_info_show", "自动弹出限时卡片");
            EventStatHelper.report(getContext(), "pro_info_show", "自动弹出限时卡片");
            if (AppConfig.showHomeSaleDress) {
                type = 1;
            } else if (AppConfig.showEditSaleDress) {
                type = 2;
            }
        }

        // If type is still 3 because neither flag is set, no case matches and the card keeps its
        // layout defaults.
        switch (type) {
            case 1:
                this.sourceType = 1;
                // A null info, which comes from an empty cached list, skips all filling, but
                // sourceType is still set.
                if (homeDressInfo != null) {
                    Analytics.trackEvent(getContext(), "pro_info_show", "首页限时卡片");
                    EventStatHelper.report(getContext(), "pro_info_show", "首页限时卡片");
                    List<SaleDressInfo.DressUpBean> listDressUpBean = homeDressInfo.getDressupJson();
                    // isUnlock "0" shows the pay layout and the struck-through original price, and
                    // "1" shows the use layout. Any other value leaves the three views unchanged.
                    if ("0".equals(homeDressInfo.getIsUnlock())) {//未购买
                        payLayout.setVisibility(View.VISIBLE);
                        useLayout.setVisibility(View.GONE);
                        originalPriceText.setVisibility(View.VISIBLE);
                    } else if ("1".equals(homeDressInfo.getIsUnlock())) {//购买过
                        payLayout.setVisibility(View.GONE);
                        useLayout.setVisibility(View.VISIBLE);
                        originalPriceText.setVisibility(View.GONE);
                    }
                    // Both prices and the preview are filled in either state, even when the
                    // original price is hidden.
                    originalPriceText.setText(getContext().getResources().getString(R.string.time_limit_origin_price) + " " + homeDressInfo.getOriginPrice());
                    priceText.setText(getContext().getResources().getString(R.string.time_limit_price) + " " + homeDressInfo.getPrice());
                    ImageLoader.with(getContext()).load(homeDressInfo.getPreview()).withDefaultOptions().into(previewImage);
                    adapter.setDressList(listDressUpBean, true);
                }
                break;
            case 2:
                this.sourceType = 2;
                if (editDressInfo != null) {
                    if ("actionChallenge".equals(((MainActivity)getActivity()).getIntentFrom())) {
                        Analytics.trackEvent(getContext(), "pro_info_show", "从挑战编辑-限时卡片");
                        EventStatHelper.report(getContext(), "pro_info_show", "从挑战编辑-限时卡片");
                    }else{
                        Analytics.trackEvent(getContext(), "pro_info_show", "编辑限时卡片");
                        EventStatHelper.report(getContext(), "pro_info_show", "编辑限时卡片");
                    }
                    List<SaleDressInfo.DressUpBean> listDressUpBean = editDressInfo.getDressupJson();
                    if ("0".equals(editDressInfo.getIsUnlock())) {//未购买
                        payLayout.setVisibility(View.VISIBLE);
                        useLayout.setVisibility(View.GONE);
                        originalPriceText.setVisibility(View.VISIBLE);
                    } else if ("1".equals(editDressInfo.getIsUnlock())) {//购买过
                        payLayout.setVisibility(View.GONE);
                        useLayout.setVisibility(View.VISIBLE);
                        originalPriceText.setVisibility(View.GONE);
                    }
                    originalPriceText.setText(getContext().getResources().getString(R.string.time_limit_origin_price) + " " + editDressInfo.getOriginPrice());
                    priceText.setText(getContext().getResources().getString(R.string.time_limit_price) + " " + editDressInfo.getPrice());
                    ImageLoader.with(getContext()).load(editDressInfo.getPreview()).withDefaultOptions().into(previewImage);
                    adapter.setDressList(listDressUpBean, true);
                }
                break;
        }
    }

    /**
     * show() only commits a fragment transaction, so entryType, assigned right after, is in place
     * by the time onCreateView runs setupViews.
     */
    public void showDialog(FragmentManager fragmentManager, String fragmentTag, int entrytype) {
        show(fragmentManager, fragmentTag);
        this.entryType = entrytype;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Returns true, consuming the event, for a back press with repeat count 0. Other keys and
     * repeated back events go to default handling.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Resolves references, then reads the raw data as a float through getFloat, so the resource
     * must hold a float-format value.
     */
    public float getDimensionFloat(Context context, int resource) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resource, value, true);
        return value.getFloat();
    }

    /**
     * Until this is set, price button taps are ignored and payment callbacks notify nobody.
     */
    public void setOrderListener(SaleDressOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * onDressOrder fires from the price button for an unlocked dress, and the two purchase methods
     * fire after a successful payment started here. onPaymentStart and onPaymentFinish follow an
     * award claim and a payment failure.
     */
    public interface SaleDressOrderListener {
        void onDressOrder(String dressName, String productId, String price, boolean isHomeDress, int sourceType);

        void onHomeDressPurchased(String price);

        void onEditDressPurchased(String price);

        void onPaymentStart();

        void onPaymentFinish();
    }
}
