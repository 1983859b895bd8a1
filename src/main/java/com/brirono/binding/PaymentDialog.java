/*
 * Shows a bottom sheet for one product where the user picks one of three payment methods, and
 * reports the outcome to a PaymentCallback. onCreateView binds the views and attaches a headless
 * PaymentLogicFragment that handles ordering and the payment SDK; show() must come after that,
 * because it writes to the bound views. A tap on a pay icon goes through startPayment to the logic
 * fragment. Its OrderCallback answers come back here, where they dismiss the host activity's
 * dialog and are forwarded to the callback; on success they also close the sheet and request the
 * award tip. The paying flag is true from show() until hide().
 */
package com.brirono.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.Analytics;
import com.brirono.app.BaseActivity;
import com.brirono.app.BaseFragment;
import com.brirono.app.ChallengeApi;
import com.brirono.app.EventStatHelper;
import com.sakuragamer.jxly.R;

public class PaymentDialog extends BaseFragment implements Animation.AnimationListener, View.OnClickListener {
	private View listView;
	private View listTopView;
	private ImageView cancelIcon;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
    /**
     * Created anew on every bindViews call and added to the activity's fragment manager under the
     * tag "PaymentLogicFragment".
     */
    private PaymentLogicFragment paymentLogic;

	private TextView titleView;
	private TextView priceView;
	private View wxpayLayout;
	private View qpayLayout;
	private View alipayLayout;
	
	private String productId;
	private String source;
	private PaymentCallback callback;
	
	/**
	 * Set by show() and cleared by hide(); callers read it through isPaying().
	 */
	private boolean paying = false;

	public PaymentDialog() {
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View app = inflater.inflate(R.layout.fragment_payment_ui,
				container, false);
		bindViews(app);
		// Empty hook that runs after all views are bound and before the root view is returned.
		onViewsReady();
		return app;
	}

	public void bindViews(View app) {
		cancelIcon = (ImageView) app.findViewById(R.id.iv_cancel);
		cancelIcon.setOnClickListener(this);
		
		listTopView = app.findViewById(R.id.layout_payment_list_top);
		listView = app.findViewById(R.id.layout_payment_list);
		
		// The overlay above the list also gets this listener, but its id matches no case in
		// onClick, so a tap on it is consumed without doing anything.
		listTopView.setOnClickListener(this);
		
		titleView = (TextView) app.findViewById(R.id.tv_product_title);
		priceView = (TextView) app.findViewById(R.id.tv_product_price);
		View wxpayIcon = app.findViewById(R.id.iv_wxpay);
		View qpayIcon = app.findViewById(R.id.iv_qpay);
		View alipayIcon = app.findViewById(R.id.iv_alipay);
		
		wxpayIcon.setOnClickListener(this);
		qpayIcon.setOnClickListener(this);
		alipayIcon.setOnClickListener(this);
		
		wxpayLayout = app.findViewById(R.id.layout_wxpay);
		qpayLayout = app.findViewById(R.id.layout_qpay);
		alipayLayout = app.findViewById(R.id.layout_alipay);

		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_bottom_in);
		// Each of the four animations reports to this fragment so onAnimationEnd can set the final
		// visibility of both views.
		slideInAnimation.setAnimationListener(this);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_bottom_out3);
		slideOutAnimation.setAnimationListener(this);
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(this);
		
		// show only the enabled payment methods
		if (BindingPrefs.isAlipaySwitch(getActivity())) {
			alipayLayout.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a disabled method leaves no gap in the layout.
			alipayLayout.setVisibility(View.GONE);
		}
		
		if (BindingPrefs.isQpaySwitch(getActivity())) {
			qpayLayout.setVisibility(View.VISIBLE);
		} else {
			qpayLayout.setVisibility(View.GONE);
		}
		
		if (BindingPrefs.isWechatSwitch(getActivity())) {
			wxpayLayout.setVisibility(View.VISIBLE);
		} else {
			wxpayLayout.setVisibility(View.GONE);
		}
		
		// headless fragment that runs the payment logic
	    paymentLogic = new PaymentLogicFragment();
	    // Each of the three answers dismisses the host dialog that startPayment or
	    // onActivityResult opened.
	    paymentLogic.setCallback(new PaymentLogicFragment.OrderCallback() {
		    @Override
		    public void onOrderCreated() {
			    notifyHostHidden();
	    	}

		    @Override
	    	public void onCancelled() {
			    notifyHostHidden();
			    // A cancel, whether from a failed token check or a failed order request, reaches
			    // the caller as a failed payment.
			    if (callback != null) {
				    callback.onPaymentFailed();
				}
			}

		    @Override
	    	public void onResult(int payType, int resultCode, String message) {
		    	notifyHostHidden();
		    	
		    	if (callback != null) {
		    		// Forwarded for every result code, with the productId from the last show()
		    		// added.
		    		callback.onPaymentResult(payType, resultCode, message, productId);
		    	}
		    	
		    	// Only code 0 counts as success here; any other code leaves the sheet open.
		    	if (resultCode == 0) {
		    		if (!TextUtils.isEmpty(source)) {
		    			Analytics.trackEvent(getActivity(), "pro_pay_success", source);
		    			EventStatHelper.reportWithProduct(getActivity(), "pro_pay_success", source, productId);
		    		}
		    		
		    		// Closing first means onPaymentClosed(true) always reaches the callback before
		    		// onAwardClaimed.
		    		hide(true);
					// onAwardClaimed is called only from this request's success path, so if the
					// tip request fails the caller gets just onPaymentResult and
					// onPaymentClosed(true).
					ChallengeApi awardHelper = new ChallengeApi(getActivity());
		    		awardHelper.getUserNewTip(new ChallengeApi.NewTipCallback() {
		    			@Override
		    			public void onSuccess() {
			    			if (callback != null) {
								callback.onAwardClaimed();
			    			}
		    			}
		    		});
		    	}
	    	}
	    });
	    
	    FragmentManager fm = getActivity().getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // a logic fragment left from an earlier view of this dialog is replaced
	    Fragment oldLogic = fm.findFragmentByTag("PaymentLogicFragment");
	    if (oldLogic != null) {
	    	ft.remove(oldLogic);
	    }
	    ft.add(paymentLogic, "PaymentLogicFragment")
	    	.commit();
	    try {
	    	// Runs the add immediately so the logic fragment's onCreate, which creates its SDK
	    	// object, has already run before startPayment or onActivityResult use it; if this
	    	// throws IllegalStateException, the committed transaction stays queued and runs later.
	    	fm.executePendingTransactions();
	    } catch (IllegalStateException ignored) {
	    }
	}
	
	public void onViewsReady() {
	}
	
	/**
	 * Opens the host's dialog before the order flow starts; an OrderCallback answer dismisses it
	 * again.
	 */
	public void startPayment(int payType, String productId) {
		notifyHostShown();
		paymentLogic.startPay(payType, productId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK object decides whether this result belongs to it, and only then is the host
		// dialog shown again, until an OrderCallback answer dismisses it.
		if (paymentLogic.handleActivityResult(requestCode, resultCode, data)) {
			notifyHostShown();
		}
	}
	
	public boolean isPaying() {
		return paying;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the host dialog whenever this fragment pauses, so a pause never leaves it
		// shown; onActivityResult may show it again if the SDK accepts the result.
		notifyHostHidden();
	}
	
	private void notifyHostShown() {
		Activity activity = getActivity();
		// Does nothing when the fragment has no activity or the host is not a BaseActivity.
		if (activity != null && activity instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) activity;
			ba.showDialog();
		}
	}
	
	private void notifyHostHidden() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) activity;
			ba.dismissDialog();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_cancel:
			hide(false);
			break;
		case R.id.iv_wxpay:
			// The order event is logged only when show() received a non-empty source.
			if (!TextUtils.isEmpty(source)) {
				Analytics.trackEvent(getActivity(), "pro_info_order", source);
				EventStatHelper.reportWithProduct(getActivity(), "pro_info_order", source, productId);
			}
			// The dialog uses code 1 for the alipay icon, 2 for wxpay and 3 for qpay; the logic
			// fragment maps these to the SDK's own codes.
			startPayment(2, productId);
			break;
		case R.id.iv_qpay:
			if (!TextUtils.isEmpty(source)) {
				Analytics.trackEvent(getActivity(), "pro_info_order", source);
				EventStatHelper.reportWithProduct(getActivity(), "pro_info_order", source, productId);
			}
			startPayment(3, productId);
			break;
		case R.id.iv_alipay:
			if (!TextUtils.isEmpty(source)) {
				Analytics.trackEvent(getActivity(), "pro_info_order", source);
				EventStatHelper.reportWithProduct(getActivity(), "pro_info_order", source, productId);
			}
			startPayment(1, productId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run after onCreateView, since it writes to the views bound there.
	 */
	public void show(final String title, final String productId,
	        final String price, final String source) {

		titleView.setText(title);
		priceView.setText(price);
		
		this.productId = productId;

	    // a view may still be animating
	    listTopView.clearAnimation();
	    // The overlay fades in while the list slides in; onAnimationEnd makes both VISIBLE as soon
	    // as either animation ends.
	    listTopView.startAnimation(fadeInAnimation);
	    listView.clearAnimation();
	    listView.startAnimation(slideInAnimation);
	    
	    this.source = source;
		
	    paying = true;
	}
	
	/**
	 * Starts the exit animations and notifies the callback at once, before they finish; the views
	 * only become INVISIBLE in onAnimationEnd.
	 */
	private void hide(boolean success) {
		paying = false;
		listTopView.startAnimation(fadeOutAnimation);
		listView.startAnimation(slideOutAnimation);
		if (callback != null) {
			callback.onPaymentClosed(success);
		}
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    // Whichever animation of a pair ends first sets the visibility of both views, and
	    // clearAnimation then stops the other animation of the pair.
	    if (animation == slideOutAnimation
	            || animation == fadeOutAnimation) {

	    	listTopView.clearAnimation();
	    	// INVISIBLE keeps the views' space in the layout.
	    	listTopView.setVisibility(View.INVISIBLE);

	    	listView.clearAnimation();
	    	listView.setVisibility(View.INVISIBLE);
	    } else if (animation == slideInAnimation
	            || animation == fadeInAnimation) {
	        listTopView.setVisibility(View.VISIBLE);
	        listView.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	public void setPaymentCallback(PaymentCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * On success the calls arrive in this order: onPaymentResult, then onPaymentClosed(true), then
	 * onAwardClaimed if the tip request succeeds; onPaymentClosed(false) comes from the cancel
	 * icon, and onPaymentFailed comes from a cancelled order.
	 */
	public interface PaymentCallback {
		public void onAwardClaimed();
		public void onPaymentResult(int payType, int resultCode, String message, String productId);
		public void onPaymentClosed(boolean isPaySuccess);
		public void onPaymentFailed();
	}
}
