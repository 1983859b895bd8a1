/*
 * Runs in-app purchases through the billing service exported by the com.android.vending package,
 * bound over AIDL as BillingService. pay parses a JSON order and stores it as pendingOrder, then
 * either starts it at once when setup is complete or binds the service first; in that case
 * onServiceConnected checks v3 support before starting the stored order and any queued purchase or
 * SKU queries. startPurchase may consume an owned consumable before launchBuyIntent opens the buy
 * flow. The host activity must forward its result to onActivityResult, which verifies the RSA
 * signature, consumes consumables and reports through sendResult (0 success, 1 failure, 2 cancel,
 * 3 unavailable, 4 duplicated). setupState, pendingOrder and the query lists are shared by the
 * caller's thread, worker threads and service callbacks.
 */
package com.brirono.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.brirono.app.BillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android支付
 */

public class AndroidPayProvider extends BasePayment {
    private static final String TAG = "AndroidPay";
    /**
     * Request code given to startIntentSenderForResult; onActivityResult claims only results
     * carrying it and returns false for any other code.
     */
    private static final int PURCHASE_REQUEST_CODE = 9981;

    private BillingService billingService;
    private String packageName;
    /**
     * Setup progress: 0 unbound, 1 bind requested, 2 connected and checking support, 3 ready, 4
     * support check threw RemoteException. pay rejects an order at once only in state 4.
     */
    private int setupState = 0;
    /**
     * Set only when isBillingSupported for subs returns 0; pay refuses subs orders while it is
     * false.
     */
    private boolean subscriptionsSupported;
    private ServiceConnection serviceConnection;
    /**
     * The single order in flight, from pay until a terminal result. Every failure path in
     * launchBuyIntent and the end of the PURCHASE_REQUEST_CODE branch reset it to null, and pay
     * compares new orders against it to drop repeats.
     */
    private PurchaseOrder pendingOrder;
    /**
     * Queries waiting for the service. onServiceConnected runs each one, failPendingQueries
     * answers each one with code 3, and the async runners remove a query once it is answered.
     */
    private List<PurchasesQuery> pendingPurchaseQueries;
    private List<SkuDetailsQuery> pendingSkuQueries;
    /**
     * Used only to launch the buy flow. It is set in pay and cleared after a successful launch, so
     * each pay call must supply it again.
     */
    private Activity activity;
    private Context context2;
    /**
     * Main-looper handler that delivers listener callbacks posted from worker threads.
     */
    private Handler mainHandler;

    /**
     * Field initialisers run after super(context) returns, so getConfig sees whatever BasePayment
     * set up. The key string is parsed into publicKey lazily, on the first signature check.
     */
    private String appKey = getConfig("app_key");

    private PublicKey publicKey;

    public AndroidPayProvider(Context context) {
        super(context);
        context2 = context;
        packageName = context.getPackageName();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getPlatformName() {
        return "AndroidPay";
    }

    @Override
    public void pay(final Activity activity, String orderInfo) {
        Log.i(TAG, "AndroidPay pay: " + orderInfo);
        this.activity = activity;

        // A permanently failed setup (state 4) reports code 1 before the order is even parsed.
        synchronized (this) {
            if (setupState == 4) {
                sendResult(1, "AndroidPay setup failed");
                return;
            }
        }

        try {

            // The order needs a non-empty sku and a type of inapp or subs. payload defaults to an
            // empty string and consumable to false when absent, e.g.
            // {"sku":"gem100","type":"inapp","consumable":true}.
            JSONObject json = new JSONObject(orderInfo);
            String sku = json.optString("sku");
            String type = json.optString("type");
            String payload = json.optString("payload");
            boolean consumable = json.optBoolean("consumable");

            if (TextUtils.isEmpty(sku) || (!"inapp".equals(type) && !"subs".equals(type))) {
                Log.e(TAG, "AndroidPay order is invalid: " + orderInfo);
                sendResult(1, orderInfo);
                return;
            }

            // 1，相同的订单不要调用两次
            if (pendingOrder != null && pendingOrder.sku.equals(sku) && pendingOrder.type.equals(type) && pendingOrder.payload.equals(payload) && pendingOrder.consumable == consumable) {
                Log.w(TAG, "AndroidPay ignored pay: " + orderInfo);
                return;
            }

            // 2,已获得连接
            synchronized (this) {
                // With the service ready the order starts on this thread. Otherwise it is stored,
                // and bindBillingService(true) starts it later from onServiceConnected.
                if (setupState == 3) {

                    if ("subs".equals(type) && !subscriptionsSupported) {
                        sendResult(1, "AndroidPay not support subs");
                        return;
                    }

                    // 执行支付
                    loadConfigXml();
                    // Together with the loadConfigXml call above, this throws
                    // IllegalStateException if a different order is pending or purchase queries
                    // are queued. These are not JSONExceptions, so they escape pay to its caller.
                    ensureNoPendingQueries();
                    pendingOrder = new PurchaseOrder(sku, type, payload, consumable);
                    startPurchase(pendingOrder);

                } else {
                    // 首先要绑定BillingService
                    loadConfigXml();
                    ensureNoPendingQueries();
                    pendingOrder = new PurchaseOrder(sku, type, payload, consumable);
                    // Returns without binding if a bind was already requested or a service is
                    // held.
                    bindBillingService(true);
                }
            }

        } catch (JSONException ex) {
            // 解析json错误
            Log.e(TAG, "AndroidPay parse order failed: " + orderInfo, ex);
            // Malformed JSON reports code 1 together with the raw order text.
            sendResult(1, orderInfo);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the buy flow launched by launchBuyIntent, and returns true when it consumed
        // the result.
        switch (requestCode) {
            case PURCHASE_REQUEST_CODE:
                Log.i(TAG, "AndroidPay handleActivityResult");
                if (data == null) {
                    sendResult(1, "AndroidPay result data is null");
                    pendingOrder = null;
                    return true;
                }

                // The RESPONSE_CODE extra is read through getIntentResponseCode, so an absent code
                // counts as 0.
                int responseCode = getIntentResponseCode(data);
                final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // RESULT_OK with response 0 is success, and RESULT_OK with 3, 7 or another code
                // sends 3, 4 or 1. RESULT_CANCELED or response 1 sends 2, and any other resultCode
                // sends 1. E.g. RESULT_OK with response 7 sends 4.
                if (resultCode == Activity.RESULT_OK && responseCode != 1) {

                    if (responseCode == 0) {

                        if (purchaseData == null) {
                            sendResult(1, "AndroidPay purchase is null");
                        } else if (dataSignature == null) {
                            sendResult(1, "AndroidPay signature is null");
                        } else if (!verifySignature(purchaseData, dataSignature)) {
                            sendResult(1, "AndroidPay purchase verification failed");
                        } else {
                            Log.d(TAG, "AndroidPay purchase: " + purchaseData);
                            // Consumable inapp items are consumed before success is reported, so
                            // they can be bought again. The blocking binder call runs on a new
                            // thread, and sendResult is then called from that thread.
                            if ("inapp".equals(pendingOrder.type) && pendingOrder.consumable) {
                                Log.i(TAG, "AndroidPay auto consume purchased item: " + pendingOrder.sku);
                                Purchase baseItem = null;
                                try {
                                    baseItem = new Purchase(purchaseData);
                                } catch (JSONException e) {
                                    Log.e(TAG, "AndroidPay handleActivityResult parse purchase failed");
                                }
                                if (baseItem != null) {
                                    // 要在异步线程consume
                                    final Purchase purchaseItem = baseItem;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            consumePurchase(purchaseItem);
                                            sendResult(0,purchaseData);
                                        }
                                    }).start();
                                }
                            } else {
                                sendResult(0, purchaseData);
                            }
                        }
                    } else if (responseCode == 3) {
                        sendResult(3, "AndroidPay api not support");
                    } else if (responseCode == 7) {
                        sendResult(4, "AndroidPay duplicated");
                    } else {
                        sendResult(1, "AndroidPay failed: " + responseCode);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED || responseCode == 1) { // 1 为取消操作
                    sendResult(2, "AndroidPay canceled");
                } else {
                    sendResult(1, "AndroidPay failed");
                }

                // Cleared on every path, even before the consume thread finishes, so a new pay can
                // start while consumption is still running.
                pendingOrder = null;
                return true;
        }
        return false;
    }

    @Override
    public void release() {
        // Unbinding errors are swallowed. setState(0) then drops the service and the connection,
        // so a later pay binds from scratch.
        if (serviceConnection != null) {
            Log.d(TAG, "Unbind in-app billing service.");
            if (context2 != null) {
                try {
                    context2.unbindService(serviceConnection);
                } catch (Exception ignored) {}
            }
        }
        setState(0);
    }

    /**
     * Throws IllegalStateException while an order is pending. It is called before an order starts
     * and before each purchase query runs or is failed.
     */
    private void loadConfigXml() {
        if (pendingOrder != null) {
            throw new IllegalStateException("AndroidPay is paying"); //正在进行支付操作，请稍等
        }
    }

    /**
     * Throws IllegalStateException while any purchase query is still queued.
     */
    private void ensureNoPendingQueries() {
        if (pendingPurchaseQueries != null && !pendingPurchaseQueries.isEmpty()) {
            throw new IllegalStateException("AndroidPay is getting purchases");
        }
    }

    /**
     * State 0 also clears billingService and serviceConnection, which lets bindBillingService pass
     * its guard again. The method is synchronized on this, like the state checks in pay.
     */
    private synchronized void setState(int state) {
        setupState = state;
        if (state == 0) {
            billingService = null;
            serviceConnection = null;
        }
    }

    /**
     * fromPay decides who hears of a failure: the pay caller through sendResult(3), or the queued
     * query listeners through failPendingQueries.
     */
    private void bindBillingService(final boolean fromPay) {
        if (billingService != null || setupState == 1) {
            return;
        }
        Log.d(TAG, "Checking for in-app billing service.");
        // State 1 is set before resolving the service, so a second call made while binding returns
        // at the guard above.
        setState(1);

        // The explicit package below limits resolution to the service in com.android.vending.
        Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // 加强安全认证
        i.setPackage("com.android.vending");

        // No matching service means billing is unavailable. The state returns to 0 so that a later
        // call can retry.
        List<ResolveInfo> infos = context2.getPackageManager().queryIntentServices(i, 0);
        if (infos == null || infos.isEmpty()) {
            setState(0);
            Log.e(TAG, "In-app billing service not available!!!");
            if (fromPay) {
                sendResult(3, "AndroidPay service not available");
            } else {
                failPendingQueries();
            }
            return;
        }

        // Connection callbacks arrive on the main thread, and the connection object is kept so
        // release can unbind it.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e(TAG, "In-app billing service disconnected!!!");
                // A disconnect drops the service reference, so the next pay rebinds.
                setState(0);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "In-app billing service connected.");
                billingService = BillingService.Stub.asInterface(service);
                setState(2);

                try {
                    Log.d(TAG, "Checking for in-app billing v3 support.");
                    // API version 3 must support inapp. Any nonzero code stops here, before state
                    // 3 is reached, leaving state 2 with billingService held.
                    int responseCode = billingService.isBillingSupported(3, packageName, "inapp");
                    if (responseCode != 0) {
                        Log.e(TAG, "In-app billing inapp not support: " + responseCode);
                        if (fromPay) {
                            sendResult(3, "AndroidPay iab not support");
                        } else {
                            failPendingQueries();
                        }
                        //in-app billing inapp not supported
                        return;
                    }
                    // 否则可以使用一次性支付
                    Log.d(TAG, "In-app billing v3 supports inapp");

                    // 检查是否支持订阅
                    responseCode = billingService.isBillingSupported(3, packageName, "subs");
                    // Subscription support is optional; without it only subs orders are refused.
                    if (responseCode == 0) {
                        Log.d(TAG, "In-app billing v3 supports subs");
                        subscriptionsSupported = true;
                    } else {
                        Log.e(TAG, "In-app billing subs not support: " + responseCode);
                    }

                    setState(3);

                } catch (RemoteException ex) {
                    Log.e(TAG, "In-app billing isBillingSupported RemoteException");
                    // State 4 makes every later pay fail at once until release or a disconnect
                    // resets the state.
                    setState(4);
                    if (fromPay) {
                        sendResult(3, "AndroidPay isBillingSupported failed");
                    } else {
                        failPendingQueries();
                    }
                    return;
                }

                // 执行挑起支付界面
                if (pendingOrder != null) {
                    // The order saved by pay starts now. ensureNoPendingQueries throws if purchase
                    // queries were queued, which would also skip the replays below.
                    ensureNoPendingQueries();
                    startPurchase(pendingOrder);
                }

                // Each queued purchase query runs on its own thread; loadConfigXml throws while an
                // order is pending.
                if (pendingPurchaseQueries != null && !pendingPurchaseQueries.isEmpty()) {
                    for (PurchasesQuery query : pendingPurchaseQueries) {
                        loadConfigXml();
                        queryPurchasesAsync(query);
                    }
                }

                // Queued SKU queries run whether or not an order was started.
                if (pendingSkuQueries != null && !pendingSkuQueries.isEmpty()) {
                    for (SkuDetailsQuery query : pendingSkuQueries) {
                        querySkuDetailsAsync(query);
                    }
                }
            }

        };
        Log.d(TAG, "Start binding in-app billing service.");
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected fires later with the
        // binder.
        context2.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Answers every queued query with code 3 and an empty list. It calls the listeners on the
     * current thread rather than through mainHandler, and does not empty the lists.
     */
    private void failPendingQueries() {
        if (pendingPurchaseQueries != null && !pendingPurchaseQueries.isEmpty()) {
            for (PurchasesQuery query : pendingPurchaseQueries) {
                loadConfigXml();
                query.listener.onPurchasesResponse(3, new ArrayList<Purchase>());
            }
        }

        if (pendingSkuQueries != null && !pendingSkuQueries.isEmpty()) {
            for (SkuDetailsQuery query : pendingSkuQueries) {
                query.listener.onSkuDetailsResponse(3, new ArrayList<SkuDetails>());
            }
        }
    }

    private void startPurchase(final PurchaseOrder order) {
        // Subscriptions and non-consumables go straight to launchBuyIntent on the calling thread.
        if ("subs".equals(order.type) || !order.consumable) {
            // 订阅 或 非消耗品可以直接支付
            launchBuyIntent(order);
        } else {
            // 一次性支付的消耗品首先需要查询是否已支付，需要在线程中执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On this worker thread, the paged queryPurchases lists owned inapp items, and
                    // an item with the order's sku is consumed first. E.g. an owned gem100 is
                    // consumed before gem100 is offered again. The query's response code is not
                    // checked, so on failure only the items fetched so far are searched.
                    // launchBuyIntent then runs on this thread.
                    Log.d(TAG, "AndroidPay getBuyIntent check purchase state");
                    Purchase purchase = null;
                    Pair<Integer, List<Purchase>> result = queryPurchases("inapp");
                    for(Purchase item : result.second){
                        if(order.sku.equals(item.getProductId())){
                            // 找到待支付的物品
                            purchase = item;
                            break;
                        }
                    }

                    if (purchase != null) {
                        // 已经支付过，需要首先consume
                        Log.i(TAG, "AndroidPay getBuyIntent auto consume purchase: " + order.sku);
                        consumePurchase(purchase);
                    }
                    // 开始支付流程
                    launchBuyIntent(order);
                }
            }).start();
        }
    }

    /**
     * Every failure before the flow starts reports a result and clears pendingOrder, so pay
     * accepts a new order afterwards.
     */
    private void launchBuyIntent(final PurchaseOrder order) {
        Log.d(TAG, "AndroidPay getBuyIntent " + order.type + "/" + order.sku);
        Bundle bundle;
        try {
            bundle = billingService.getBuyIntent(3, packageName, order.sku, order.type, order.payload);
        } catch (RemoteException ex) {
            Log.e(TAG, "In-app billing getBuyIntent RemoteException");
            sendResult(3, "AndroidPay getBuyIntent failed");
            pendingOrder = null;
            return;
        }

        if (bundle == null) {
            sendResult(1, "AndroidPay getBuyIntent result bundle is null");
            pendingOrder = null;
            return;
        }

        // A nonzero response of 7 sends 4 and any other nonzero response sends 1.
        int response = getBundleResponseCode(bundle);

        if (response != 0) {
            if (response == 7) {
                // 重复支付
                sendResult(4, "AndroidPay duplicated");
            } else {
                sendResult(1, "AndroidPay getBuyIntent failed: " + response);
            }
            pendingOrder = null;
            //error during buy attempt
            return;
        }

        // The BUY_INTENT PendingIntent carries the purchase screen that the service prepared.
        PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
        if (pendingIntent == null) {
            sendResult(1, "AndroidPay getBuyIntent result PendingIntent is null");
            pendingOrder = null;
            return;
        }

        Log.d(TAG, "AndroidPay launching buy intent for " + order.type + "/" + order.sku);
        try {
            // The result comes back to the activity's onActivityResult with PURCHASE_REQUEST_CODE
            // and must be forwarded to this provider.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
            // The activity reference is dropped once the flow has started.
            activity = null;
        } catch (IntentSender.SendIntentException e) {
            pendingOrder = null;
            sendResult(1, "AndroidPay getBuyIntent launching buy intent failed");
        }
    }

    /**
     * Consumes by purchase token and returns the service response, or 3 when the binder call
     * throws. The call blocks, so callers run it on worker threads.
     */
    private int consumePurchase(Purchase purchase) {
        Log.d(TAG, "AndroidPay consumePurchase: " + purchase.getProductId());
        int response;
        try {
            response = billingService.consumePurchase(3, packageName, purchase.getPurchaseToken());

            if (response == 0) {
                Log.d(TAG, "AndroidPay consumePurchase success: " + purchase.getProductId());
            } else {
                Log.e(TAG, "AndroidPay consumePurchase failed: " + purchase.getProductId() + "/" + response);
            }

        } catch (RemoteException ex) {
            Log.e(TAG, "In-app billing consumePurchase RemoteException");
            response = 3;
        }

        return response;
    }

    /**
     * The worker thread runs the blocking paged query, removes the query from the queue, then
     * posts the listener call to the main thread. A null listener gets nothing.
     */
    private void queryPurchasesAsync(final PurchasesQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Pair<Integer, List<Purchase>> result = queryPurchases(query.type);
                if (pendingPurchaseQueries != null) {
                    pendingPurchaseQueries.remove(query);
                }
                if (query.listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            query.listener.onPurchasesResponse(result.first, result.second);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Blocking. It pages through getPurchases, passing each returned continuation token, until
     * none comes back. Errors return their code with whatever was collected so far. E.g. page one
     * yields 2 verified items and a token, then page two throws RemoteException: the result is (3,
     * those 2 items).
     */
    private Pair<Integer, List<Purchase>> queryPurchases(String type) {
        List<Purchase> purchaseList = new ArrayList<>();

        int response;

        // 用于分页连续查询
        String continueToken = null;

        do {
            Log.d(TAG, "AndroidPay getPurchases " + type + ", token: " + continueToken);
            Bundle items;
            try {
                items = billingService.getPurchases(3, packageName, type, continueToken);
            } catch (RemoteException ex) {
                Log.e(TAG, "In-app billing getPurchases RemoteException");
                // 错误，返回
                return new Pair<>(3, purchaseList);
            }

            if (items == null) {
                return new Pair<>(3, purchaseList);
            }

            // getBundleResponseCode treats an absent code as 0, so a bundle without RESPONSE_CODE
            // is read as success.
            response = getBundleResponseCode(items);
            if (response != 0) {
                // failed to get purchases
                return new Pair<>(response, purchaseList);
            }

            //Purchase Meta data: ["INAPP_PURCHASE_ITEM_LIST"], ["INAPP_PURCHASE_DATA_LIST"], ["INAPP_DATA_SIGNATURE_LIST"]

            if (!items.containsKey("INAPP_PURCHASE_ITEM_LIST") || !items.containsKey("INAPP_PURCHASE_DATA_LIST") || !items.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                // bundle item not properly formatted.
                return new Pair<>(response, purchaseList);
            } else {
                // The three lists are parallel and are read at the same index i. A missing key or
                // null list ends the query with code 0 and the items gathered so far.
                ArrayList<String> skuList = items.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> dataList = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                if (skuList == null || dataList == null || signatureList == null) {
                    return new Pair<>(response, purchaseList);
                }

                // The count comes from the data list, and the SKU and signature lists are indexed
                // by it.
                int count = dataList.size();
                // 打印一次查询结果
                Log.d(TAG, "Owned " + type + ": " + Arrays.toString(skuList.toArray(new String[count])));
                for (int i = 0; i < count; i++) {
                    String packageData = dataList.get(i);
                    String signatureData = signatureList.get(i);
                    String skuData = skuList.get(i);

                    // Entries that fail signature verification or JSON parsing are skipped. An
                    // empty purchaseToken is only logged, and the purchase is still kept.
                    boolean valid = verifySignature(packageData, signatureData);
                    if (valid) {
                        // signature check passed.
                        try {
                            Purchase purchase = new Purchase(packageData);
                            if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
                                Log.w(TAG, "Sku empty/null purchaseToken: " + type + "/" + skuData);
                            }
                            purchaseList.add(purchase);
                        } catch (JSONException e) {
                            Log.e(TAG, "Parse purchase failed. Not adding item.");
                        }
                    } else {
                        Log.e(TAG, "Purchase signature verification failed. Not adding item.");
                    }
                }
                // 下次标记查询
                continueToken = items.getString("INAPP_CONTINUATION_TOKEN");
            }
        } while (continueToken != null);

        // query by type done
        return new Pair<>(0, purchaseList);
    }

    /**
     * Same pattern as queryPurchasesAsync, except that the listener is called without a null
     * check.
     */
    private void querySkuDetailsAsync(final SkuDetailsQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Pair<Integer, List<SkuDetails>> result = querySkuDetails(query.type, query.skus);
                if (pendingSkuQueries != null) {
                    pendingSkuQueries.remove(query);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        query.listener.onSkuDetailsResponse(result.first, result.second);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking. It sends all skus as ITEM_ID_LIST in one getSkuDetails call. A RemoteException or
     * null bundle gives 3, a nonzero response or missing DETAILS_LIST returns an empty list, and
     * each JSON entry that fails to parse is skipped.
     */
    private Pair<Integer, List<SkuDetails>> querySkuDetails(String type, ArrayList<String> skus) {
        String skusString = Arrays.toString(skus.toArray(new String[skus.size()]));
        Log.d(TAG, "AndroidPay getSkuDetails: " + type + ", " + skusString);
        List<SkuDetails> detailsList = new ArrayList<>();

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skus);

        Bundle skuDetails;
        try {
            skuDetails = billingService.getSkuDetails(3, packageName, type, querySkus);
        } catch (RemoteException ex) {
            Log.e(TAG, "In-app billing getSkuDetails RemoteException");
            return new Pair<>(3, detailsList);
        }

        if (skuDetails == null) {
            return new Pair<>(3, detailsList);
        }

        int response = getBundleResponseCode(skuDetails);
        if (response != 0) {
            return new Pair<>(response, detailsList);
        }

        if (!skuDetails.containsKey("DETAILS_LIST")) {
            return new Pair<>(response, detailsList);
        }

        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        if (responseList == null) {
            return new Pair<>(response, detailsList);
        }

        // Product ids are gathered only for the log line below.
        List<String> productIds = new ArrayList<>();
        int count = responseList.size();
        for (int i = 0; i < count; i++) {
            try {
                SkuDetails details = new SkuDetails(responseList.get(i));
                detailsList.add(details);
                productIds.add(details.getProductId());
            } catch (JSONException e) {
                Log.e(TAG, "Parse sku details failed. Not adding item.");
            }
        }

        String productIdsString = Arrays.toString(productIds.toArray(new String[productIds.size()]));
        Log.d(TAG, "SkuDetails: " + type + ", " + productIdsString);
        return new Pair<>(response, detailsList);
    }

    /**
     * One parsed order; pay compares all four fields against it to detect a repeated call.
     */
    private static class PurchaseOrder {
        final String sku;
        final String type;
        final String payload;
        final boolean consumable;

        PurchaseOrder(String sku, String type, String payload, boolean consumable) {
            this.sku = sku;
            this.type = type;
            this.payload = payload;
            this.consumable = consumable;
        }
    }

    /**
     * A purchase query held until the service connects.
     */
    private static class PurchasesQuery {
        String type;
        PurchasesListener listener;
    }

    /**
     * A SKU details query held until the service connects.
     */
    private static class SkuDetailsQuery {
        String type;
        ArrayList<String> skus;
        SkuDetailsListener listener;
    }

    /**
     * Parsed purchase JSON that keeps only productId and purchaseToken. Missing keys read as empty
     * strings, and text that is not a JSON object throws JSONException.
     */
    public static class Purchase {
        private String productId;
        private String purchaseToken;

        public Purchase(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            String orderId = object.optString("orderId"); //交易订单号
            String packageName = object.optString("packageName"); //包名
            productId = object.optString("productId"); //购买得项目Id
            long purchaseTime = object.optLong("purchaseTime"); //额度购买的时间
            int purchaseState = object.optInt("purchaseState"); //项目的购买状态
            String developerPayload = object.optString("developerPayload"); //客户端传递的 Client 信息
            purchaseToken = object.optString("purchaseToken"); //用于进行 Consume 的 token
            boolean autoRenewing = object.optBoolean("autoRenewing"); //是否设置为自动订阅
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }

    /**
     * Parsed SKU details that keep productId and the raw JSON, which toString returns.
     */
    public static class SkuDetails {
        private String productId;
        private String rawJson;

        public SkuDetails(String json) throws JSONException {
            rawJson = json;
            JSONObject object = new JSONObject(json);
            productId = object.optString("productId");
            String type = object.optString("type");
            String price = object.optString("price");
            String priceMicros = object.optString("price_amount_micros");
            String priceCurrencyCode = object.optString("price_currency_code");
            String title = object.optString("title");
            String description = object.optString("description");
        }

        public String getProductId() {
            return productId;
        }

        @Override
        public String toString() {
            return rawJson;
        }
    }

    /**
     * Gets a response code and the parsed details. Async queries deliver on the main thread, and
     * failPendingQueries delivers 3 with an empty list.
     */
    public interface SkuDetailsListener {
        void onSkuDetailsResponse(int resultCode, List<SkuDetails> list);
    }

    /**
     * Gets a response code and the verified purchases; delivery threads follow the same rules as
     * SkuDetailsListener.
     */
    public interface PurchasesListener {
        void onPurchasesResponse(int resultCode, List<Purchase> list);
    }

    /**
     * RESPONSE_CODE may be absent, an Integer or a Long. Absent counts as 0, a Long such as 7L
     * narrows to 7, and any other type throws RuntimeException.
     */
    private int getBundleResponseCode(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");

        if (responseCode == null) {
            Log.w(TAG, "IAB bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return (int) (long) (Long) responseCode;
        } else {
            String type = responseCode.getClass().getName();
            throw new RuntimeException("Unexpected type for IAB bundle response code: " + type);
        }
    }

    /**
     * Same rules as getBundleResponseCode, applied to the intent's extras.
     */
    private int getIntentResponseCode(Intent intent) {
        Object responseCode = intent.getExtras().get("RESPONSE_CODE");

        if (responseCode == null) {
            Log.w(TAG, "IAB intent with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return (int) (long) (Long) responseCode;
        } else {
            String type = responseCode.getClass().getName();
            throw new RuntimeException("Unexpected type for IAB intent response code: " + type);
        }
    }

    /**
     * Checks a SHA1withRSA signature over the purchase data. Empty data or an empty signature
     * returns false before the key is parsed; the parsed key is cached in publicKey for later
     * calls.
     */
    private boolean verifySignature(final String packageData, final String signatureData) {
        if (TextUtils.isEmpty(packageData) || TextUtils.isEmpty(signatureData)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        } else {

            if (publicKey == null) {
                publicKey = parsePublicKey(appKey);
            }

            try {
                Signature signatureInstance = Signature.getInstance("SHA1withRSA");
                signatureInstance.initVerify(publicKey);
                // The data is hashed as bytes in the platform default charset.
                signatureInstance.update(packageData.getBytes());
                // The signature arrives as Base64 without line wrapping.
                if (!signatureInstance.verify(Base64.decode(signatureData, Base64.NO_WRAP))) {
                    Log.e(TAG, "Signature verification failed.");
                    return false;
                } else {
                    return true;
                }

            } catch (NoSuchAlgorithmException ex) {
                // A missing algorithm or an unusable key throws unchecked exceptions; only
                // SignatureException is turned into false.
                throw new RuntimeException(ex);
            } catch (InvalidKeyException ex) {
                throw new IllegalArgumentException(ex);
            } catch (SignatureException ex) {
                Log.e(TAG, "Signature exception.");
                return false;
            }
        }
    }

    /**
     * Decodes Base64 into X.509 SubjectPublicKeyInfo bytes and builds an RSA key. A malformed key
     * spec throws IllegalArgumentException.
     */
    private PublicKey parsePublicKey(final String publicKey) {
        try {
            byte[] decodedKey = Base64.decode(publicKey, Base64.NO_WRAP);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        } catch (InvalidKeySpecException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
