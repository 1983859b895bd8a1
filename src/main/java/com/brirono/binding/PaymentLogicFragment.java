/*
 * Headless fragment that turns a chosen pay method and product into a signed order request and
 * hands the server's reply to a PaymentManager. startPay first ensures a login token, then
 * createOrder posts the order. A code-0 reply starts the SDK payment, and the SDK reports back
 * through onPaymentResult. Every outcome goes to the single OrderCallback set by setCallback. The
 * SDK object is created in onCreate and unregistered in onDestroy, so startPay and
 * handleActivityResult depend on the fragment having been created first.
 */
package com.brirono.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirono.app.ApiClient;
import com.brirono.app.BaseFragment;
import com.brirono.app.JxlyApplication;
import com.brirono.app.SignUtil2;
import com.brirono.app.StringCallback;
import com.brirono.app.Call;
import com.brirono.payment.PaymentManager;
import com.brirono.payment.PaymentUtils;
import com.sakuragamer.jxly.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentLogicFragment extends BaseFragment implements PaymentManager.PaymentCallback {
	private PaymentManager paymentSdk;
	private OrderCallback callback;
	private String appId = null;
	private String appSecret = null;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// No view: the fragment exists only for its lifecycle methods and callbacks.
		return null;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk();
	}
	
	private void initSdk() {
		String baseUri = ApiClient.baseUrl;
        // Both values feed the order params and the sign in createOrder.
        appId = getResources().getString(R.string.app_id);
        appSecret = getResources().getString(R.string.app_secret);
        
		paymentSdk = new PaymentManager();
		// Registers this fragment as the SDK's result listener, tied to the host activity.
		paymentSdk.register(getActivity(), this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Undoes the register call from initSdk, using the same activity.
		paymentSdk.unregister(getActivity());
		super.onDestroy();
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return paymentSdk.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPaymentResult(int payType, int resultCode, String message) {
		// Codes 3 and 4 only add a toast, and code 3 shows one only for pay types 2 and 3; every
		// code is still forwarded below.
		if (resultCode == 3) {
			if (payType == 2) {
				Toast.makeText(getActivity(), R.string.qpay_invalid, Toast.LENGTH_SHORT).show();
			} else if (payType == 3) {
				Toast.makeText(getActivity(), R.string.wxpay_invalid, Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == 0) {
			Activity act = getActivity();
			// On success the host activity is marked RESULT_OK, unless it is already finishing.
			if (act != null && !act.isFinishing()) {
				act.setResult(Activity.RESULT_OK);
			}
		} else if (resultCode == 4) {
			Toast.makeText(getActivity(), R.string.already_purchased, Toast.LENGTH_SHORT).show();
		}
		
		// Nothing is forwarded once the activity is gone or finishing.
		if (callback != null && isActivityAlive()) {
			callback.onResult(payType, resultCode, message);
		}
	}
	
	private void createOrder(final int payType, final String productId) {
    	if (!isActivityAlive()) {
    		return;
    	}

    	String uri = "https://pay.payment-service.example/getMutilPay.php";

    	Map<String, String> headers = new HashMap<>();
    	// Uses the bearer token that startPay has just ensured through BindingPrefs.
    	headers.put("Authorization", "Bearer " + BindingPrefs.getToken2(getActivity()));

		String ts = currentTimestamp();
    	
		Map<String, String> params = new HashMap<String, String>();
		PaymentUtils.fillRequestParams(getActivity(), params);
		params.put("appId", appId);
		params.put("ts", ts);
		params.put("productId", productId);
		params.put("payType", ""+payType);
		String version = JxlyApplication.getAppVersion();
		String uuid = JxlyApplication.getInstance().getUuid();
		params.put("version", version);
		params.put("device", uuid);
		// The sign covers appId, productId, payType, version, device id, ts and the secret, joined
		// in that order with no separators; changing the order or any value yields a different
		// sign.
		params.put("sign", SignUtil2.sign(appId + productId + payType + version + uuid + ts + appSecret));
		
		Log.d("payment", "payment hash: "+params.toString());

		ApiClient.request(uri, headers, params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("payment", "payment create order failed: "+e);
				// A network failure counts as a cancel, so PaymentDialog reports onPaymentFailed.
				if (callback != null) {
			    	  callback.onCancelled();
			    }
			}

			@Override
			public void onResponse(String response, int id) {
				if (!isActivityAlive()) {
		    		return;
		    	}

				// Stays -1 if the reply cannot be parsed, so no payment starts; if code parses but
				// msg is missing, the parsed code is kept.
				int code = -1;
		        try {
		    		JSONObject jo = new JSONObject(response);
		    		code = jo.getInt("code");
		    		String msg = jo.getString("msg");
		    		if (code == 1) {
		    			if(msg != null){
		    		    	Log.e("payment", "createOrder failed: "+msg);
							Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
		    			}
		    		} 
		    	} catch (Exception e) {
		    		Log.e("payment", "payment failed: "+e);
				}
		        
		        if (callback != null) {
			    	  // Called for every reply, whether parsed or not, so the host dialog is
			    	  // dismissed before the SDK payment starts.
			    	  callback.onOrderCreated();
			    }
		        
		        if (code == 0) {
					// the SDK uses its own platform codes for WeChat and QQ
					switch (payType) {
		    		case 1:
		    			paymentSdk.startPayment(getActivity(), 1, response);
		    			break;
		    		case 2:
		    			paymentSdk.startPayment(getActivity(), 3, response);
		    			break;
		    		case 3:
		    			paymentSdk.startPayment(getActivity(), 2, response);
		    			break;
		    		}
		        }
			}
		});
    }
	
	public void startPay(final int payType, final String productId) {
    	 // A payType other than 1, 2 or 3 matches no case, so nothing happens and no callback is
    	 // called.
    	 switch (payType) {
         case 1:
        	 BindingPrefs.ensureToken(getActivity(), new BindingPrefs.TokenCallback() {
					@Override
					public void onSuccess() {
		           	 createOrder(1, productId);
					}
	
					@Override
					public void onFailure() {
			           if (callback != null) {
			  	    	  callback.onCancelled();
			  	       }
					}
        	 });
         	 break;
         case 2:
        	 BindingPrefs.ensureToken(getActivity(), new BindingPrefs.TokenCallback() {
					@Override
					public void onSuccess() {
		           	 createOrder(2, productId);
					}
	
					@Override
					public void onFailure() {
			           if (callback != null) {
			  	    	  callback.onCancelled();
			  	       }
					}
        	 });
         	 break;
         case 3:
        	 BindingPrefs.ensureToken(getActivity(), new BindingPrefs.TokenCallback() {
					@Override
					public void onSuccess() {
		           	 createOrder(3, productId);
					}
	
					@Override
					public void onFailure() {
			           if (callback != null) {
			  	    	  callback.onCancelled();
			  	       }
					}
        	 });
         	 break;
         }
    }
	
	private boolean isActivityAlive() {
		return getActivity() != null
				&& !getActivity().isFinishing();
	}
	
	private String currentTimestamp() {
		String rawTime = System.currentTimeMillis()+"";
    	// Drops the last three digits of the millisecond string to get whole seconds, e.g.
    	// "12345678" becomes "12345".
    	return rawTime.substring(0, rawTime.length()-3);
	}
	
	public void setCallback(OrderCallback callback) {
		this.callback = callback;
	}
	
	public interface OrderCallback {
		public void onOrderCreated();
		public void onResult(int payType, int resultCode, String message);
		public void onCancelled();
	}
}
