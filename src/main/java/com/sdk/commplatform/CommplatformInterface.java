/*
 * Declares the calls a game makes on the SDK: setup and lifecycle hooks, sign-in, payment, payment
 * queries, and gift, bundle and VIP subscription services. Results come back through the listener
 * passed in, either a CallbackListener typed by the entry class it delivers, or one of the
 * narrower listeners in MiscCallbackListener, OnInitCompleteListener or PageCallbackListener, and
 * many calls also return an int. Data crosses the interface as entry classes or as Bundles, so
 * both sides must agree on Bundle keys, which this interface does not name.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import java.util.List;

/**
 * The game SDK's calls; Commplatform implements them over the game plugin service.
 */
public interface CommplatformInterface {

    /**
     * ClientInit is Init plus a JSON configuration string; both report an Integer through their
     * listener.
     */
    void ClientInit(int nFlag, AppInfo appInfo, String szCfgJson, CallbackListener<Integer> listener);

    /**
     * The sign-in calls report in different shapes: Login and ClientLogin give only an int code,
     * ClientLogin4HiGame gives a code and a Bundle, LoginEx gives a Bundle and LoginService gives
     * a LoginInfo.
     */
    void ClientLogin(Context ctx, MiscCallbackListener.OnLoginProcessListener onLoginProcessListener);

    void ClientLogin4HiGame(Context context, Bundle bundle, MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener);

    void Init(int nFlag, AppInfo appInfo, CallbackListener<Integer> callback);

    void Login(Context ctx, MiscCallbackListener.OnLoginProcessListener onLoginProcessListener);

    void LoginEx(Context ctx, Bundle param, CallbackListener<Bundle> result);

    void LoginService(Context ctx, CallbackListener<LoginInfo> callbackListener);

    void Logout(int nFlag, Context ctx);

    /**
     * SearchPayResultInfo and checkPaySuccess both take an order number; one returns the full
     * PayResultInfo, the other only a Boolean.
     */
    void SearchPayResultInfo(String szOrderNo, Context ctx, CallbackListener<PayResultInfo> payListener);

    void SetDebugMode(Context ctx, boolean bDebug, int rsaId, int urlId);

    /**
     * UniPay and UniPayAsyn take a BuyInfo and report an int code, while UniPayExt takes a Payment
     * and reports a PayResult; queryPayment later returns a PaymentState, which extends PayResult.
     */
    int UniPay(BuyInfo order, Context ctx, MiscCallbackListener.OnPayProcessListener onPayProcessListener);

    int UniPayAsyn(BuyInfo order, Context ctx, MiscCallbackListener.OnPayProcessListener onPayProcessListener);

    int UniPayExt(Payment payData, Context ctx, CallbackListener<PayResult> payListener);

    void attachBaseContext(Context newBase, Bundle bundle);

    void checkPaySuccess(String szOrderNo, Context ctx, CallbackListener<Boolean> callback);

    void destroy();

    int enterUserSetting(Context ctx);

    void gameResumeOrExit(Context ctx, CallbackListener<Integer> resumeListener, CallbackListener<Integer> exitListener);

    int getAppId();

    String getAppName();

    /**
     * The list queries are paged: getMyBundle and getMyGift take only a page number, while
     * getGiftList and getMyGifts take both a page and a count.
     */
    int getBundleInfo(Context ctx, CallbackListener<BundleList<BundleInfo>> callback);

    void getChannelInfo(Context ctx, Bundle bundle);

    int getGift(Context ctx, String appID, String giftID, CallbackListener<String> callback);

    int getGiftList(Context ctx, int iGiftState, String szGameId, int page, int count, CallbackListener<GiftList<Bundle>> callback);

    /**
     * getLoginStatus, getLoginUin, getSessionId and isLogined take no listener and answer with
     * their return value.
     */
    LoginStatus getLoginStatus();

    String getLoginUin();

    int getMyBundle(Context ctx, int page, CallbackListener<MyBundleList<MyBundleInfo>> callback);

    int getMyGift(Context ctx, int page, CallbackListener<MyGiftList<MyGiftInfo>> callback);

    int getMyGifts(Context ctx, int page, int count, CallbackListener<GiftList<Bundle>> callback);

    int getProfile(Context ctx, CallbackListener<Bundle> callback);

    String getSessionId();

    int getSkuDetails(Context ctx, CallbackListener<List<SkuDetail>> callback);

    /**
     * init is the setup call that takes an Activity, and it reports through OnInitCompleteListener
     * rather than through a CallbackListener like Init and ClientInit.
     */
    int init(Activity activity, AppInfo appInfo, OnInitCompleteListener mOnInitCompleteListener);

    boolean isLogined();

    void onCreate(Context context, Bundle bundle);

    void pause(PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener);

    int queryPayment(QueryPayment payment, Context ctx, CallbackListener<PaymentState> paymentListener);

    void querySubscription(Context context, Bundle param, CallbackListener<Bundle> callbackListener);

    /**
     * This call registers a listener for profile updates instead of making a request, so it takes
     * no Context.
     */
    void setProfileUpdateListener(CallbackListener<UserProfile> listener);

    void setScreenOrientation(int orientation);

    /**
     * subVIP and unSubVIP take only a Context and report an Integer.
     */
    int subVIP(Context context, CallbackListener<Integer> callback);

    int subscribe(Context ctx, Bundle param, CallbackListener<Bundle> result);

    int subscribeBundle(Context context, String bundleId, String price_obj_id, CallbackListener<Integer> callback);

    int subscribePkg(Context ctx, Bundle param, CallbackListener<Bundle> callback);

    int unSubVIP(Context context, CallbackListener<Integer> callback);

    /**
     * validApp passes the game's name, package name and signature strings, and reports an Integer.
     */
    int validApp(Context ctx, String szGameName, String szPackageName, String szSignature, CallbackListener<Integer> listener);
}
