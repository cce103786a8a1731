/*
 * Declares the calls a game makes into the game plugin: start-up, sign-in, payments and payment
 * checks, gifts, bundles, subscriptions and profile. Many calls report back through a
 * GamePluginCallback typed with what they deliver, and many also return an int. UniPay and
 * UniPayAsyn report through an OnPayProcessListener that carries only a code. The caller supplies
 * a Context on each call instead of the service keeping one.
 */
package com.elrotec.plugable.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.elrotec.plugable.api.game.callback.MiscCallbackListener;
import com.elrotec.plugable.api.game.model.AppInfo;
import com.elrotec.plugable.api.game.model.BundleInfo;
import com.elrotec.plugable.api.game.model.BundleList;
import com.elrotec.plugable.api.game.model.BuyInfo;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.LoginStatus;
import com.elrotec.plugable.api.game.model.MyBundleInfo;
import com.elrotec.plugable.api.game.model.MyBundleList;
import com.elrotec.plugable.api.game.model.MyGiftInfo;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PayResultInfo;
import com.elrotec.plugable.api.game.model.Payment;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.QueryPayment;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;

import java.util.List;

/**
 * The game plugin service, found as "GamePluginService". The plugin that implements it is handed
 * in by the app that ships it.
 */
public interface IServiceGamePlugin {

    /**
     * ClientInit takes the model AppInfo. Since that class extends the SDK's AppInfo, a model
     * AppInfo is also accepted by Init and init below, but an SDK AppInfo cannot be passed here.
     */
    void ClientInit(int setting, AppInfo info, String channelId, GamePluginCallback<Integer> callback);

    void ClientLogin(Context context, GamePluginCallback<Bundle> callback);

    /**
     * Same Bundle callback as ClientLogin, with an extra Bundle of parameters.
     */
    void ClientLogin4HiGame(Context context, Bundle params, GamePluginCallback<Bundle> callback);

    void Init(int setting, com.sdk.commplatform.entry.AppInfo info, GamePluginCallback<Integer> callback);

    void Login(Context context, GamePluginCallback<Bundle> callback);

    void LoginEx(Context context, Bundle params, GamePluginCallback<Bundle> callback);

    /**
     * The only sign-in call whose callback delivers a typed LoginInfo instead of a Bundle.
     */
    void LoginService(Context context, GamePluginCallback<LoginInfo> callback);

    void Logout(int setting, Context context);

    void SearchPayResultInfo(String serial, Context context, GamePluginCallback<PayResultInfo> callback);

    /**
     * Here channelId is an int, while ClientInit and validApp take it as a String.
     */
    void SetDebugMode(Context context, boolean isDebug, int channelId, int ver);

    /**
     * UniPay and UniPayAsyn take the same BuyInfo and listener. The listener receives only an int
     * code, so no payment details come back through it.
     */
    int UniPay(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);

    int UniPayAsyn(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);

    /**
     * Takes a Payment instead of a BuyInfo and delivers a full PayResult through a callback.
     */
    int UniPayExt(Payment payment, Context context, GamePluginCallback<PayResult> callback);

    void checkPaySuccess(String serial, Context context, GamePluginCallback<Boolean> callback);

    void destroy();

    int enterUserSetting(Context context);

    void gameResumeOrExit(Context context, GamePluginCallback<Integer> resumeCallback,
            GamePluginCallback<Integer> exitCallback);

    int getAppId();

    String getAppName();

    int getBundleInfo(Context context, GamePluginCallback<BundleList<BundleInfo>> callback);

    void getChannelInfo(Context context, Bundle params);

    int getGift(Context context, String appId, String giftId, GamePluginCallback<String> callback);

    /**
     * getGiftList and getMyGifts take both a page and a count and deliver gifts as Bundles.
     * getMyGift and getMyBundle take only a page and deliver typed entries.
     */
    int getGiftList(Context context, int giftState, String gameId, int page, int count,
            GamePluginCallback<GiftList<Bundle>> callback);

    /**
     * One of three states: NotLogin, AccountLogin or GuestLogin.
     */
    LoginStatus getLoginStatus();

    String getLoginUin();

    int getMyBundle(Context context, int page, GamePluginCallback<MyBundleList<MyBundleInfo>> callback);

    int getMyGift(Context context, int page, GamePluginCallback<MyGiftList<MyGiftInfo>> callback);

    int getMyGifts(Context context, int page, int count, GamePluginCallback<GiftList<Bundle>> callback);

    int getProfile(Context context, GamePluginCallback<Bundle> callback);

    String getSessionId();

    int getSkuDetails(Context context, GamePluginCallback<List<SkuDetail>> callback);

    /**
     * Unlike Init, takes an Activity and also returns an int besides calling back.
     */
    int init(Activity context, com.sdk.commplatform.entry.AppInfo info, GamePluginCallback<Integer> callback);

    boolean isLogined();

    void pause(GamePluginCallback<Integer> callback);

    int queryPayment(QueryPayment queryPayment, Context context, GamePluginCallback<PaymentState> callback);

    void querySubscription(Context context, Bundle params, GamePluginCallback<Bundle> callback);

    void setProfileUpdateListener(GamePluginCallback<UserProfile> callback);

    void setScreenOrientation(int orientation);

    int subVIP(Context context, GamePluginCallback<Integer> callback);

    int subscribe(Context context, Bundle params, GamePluginCallback<Bundle> callback);

    int subscribeBundle(Context context, String bundleId, String priceObjId, GamePluginCallback<Integer> callback);

    int subscribePkg(Context context, Bundle params, GamePluginCallback<Bundle> callback);

    int unSubVIP(Context context, GamePluginCallback<Integer> callback);

    int validApp(Context context, String loginUin, String sessionId, String channelId,
            GamePluginCallback<Integer> callback);
}
