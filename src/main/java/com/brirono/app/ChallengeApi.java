/*
 * Wraps the game's challenge, check-in, invite, lottery, role, coin-store and community HTTP
 * endpoints as calls that return nothing and deliver the reply string to a callback. Each method
 * joins ApiClient.baseUrl with a fixed path and adds a Bearer Authorization header when the stored
 * token is not the empty string. It then starts its form map from buildBaseParams, adds its own
 * fields and hands URL, headers, form and callback to ApiClient.request. The role, store and
 * community methods also put appversion and osid into the form and a second appId, sign and ts set
 * into the headers. Shared state is the Context used to read the token and write preferences, the
 * fixed paging values, and the callback that loadChallengeInfo stores for fetchChallengeInfo.
 */
package com.brirono.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirono.app.entity.CommConfig;
import com.brirono.app.entity.UserNewTipInfo;
import com.brirono.binding.BindingPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 闯关、签到、邀请、抽奖、角色、金币商店与社区等接口的请求封装
 */
public class ChallengeApi {

    /**
     * Used to read the login token through BindingPrefs in every request method, and in
     * getUserNewTip to write the new-tip flags through AppPrefs; the object keeps this reference
     * as long as it lives.
     */
    private Context context;

    /**
     * Sent as the pagesize header by getRewardDressupList and getUnlockDressupList; nothing in
     * this class writes it, so each of those calls sends 1000.
     */
    private int pageSize = 1000;
    /**
     * Sent as the pageindex header next to pageSize; nothing in this class writes it, so those two
     * lists are requested at page 1 only.
     */
    private int pageIndex = 1;
    /**
     * Written by loadChallengeInfo and read by fetchChallengeInfo when it builds its request; a
     * later loadChallengeInfo replaces it, but a request already handed to ApiClient.request keeps
     * the callback that was passed at that moment.
     */
    private StringCallback challengeInfoCallback;
    /**
     * The Context is stored as given; since every request reads the token through it, it has to
     * stay usable for as long as this object sends requests.
     */
    public ChallengeApi(Context context) {
        this.context = context;
    }

    /**
     * 获取闯关关卡信息
     */
    public void loadChallengeInfo(StringCallback callback) {
        // The callback is parked in the field because fetchChallengeInfo takes no arguments;
        // storing it must come first, or the request would go out with the previously stored
        // callback, or null on the first call.
        this.challengeInfoCallback = callback;
        fetchChallengeInfo();
    }


    /**
     * This request uses the callback stored in challengeInfoCallback, not a parameter.
     */
    private void fetchChallengeInfo() {
        // The address is the shared base plus a fixed path; the log line below prints it under the
        // tag AwardHelper only when CommConfig.DEBUG is true, and several other methods reuse that
        // same tag.
        String url = ApiClient.baseUrl + "du/getChallengeInfo.php";
        if(CommConfig.DEBUG) Log.d("AwardHelper", "baseUrl:"+url);

        Map<String, String> headermap = new HashMap<>();

        // The Bearer header is added only when the stored token differs from the empty string, so
        // without a token the request goes out with no Authorization header; the token is read
        // twice, once for the test and once for the value.
        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        // A new map from buildBaseParams carries ts, appId and sign plus whatever
        // ApiClient.addCommonParams adds; this endpoint sends nothing beyond those.
        Map<String, String> params = buildBaseParams();

        // The callback comes from the field rather than a parameter, so the reply goes to whatever
        // loadChallengeInfo stored most recently.
        ApiClient.request(url, headermap, params, challengeInfoCallback);
    }

    /**
     * 获取闯关章节信息
     */
    public void getChallengeChapter(StringCallback callback) {

        // Same steps as fetchChallengeInfo, but the callback is passed straight through and no
        // debug log is written.
        String url = ApiClient.baseUrl + "du/getChallengeChapter.php";

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        Map<String, String> params = buildBaseParams();

        ApiClient.request(url, headermap, params, callback);
    }



    /**
     * 获取当前玩家竹笋数量
     */
    public void getBambooInfo(StringCallback callback) {

        // Only the shared parameters are sent; the reply string reaches the caller's callback
        // unparsed, so reading the count is left to the caller.
        String url = ApiClient.baseUrl + "du/getbambooInfo.php";
        if(CommConfig.DEBUG) Log.d("AwardHelper", "baseUrl:"+url);

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        Map<String, String> params = buildBaseParams();

        ApiClient.request(url, headermap, params, callback);
    }


    /**
     * 获取本关卡锦囊列表
     * @param challengeId 关卡ID
     */
    public void getChallengeTips(String challengeId, StringCallback callback) {

        String url = ApiClient.baseUrl + "du/getChallengeTips.php";

        if(CommConfig.DEBUG) Log.d("AwardHelper", "baseUrl:"+url);

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        Map<String, String> params = buildBaseParams();

        // A null challengeId becomes the empty string, so the map always holds a String for this
        // key even when the caller has no id.
        params.put("challengeId", challengeId != null ? challengeId : "");

        ApiClient.request(url, headermap, params, callback);

    }

    /**
     * 使用锦囊
     * @param challengeId 关卡ID
     * @param tipId       锦囊ID
     */
    public void submitChallengeTip(String challengeId, String tipId, StringCallback callback) {

        String url = ApiClient.baseUrl + "du/challengeTip.php";
        if(CommConfig.DEBUG) Log.d("AwardHelper", "baseUrl:"+url);

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        Map<String, String> params = buildBaseParams();

        // Both ids are put as given here, with no null-to-empty mapping as in getChallengeTips, so
        // a null argument becomes a null map value.
        params.put("challengeId", challengeId);
        // ids is the same reference as tipId; the tipId key carries the caller's string unchanged,
        // whatever form the caller built it in.
        String ids = tipId;

        params.put("tipId", ids);

        ApiClient.request(url, headermap, params, callback);

    }

    /**
     * 上报分享行为
     * @param challengeId 关卡ID
     */
    public void reportChallengeShare(String challengeId, StringCallback callback) {

        String url = ApiClient.baseUrl + "du/reportChallengeShare.php";

        if(CommConfig.DEBUG) Log.d("AwardHelper", "baseUrl:"+url);

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(context));
        }

        Map<String, String> params = buildBaseParams();

        // The share report adds only challengeId to the shared parameters, put as given without a
        // null check.
        params.put("challengeId", challengeId);

        ApiClient.request(url, headermap, params, callback);

    }


    /**
     * 提交闯关装扮
     * @param challengeId 关卡ID
     * @param dressupJson 装扮JSON
     */
    public void submitChallenge(StringCallback callback , String challengeId, String dressupJson) {
        // The callback is the first argument here, while the other methods of this class take it
        // last; keep the order in mind when adding callers.
        String url = ApiClient.baseUrl + "du/challenge.php";

        Map<String, String> header = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            header.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();

        // Both values fall back to the empty string on null, so both keys are always present;
        // dressupJson is sent as the raw text the caller built, with no parsing or checking here.
        params.put("challengeId", challengeId != null ? challengeId : "");
        params.put("dressupJson", dressupJson != null ? dressupJson : "");

        ApiClient.request(url, header, params, callback);
    }


    /**
     * 领取章节奖励
     */
    public void getChapterReward(String chapterId, StringCallback callback) {

        String url = ApiClient.baseUrl + "du/getChapterReward.php";

        Map<String, String> headermap = new HashMap<>();

        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // chapterId gets the same null-to-empty mapping as challengeId in submitChallenge, so the
        // key is always present.
        params.put("chapterId", chapterId != null ? chapterId : "");

        ApiClient.request(url, headermap, params, callback);

    }


    /**
     * 获取签到状态
     */
    public void getSigninInfo(StringCallback callback) {
        // This path starts with dressupgirl/mp/ while most others start with du/; both are joined
        // to the same ApiClient.baseUrl, so only the prefix differs.
        String url = ApiClient.baseUrl + "dressupgirl/mp/getSigninInfo.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户邀请信息
     */
    public void getUserInviteInfo(StringCallback callback) {

        // Sends only the shared parameters and the token; the reply is passed through unparsed.
        String url = ApiClient.baseUrl + "du/getUserInviteInfo.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 接受邀请
     */
    public void acceptInvite(String inviteCode, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/acceptInvite.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // inviteCode is put as given, with no trimming, empty check or null mapping.
        params.put("inviteCode", inviteCode);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 领取邀请奖励
     */
    public void claimInviteReward(String inviteId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/inviteReward.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // inviteId is put as given, with no trimming, empty check or null mapping, like inviteCode
        // in acceptInvite.
        params.put("inviteId", inviteId);
        ApiClient.request(url, headermap, params, callback);
    }


    /**
     * 获取抽奖信息
     */
    public void getLottery(StringCallback callback) {
        // getLottery, getLotteryPool and getLotteryInfo differ only in path; none adds fields
        // beyond the shared parameters.
        String url = ApiClient.baseUrl + "du/getLottery.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取抽奖奖池
     */
    public void getLotteryPool(StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getLotteryPool.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 抽奖
     */
    public void getLotteryInfo(StringCallback callback) {
        // This method targets lottery.php rather than a get-prefixed path; since it sends only the
        // shared parameters, calling it twice sends two identical requests apart from ts and sign.
        String url = ApiClient.baseUrl + "du/lottery.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 领取签到奖励
     * @param signId 签到ID
     */
    public void getSigninReward(String signId, StringCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getSigninReward.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // The argument is named signId but goes out under the key signinId; a change to either
        // name changes what the server receives.
        params.put("signinId", signId);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户新提示
     */
    public void getUserNewTip(NewTipCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getUserNewTip.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // Unlike every other method here, the reply is handled in place: it is parsed, turned into
        // stored flags, and the caller only hears that the handling finished.
        ApiClient.request(url, headermap, params, new StringCallback() {
            // Failures are swallowed: onError is empty, so the NewTipCallback is not called when
            // the request fails.
            @Override public void onError(Call call, Exception e, int id) {}
            @Override
            public void onResponse(String response, int id) {
                // JsonParser maps the reply onto UserNewTipInfo; a null result or a missing data
                // object ends the handler early, and then onSuccess is not called either.
                UserNewTipInfo info = new JsonParser().fromJson(response, UserNewTipInfo.class);
                if (info == null) return;
                UserNewTipInfo.DataBean data = info.getData();
                if (data == null)return;
                // Each flag is only ever set to true here, when its field equals the string 1; any
                // other value, null included, leaves the stored flag as it was rather than
                // clearing it. Example: isNew 1 with isRoomNew 0 sets only the user tip flag.
                if("1".equals(data.getIsNew())){
                    AppPrefs.setUserNewTip(ChallengeApi.this.context, true);
                }
                if("1".equals(data.getIsRoomNew())){
                    AppPrefs.setRoomNewTip(ChallengeApi.this.context, true);
                }
                // onSuccess runs after both flag checks whenever data was present, even when
                // neither flag changed; a null callback is skipped.
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /**
     * 获取领取奖励的装扮列表
     */
    public void getRewardDressupList(StringCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getRewardDressupList.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // pagesize and pageindex go into the headers, not the form, while ts, appId and sign stay
        // in the form; with the fields untouched this sends pagesize 1000 and pageindex 1.
        headermap.put("pagesize", "" + pageSize);
        headermap.put("pageindex", "" + pageIndex);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取解锁奖励的装扮列表
     */
    public void getUnlockDressupList(StringCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getUnlockDressupList.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // Same header paging as getRewardDressupList, with the same fixed 1000 and 1.
        headermap.put("pagesize", "" + pageSize);
        headermap.put("pageindex", "" + pageIndex);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取动态弹窗信息
     */
    public void getDynamicWindow(StringCallback callback) {
        String url = ApiClient.baseUrl + "dressupgirl/mp/getDynamicWindow.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取装扮配置
     */
    public void getDressupConf(StringCallback callback) {
        // Sends only the shared parameters; the configuration reply goes to the caller unparsed.
        String url = ApiClient.baseUrl + "dressupgirl/mp/getDressupConf.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取推荐礼包
     */
    public void getRecPackage(StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getRecPackage.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        // appversion comes from JxlyApplication and osid is the fixed string 2; every role, store
        // and community method below adds the same pair.
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        // The header ts comes from a separate clock read from the one buildBaseParams used for the
        // form, so the form ts and header ts can differ when the clock moves between the two
        // reads.
        headermap.put("appId", ApiClient.appId);
        // These headers repeat the appId/sign/ts triple that buildBaseParams already puts in the
        // form parameters. Here the sign and the ts header share a single read of
        // currentTimestamp.
        String ts = TimeUtil.currentTimestamp();
        // The signed input is a plain concatenation with no separators; for example appId A, ts
        // 1700 and secret S give A1700S, so the order appId, ts, secret must not change.
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户游戏角色
     */
    public void getUserRole(StringCallback callback) {
        // Uses the same double signing as getRecPackage: shared values in the form plus appId,
        // sign and ts in the headers, with no extra fields.
        String url = ApiClient.baseUrl + "du/getUserRole.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 修改游戏角色称呼
     * @param name 昵称
     * @param roleId 角色ID
     */
    public void updateRoleName(String name, String roleId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/updateRoleName.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // name and roleId are put as given after the signing steps; the signature covers only
        // appId, ts and the secret, so these values have no effect on it.
        params.put("name", name);
        params.put("roleId", roleId);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 提交角色装扮
     * @param dressupJson 装扮JSON
     * @param preview 预览图
     * @param avatar 头像
     * @param image 图片
     * @param roleId 角色ID
     */
    public void postRoleDressup(String dressupJson, String preview, String avatar, String image, String roleId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/postRoleDressup.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // All five role fields are put as given, null included; preview, avatar and image are
        // Strings, so any picture has to be in text form already when passed in.
        params.put("dressupJson", dressupJson);
        params.put("preview", preview);
        params.put("avatar", avatar);
        params.put("image", image);
        params.put("roleId", roleId);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户金币信息
     */
    public void getUserCoin(StringCallback callback) {
        // Read call with no fields beyond the shared and signed ones; the balance reply is passed
        // through unparsed.
        String url = ApiClient.baseUrl + "du/getUserCoin.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取商店信息
     */
    public void getCoinStore(StringCallback callback) {
        // Read call with no fields beyond the shared and signed ones, same as getUserCoin.
        String url = ApiClient.baseUrl + "du/getCoinStore.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 购买商店商品
     * @param productId 商品id
     */
    public void payWithCoin(String productId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/payWithCoin.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // productId is the only purchase field; nothing here checks the coin balance or the id
        // before sending.
        params.put("productId", productId);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户主页信息
     * @param fuid 用户id
     */
    public void getUserHome(String fuid, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getUserHome.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // fuid must not be null because equals is called on it; the empty string leaves the fuid
        // key out, so the request names no other user.
        if(!fuid.equals(""))
            params.put("fuid", fuid);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户评论列表
     * @param fuid 用户id
     * @param type 查看类型
     * @param index 第几页
     */
    public void getUserHomeCom(String fuid, String type, String index, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getUserHomeCom.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        if(!fuid.equals(""))
            params.put("fuid", fuid);
        // type and index are put as given; index is the page number as text, so paging means
        // calling again with the next index.
        params.put("type", type);
        params.put("index", index);
        // Page size is fixed at 50 as a string; getComList uses the same value.
        params.put("size", "50");
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 发布评论或自定义
     * @param cid 分类id，为空时不传
     * @param image 自定义的图片
     * @param content 描述或评论内容
     */
    public void postUserCom(String cid, String image, String content, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/postUserCom.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);

        // TextUtils.isEmpty treats null and empty alike, so cid is left out in either case; image
        // and content are put without any check, even when null.
        if(!TextUtils.isEmpty(cid)){
            params.put("cid", cid);
        }
        params.put("image", image);
        params.put("content", content);

        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取用户详细信息
     */
    public void getUserInfo(StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getUserInfo.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 更新用户信息
     * @param name 用户昵称
     * @param avatar 用户图片
     */
    public void updateUserInfo(String name, String avatar, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/updateUserInfo.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // Each field is sent only when non-empty, so a caller can change just the name or just the
        // avatar by passing the empty string for the other; both arguments must be non-null
        // because equals is called on them.
        if(!name.equals(""))
            params.put("name", name);
        if(!avatar.equals(""))
            params.put("avatar", avatar);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取评论详情
     * @param comId 评论id
     */
    public void getComDetail(String comId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getComDetail.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // comId is put as given, with no empty check, unlike likeComment and deleteUserCom.
        params.put("comId", comId);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 发布评论
     * @param comId 评论主id
     * @param content 评论的内容
     */
    public void postUserComment(String comId, String content, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/postUserComment.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        params.put("comId", comId);
        // comId names the post being answered and content is the reply text; both are put as
        // given.
        params.put("content", content);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 评论点赞
     * @param comId 自定义id
     * @param commentId 评论id
     */
    public void likeComment(String comId, String commentId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/userComLike.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // comId and commentId are each left out when empty, so the caller picks the target by
        // filling one and passing the empty string for the other; both empty sends neither key,
        // and a null throws NullPointerException before the request starts.
        if (!comId.equals(""))
            params.put("comId", comId);
        if (!commentId.equals(""))
            params.put("commentId", commentId);

        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 删除发布的评论或者自定义
     * @param comId 自定义id
     * @param commentId 评论id
     */
    public void deleteUserCom(String comId, String commentId, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/deleteUserCom.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // Same selection rule as likeComment: only the non-empty id is sent, and both must be
        // non-null.
        if (!comId.equals(""))
            params.put("comId", comId);
        if (!commentId.equals(""))
            params.put("commentId", commentId);

        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 获取评论分类
     */
    public void getComCategory(StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getComCategory.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);

        // No fields beyond the shared and signed ones; the category reply is passed through
        // unparsed.
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 查看分类评论列表
     * @param cid 分类id
     * @param index 第几页
     */
    public void getComList(String cid, String index, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/getComList.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // cid is put as given here, while postUserCom leaves an empty cid out; index and the fixed
        // size 50 work as in getUserHomeCom.
        params.put("cid", cid);
        params.put("index", index);
        params.put("size", "50");
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 关注用户
     * @param fuid 被关注用户id
     * @param type 操作类型
     */
    public void focusUser(String fuid, String type, StringCallback callback) {
        String url = ApiClient.baseUrl + "du/userFocus.php";

        Map<String, String> headermap = new HashMap<>();
        if (!"".equals(BindingPrefs.getToken2(this.context))) {
            headermap.put("Authorization", "Bearer " + BindingPrefs.getToken2(this.context));
        }

        Map<String, String> params = buildBaseParams();
        params.put("appversion", JxlyApplication.getAppVersion());
        params.put("osid", "2");
        headermap.put("appId", ApiClient.appId);
        String ts = TimeUtil.currentTimestamp();
        headermap.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));
        headermap.put("ts", ts);
        // fuid and type are put as given; this class does not check which operation type names, so
        // any string the caller passes is sent.
        params.put("fuid", fuid);
        params.put("type", type);
        ApiClient.request(url, headermap, params, callback);
    }

    /**
     * 新提示回调
     */
    public interface NewTipCallback {
        /**
         * Called only from the success path of getUserNewTip, after the flags are written; it
         * carries no data.
         */
        void onSuccess();
    }

    // ============================================================================
    // 工具方法
    // ============================================================================

    /**
     * 构造通用请求参数
     */
    static Map<String, String> buildBaseParams() {
        // The clock is read once so the ts parameter and the signed input agree; with ts T the
        // sign covers appId, then T, then appSecret.
        String ts = TimeUtil.currentTimestamp();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtil2.sign(ApiClient.appId + ts + ApiClient.appSecret));

        // addCommonParams runs last on the same map, after ts, appId and sign are in place; each
        // call returns a new map, so one request's added keys never reach another's.
        ApiClient.addCommonParams(params);
        return params;
    }
}
