/*
 * Routes every public SDK call through one shared plugin service bridge, which exists only after
 * the plugin framework has reported a successful start. Each public method reads the bridge field.
 * With a bridge, the call and any int result are passed straight through. Without one, a private
 * helper starts the framework, builds and stores a bridge in the completion callback, and then
 * replays the call on it. The helpers usually run on the main thread of an Activity taken from the
 * caller's context or from the context stored by Init or init. Init, init and setScreenOrientation
 * start the framework on every call, whether or not a bridge already exists.
 */
package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.foundation.Framework;
import com.elrotec.framework.plugable.Logger;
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
import com.sdk.commplatform.impl.odin.GamePluginServiceBridge;

import java.util.List;

/**
 * Singleton facade over the plugin layer. Most public calls either go straight to the service
 * bridge or, if no bridge exists yet, starts the framework first and then makes the same call on a
 * newly built bridge.
 */
public class Commplatform implements CommplatformInterface {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "Commplatform";

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static Commplatform instance = new Commplatform();
    private static final int NFLAG_DEFAULT_VALUE = 0;
    /**
     * Set only by Init (to appInfo.ctx) and init (to the activity), and only while it is still
     * null, so the first non-null value stays for the life of the singleton. It is the fallback
     * Activity for posting deferred work. It is also the Framework init context for initFramework,
     * initFramework4init, pauseFramework, setProfileUpdateListenerFramework and
     * setScreenOrientation.
     */
    private Context context;
    /**
     * Null until some framework start succeeds. Each successful start assigns a fresh bridge here,
     * so the last start to finish decides which bridge later calls reach. Every public method
     * reads this field to choose between forwarding and deferring.
     */
    private GamePluginServiceBridge gamePluginServiceBridge;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private Commplatform() {
    }

    /**
     * Returns the one instance created in the static initializer.
     */
    public static Commplatform getInstance() {
        return instance;
    }

    /**
     * Deferred path for LoginEx. It runs only when no bridge exists. It receives the caller's own
     * context, even when the posting Activity came from the stored field.
     */
    private void loginExFramework(final Context ctx, final Bundle param, final CallbackListener<Bundle> result) {
        // The bridge is created, and the sign-in replayed, only inside onInit after a success, so
        // nothing reaches the bridge before the framework has started.
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // -13 is the framework-init failure code used on all login paths.
                    result.callback(-13, null);
                    return;
                }
                // Overwrites any bridge that another deferred call may have stored while this
                // start was pending.
                gamePluginServiceBridge = new GamePluginServiceBridge();
                // Called from inside onInit. Any value the bridge call produces goes to result,
                // not back to LoginEx.
                gamePluginServiceBridge.LoginEx(ctx, param, result);
            }
        });
    }

    /**
     * Tells a deferred call's listener, when there is one, that the framework failed to start.
     */
    private static void reportStartFailure(CallbackListener<?> listener, int code) {
        // A null listener means a failed start is visible only in the warning the caller has
        // already logged.
        if (listener != null) {
            listener.callback(code, null);
        }
    }

    /**
     * Deferred path for ClientInit. It runs only after ClientInit has rejected a null appInfo, so
     * the getCtx call below has an object to call on.
     */
    private void clientInitFramework(final int nFlag, final AppInfo appInfo, final String szCfgJson,
                                     final CallbackListener<Integer> listener) {
        // Sets the CheckBuildInPluginExistence option before calling init. ClientInit, Init and
        // init all set it this way, and the other deferred paths do not.
        Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence, true);
        // Starts the framework with the context taken from appInfo, not with the Activity used for
        // posting and not with the stored field.
        Framework.getInstance().init(appInfo.getCtx(), new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // -1 with a null value, as on Init, tells the caller the framework failed.
                    reportStartFailure(listener, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                // Replays ClientInit on the new bridge with the same flag, config JSON and
                // listener.
                gamePluginServiceBridge.ClientInit(nFlag, appInfo, szCfgJson, listener);
            }
        });
    }

    /**
     * Deferred path for ClientLogin4HiGame. The caller's context is used both to start the
     * framework and for the replayed call.
     */
    private void clientLogin4HiGameFramework(final Context ctx, final Bundle bundle,
                                             final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // The listener is optional here. When present, it receives -13 with a null
                    // second value, which matches the shape of a login finish with no result.
                    if (onClientLoginProcessListener != null) {
                        onClientLoginProcessListener.finishLoginProcess(-13, null);
                    }
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.ClientLogin4HiGame(ctx, bundle, onClientLoginProcessListener);
            }
        });
    }

    /**
     * Deferred path for ClientLogin. The caller's context is passed on unchanged to the framework
     * and to the bridge.
     */
    private void clientLoginFramework(final Context ctx,
                                      final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // Optional listener. A failed start reports -13 only when one was supplied.
                    if (onLoginProcessListener != null) {
                        onLoginProcessListener.finishLoginProcess(-13);
                    }
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.ClientLogin(ctx, onLoginProcessListener);
            }
        });
    }

    /**
     * Deferred path for enterUserSetting. The call has no listener, so a failed start is only
     * logged.
     */
    private void enterUserSettingFramework(final Context ctx) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                // The int this returns is dropped, so enterUserSetting reports 0 whenever it goes
                // through this path.
                gamePluginServiceBridge.enterUserSetting(ctx);
            }
        });
    }

    /**
     * Deferred path for gameResumeOrExit. The bridge receives both listeners, and which one it
     * calls back is decided there.
     */
    private void gameResumeOrExitFramework(final Context ctx, final CallbackListener<Integer> resumeListener, final CallbackListener<Integer> exitListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // On a failed start, each listener that is not null receives -1. With both
                    // supplied, the resume listener is notified first and then the exit listener.
                    reportStartFailure(resumeListener, -1);
                    reportStartFailure(exitListener, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.gameResumeOrExit(ctx, resumeListener, exitListener);
            }
        });
    }

    /**
     * Deferred path for getBundleInfo. On success the list request is replayed on the new bridge,
     * and a failed start reports -1 to the callback.
     */
    private void getBundleInfoFramework(final Context ctx, final CallbackListener<BundleList<BundleInfo>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                // The int result is dropped, and getBundleInfo has already returned 0 by the time
                // this runs.
                gamePluginServiceBridge.getBundleInfo(ctx, callback);
            }
        });
    }

    /**
     * Deferred path for getChannelInfo. Only a context and a Bundle are passed, so a failed start
     * has no one to report to and is only logged.
     */
    private void getChannelInfoFramework(final Context ctx, final Bundle bundle) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getChannelInfo(ctx, bundle);
            }
        });
    }

    /**
     * Deferred path for getGift. The app and gift ids are passed to the bridge unchanged, with no
     * checks for null or empty values here.
     */
    private void getGiftFramework(final Context ctx, final String appID, final String giftID, final CallbackListener<String> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getGift(ctx, appID, giftID, callback);
            }
        });
    }

    /**
     * Deferred path for getGiftList. The gift state, game id, page and count are forwarded as
     * given, and any range checks on page or count happen in the bridge if at all.
     */
    private void getGiftListFramework(final Context ctx, final int iGiftState, final String szGameId, final int page, final int count, final CallbackListener<GiftList<Bundle>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getGiftList(ctx, iGiftState, szGameId, page, count, callback);
            }
        });
    }

    /**
     * Deferred path for getMyBundle. The page number is passed through unchanged, and a failed
     * start reports -1 to the callback if there is one.
     */
    private void getMyBundleFramework(final Context ctx, final int page, final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getMyBundle(ctx, page, callback);
            }
        });
    }

    /**
     * Deferred path for getMyGift. The public method names its parameter page and this helper
     * names it iPage, but the value is passed through unchanged.
     */
    private void getMyGiftFramework(final Context ctx, final int iPage, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getMyGift(ctx, iPage, callback);
            }
        });
    }

    /**
     * Deferred path for getMyGifts. Page and count reach the bridge as given.
     */
    private void getMyGiftsFramework(final Context ctx, final int page, final int count, final CallbackListener<GiftList<Bundle>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getMyGifts(ctx, page, count, callback);
            }
        });
    }

    /**
     * Deferred path for getProfile. The profile Bundle reaches the callback from the bridge, and a
     * failed start gives the callback -1 with a null Bundle.
     */
    private void getProfileFramework(final Context ctx, final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getProfile(ctx, callback);
            }
        });
    }

    /**
     * Deferred path for getSkuDetails. A failed start gives the callback -1 with a null list
     * rather than an empty one.
     */
    private void getSkuDetailsFramework(final Context ctx, final CallbackListener<List<SkuDetail>> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.getSkuDetails(ctx, callback);
            }
        });
    }

    /**
     * Init's worker. It always builds a new bridge on success, even when one already exists. It
     * starts the framework with the stored context, which Init has filled from appInfo.ctx if it
     * was still null.
     */
    private void initFramework(final int nFlag, final AppInfo appInfo,
                               final CallbackListener<Integer> listener) {
        // The library load is wrapped in a catch of Throwable, so a missing library or a link
        // error only logs a warning and the start goes ahead.
        try {
            System.loadLibrary("Dummy");
        } catch (Throwable t) {
            Logger.w(TAG, "load Dummy failed!!!!");
        }
        Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence, true);
        // Uses the stored field rather than appInfo.ctx. The two differ when an earlier Init or
        // init stored a different context first.
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    // -1 with a null value tells the Init caller that the framework failed to
                    // start; most other deferred calls with a listener that is not a sign-in's
                    // report the same.
                    listener.callback(-1, null);
                    return;
                }
                // On success the bridge's Init receives the original flag, appInfo and listener.
                // Init has already checked that the listener is not null.
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.Init(nFlag, appInfo, listener);
            }
        });
    }

    /**
     * Worker for the lower-case init. It mirrors initFramework but ends in the bridge's init with
     * the Activity and reports through OnInitCompleteListener.
     */
    private void initFramework4init(final Activity activity, final AppInfo appInfo, final OnInitCompleteListener mOnInitCompleteListener) {
        try {
            System.loadLibrary("Dummy");
        } catch (Throwable t) {
            Logger.w(TAG, "load Dummy failed!!!!");
        }
        Framework.getInstance().config(ConfigType.CheckBuildInPluginExistence, true);
        // Starts with the stored field. This is null only if init was given a null activity and no
        // earlier Init or init had stored a context.
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init for init failed.");
                    // -9990 is this path's start-failure code, distinct from the -1 and -13 used
                    // elsewhere. The listener is called without a null check, so callers must
                    // supply one.
                    mOnInitCompleteListener.finishInitProcess(-9990);
                    return;
                }
                // As in initFramework, any earlier bridge is replaced on success.
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.init(activity, appInfo, mOnInitCompleteListener);
            }
        });
    }

    /**
     * Deferred path for the deprecated Login. On a failed start the listener receives -13. It is
     * called here without a null check, so it must not be null when the start fails.
     */
    private void loginFramework(final Context ctx, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    onLoginProcessListener.finishLoginProcess(-13);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
            }
        });
    }

    /**
     * Deferred path for LoginService. Like the other sign-in paths, it reports -13 on a failed
     * start, here with a null LoginInfo.
     */
    private void loginServiceFramework(final Context ctx, final CallbackListener<LoginInfo> callbackListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callbackListener, -13);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.LoginService(ctx, callbackListener);
            }
        });
    }

    /**
     * Deferred path for Logout. The flag reaches the bridge unchanged, and a failed start is only
     * logged because there is no listener.
     */
    private void logoutFramework(final int nFlag, final Context ctx) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.Logout(nFlag, ctx);
            }
        });
    }

    /**
     * Deferred path for pause. Even when the start fails, the pause listener, if given, is still
     * completed, so the pause flow ends whether or not a bridge was built.
     */
    private void pauseFramework(final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
        // Uses the stored context because pause takes no context argument. Before any Init or
        // init, the framework is started with null.
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    if (mOnPauseCompleteListener != null) {
                        mOnPauseCompleteListener.onComplete();
                    }
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.pause(mOnPauseCompleteListener);
            }
        });
    }

    /**
     * Deferred path for queryPayment. On a failed start only a warning is logged, and
     * paymentListener receives nothing.
     */
    private void queryPaymentFramework(final QueryPayment payment, final Context ctx, final CallbackListener<PaymentState> paymentListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.queryPayment(payment, ctx, paymentListener);
            }
        });
    }

    /**
     * Deferred path for querySubscription. A failed start is only logged, and the callback is not
     * invoked.
     */
    private void querySubscriptionFramework(final Context ctx, final Bundle param, final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.querySubscription(ctx, param, callback);
            }
        });
    }

    /**
     * Deferred path for SetDebugMode. The flag and the two ids are forwarded untouched, and a
     * failed start is only logged.
     */
    private void setDebugModeFramework(final Context ctx, final boolean bDebug, final int rsaId, final int urlId) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.SetDebugMode(ctx, bDebug, rsaId, urlId);
            }
        });
    }

    /**
     * Deferred path for setProfileUpdateListener. The framework starts with the stored context
     * because the public call supplies none. The listener is registered only if the start
     * succeeds.
     */
    private void setProfileUpdateListenerFramework(final CallbackListener<UserProfile> listener) {
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.setProfileUpdateListener(listener);
            }
        });
    }

    /**
     * Deferred path for subVIP. A failed start reports -1, and on success the bridge's int result
     * is dropped.
     */
    private void subVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subVIP(ctx, callback);
            }
        });
    }

    /**
     * Deferred path for subscribeBundle. The bundle id and price object id are passed as given.
     */
    private void subscribeBundleFramework(final Context ctx, final String bundleId, final String price_obj_id, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subscribeBundle(ctx, bundleId, price_obj_id, callback);
            }
        });
    }

    /**
     * Deferred path for subscribePkg. The param Bundle goes to the bridge as the same reference.
     */
    private void subscribePkgFramework(final Context ctx, final Bundle param, final CallbackListener<Bundle> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.subscribePkg(ctx, param, callback);
            }
        });
    }

    /**
     * Deferred path for unSubVIP. It has the same shape as subVIPFramework, including -1 on a
     * failed start.
     */
    private void unSubVIPFramework(final Context ctx, final CallbackListener<Integer> callback) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(callback, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.unSubVIP(ctx, callback);
            }
        });
    }

    /**
     * Deferred path for UniPayExt. A failed start reports -1 with a null PayResult. The bridge's
     * int result is dropped, so UniPayExt returns 0 on this path.
     */
    private void unipayExtFramework(final Payment payData, final Context ctx, final CallbackListener<PayResult> payListener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    reportStartFailure(payListener, -1);
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.UniPayExt(payData, ctx, payListener);
            }
        });
    }

    /**
     * Deferred path for validApp. A failed start is only logged, and the listener does not receive
     * a result.
     */
    private void validAppFramework(final Context ctx, final String szGameName, final String szPackageName,
                                   final String szSignature, final CallbackListener<Integer> listener) {
        Framework.getInstance().init(ctx, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.validApp(ctx, szGameName, szPackageName, szSignature, listener);
            }
        });
    }

    /**
     * Unlike Init, this neither stores appInfo.ctx in the context field nor starts the framework
     * when a bridge already exists.
     */
    @Override
    public void ClientInit(final int nFlag, final AppInfo appInfo, final String szCfgJson, final CallbackListener<Integer> listener) {
        // With a bridge present, a null appInfo is forwarded as is, because the null check below
        // applies only to the deferred path.
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.ClientInit(nFlag, appInfo, szCfgJson, listener);
        } else {
            // A null appInfo makes the call a silent no-op apart from the warning, and the
            // listener is never called.
            if (appInfo == null) {
                Logger.w(TAG, "ClientInit | appInfo is null");
                return;
            }
            Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
            // True if either the caller's context or the stored one is an Activity. The cast below
            // picks appInfo.ctx whenever it is an Activity.
            if (appInfo.ctx instanceof Activity || context instanceof Activity) {
                // The ternary prefers the caller's context and falls back to the stored one when
                // the caller's is not an Activity.
                Activity activity = (Activity) (appInfo.ctx instanceof Activity ? appInfo.ctx : context);
                // runOnUiThread runs the task at once if already on that Activity's main thread,
                // and otherwise posts it. The framework start therefore always begins on the main
                // thread here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientInitFramework(nFlag, appInfo, szCfgJson, listener);
                    }
                });
            } else {
                // With no Activity available from either source, the framework start happens on
                // the calling thread.
                clientInitFramework(nFlag, appInfo, szCfgJson, listener);
            }
        }
    }

    /**
     * Same dispatch as ClientInit. For example, with an Application ctx and an Activity stored by
     * Init, the work is posted through the stored Activity but still runs with the Application
     * ctx.
     */
    @Override
    public void ClientLogin(final Context ctx, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.ClientLogin(ctx, onLoginProcessListener);
        } else {
            Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
            // An Activity from either source is enough to post. The caller's own context is
            // checked first when picking which Activity.
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientLoginFramework(ctx, onLoginProcessListener);
                    }
                });
            } else {
                clientLoginFramework(ctx, onLoginProcessListener);
            }
        }
    }

    /**
     * The parameter named context hides the field, so the stored context is reached as
     * this.context throughout this method.
     */
    @Override
    public void ClientLogin4HiGame(final Context context, final Bundle bundle, final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.ClientLogin4HiGame(context, bundle, onClientLoginProcessListener);
        } else {
            Logger.w(TAG, "ClientInit, no service bridge, start to init odin.");
            // Posts through the caller's Activity if it has one, and otherwise through the stored
            // Activity.
            if (context instanceof Activity || this.context instanceof Activity) {
                Activity activity = (Activity) (context instanceof Activity ? context : this.context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clientLogin4HiGameFramework(context, bundle, onClientLoginProcessListener);
                    }
                });
            } else {
                clientLogin4HiGameFramework(context, bundle, onClientLoginProcessListener);
            }
        }
    }

    /**
     * Starts the framework on every call and replaces any existing bridge on success. It does not
     * check for a bridge first.
     */
    @Override
    public void Init(final int nFlag, final AppInfo appInfo, final CallbackListener<Integer> callback) {
        // A null callback ends the call before anything is stored or started, because
        // initFramework calls the callback without a null check.
        if (callback == null) {
            Logger.w(TAG, "Init | no callback");
            return;
        }
        if (appInfo == null) {
            Logger.w(TAG, "Init | appInfo is null");
            return;
        }
        // First caller wins. A later Init with a different appInfo.ctx does not change the stored
        // context, and initFramework still starts with the old one.
        if (context == null) {
            context = appInfo.ctx;
        }
        Logger.d(TAG, "start init odin.");
        // Only the stored context is checked. It equals appInfo.ctx on the first call, but may be
        // an Activity from an earlier call on later ones.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFramework(nFlag, appInfo, callback);
                }
            });
        } else {
            Logger.d(TAG, "ctx is not activity");
            initFramework(nFlag, appInfo, callback);
        }
    }

    /**
     * Deprecated entry point. It still works through the same bridge-or-defer dispatch, with -13
     * reported on a failed start.
     */
    @Override
    @Deprecated
    public void Login(final Context ctx, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.Login(ctx, onLoginProcessListener);
        } else {
            Logger.w(TAG, "Login, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginFramework(ctx, onLoginProcessListener);
                    }
                });
            } else {
                loginFramework(ctx, onLoginProcessListener);
            }
        }
    }

    /**
     * With a bridge, the result comes straight from it. Without one, result is called later from
     * the framework callback, or with -13 if the start fails.
     */
    @Override
    public void LoginEx(final Context ctx, final Bundle param, final CallbackListener<Bundle> result) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.LoginEx(ctx, param, result);
        } else {
            Logger.w(TAG, "Login, no service bridge, start to init odin.");
            // The Activity test uses the caller's ctx first. For example, ctx = Activity A and
            // stored = Activity B posts through A, while ctx = Application and stored = B posts
            // through B.
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginExFramework(ctx, param, result);
                    }
                });
            } else {
                loginExFramework(ctx, param, result);
            }
        }
    }

    /**
     * Same dispatch as LoginEx. The LoginInfo arrives through callbackListener on either path.
     */
    @Override
    public void LoginService(final Context ctx, final CallbackListener<LoginInfo> callbackListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.LoginService(ctx, callbackListener);
        } else {
            Logger.w(TAG, "LoginService, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginServiceFramework(ctx, callbackListener);
                    }
                });
            } else {
                loginServiceFramework(ctx, callbackListener);
            }
        }
    }

    /**
     * Logs out through the bridge, or starts the framework first so that the new bridge can log
     * out.
     */
    @Override
    public void Logout(final int nFlag, final Context ctx) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.Logout(nFlag, ctx);
        } else {
            Logger.w(TAG, "Logout, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logoutFramework(nFlag, ctx);
                    }
                });
            } else {
                logoutFramework(nFlag, ctx);
            }
        }
    }

    /**
     * Unlike most deferred calls, this one does not post to an Activity. It starts the framework
     * directly on the calling thread.
     */
    @Override
    public void SearchPayResultInfo(final String szOrderNo, final Context ctx,
                                    final CallbackListener<PayResultInfo> payListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.SearchPayResultInfo(szOrderNo, ctx, payListener);
        } else {
            Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
            // A failed start is only logged here, and payListener receives no result.
            Framework.getInstance().init(ctx, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    gamePluginServiceBridge.SearchPayResultInfo(szOrderNo, ctx, payListener);
                }
            });
        }
    }

    /**
     * Same dispatch as the other void calls. The debug settings reach the bridge only after a
     * successful start when there was no bridge before.
     */
    @Override
    public void SetDebugMode(final Context ctx, final boolean bDebug, final int rsaId, final int urlId) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.SetDebugMode(ctx, bDebug, rsaId, urlId);
        } else {
            Logger.w(TAG, "SetDebugMode, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDebugModeFramework(ctx, bDebug, rsaId, urlId);
                    }
                });
            } else {
                setDebugModeFramework(ctx, bDebug, rsaId, urlId);
            }
        }
    }

    /**
     * Returns the bridge's int when a bridge exists. Otherwise it returns 0 immediately, and the
     * pay outcome arrives later through the listener.
     */
    @Override
    public int UniPay(final BuyInfo order, final Context ctx, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.UniPay(order, ctx, onPayProcessListener);
        } else {
            Logger.w(TAG, "UniPay, no service bridge, start to init odin.");
            // Starts the framework on the calling thread without looking for an Activity.
            Framework.getInstance().init(ctx, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        // A failed start finishes the pay process with -1 when a listener is
                        // present.
                        if (onPayProcessListener != null) {
                            onPayProcessListener.finishPayProcess(-1);
                        }
                        return;
                    }
                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    // The int this returns is discarded, because UniPay has already returned by
                    // the time onInit runs.
                    gamePluginServiceBridge.UniPay(order, ctx, onPayProcessListener);
                }
            });
        }
        // 0 here means either the bridge returned 0 or the call was deferred. Callers cannot tell
        // the two apart from the return value.
        return nRet;
    }

    /**
     * Same flow as UniPay, including the start on the calling thread and the 0 return on the
     * deferred path.
     */
    @Override
    public int UniPayAsyn(final BuyInfo order, final Context ctx, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.UniPayAsyn(order, ctx, onPayProcessListener);
        } else {
            Logger.w(TAG, "UniPayAsyn, no service bridge, start to init odin.");
            Framework.getInstance().init(ctx, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        if (onPayProcessListener != null) {
                            onPayProcessListener.finishPayProcess(-1);
                        }
                        return;
                    }
                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    gamePluginServiceBridge.UniPayAsyn(order, ctx, onPayProcessListener);
                }
            });
        }
        return nRet;
    }

    /**
     * Unlike UniPay, the deferred path posts through an Activity when one is available.
     */
    @Override
    public int UniPayExt(final Payment payData, final Context ctx, final CallbackListener<PayResult> payListener) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.UniPayExt(payData, ctx, payListener);
        } else {
            Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unipayExtFramework(payData, ctx, payListener);
                    }
                });
            } else {
                unipayExtFramework(payData, ctx, payListener);
            }
        }
        // Set only on the direct path. The deferred path always returns 0.
        return nRet;
    }

    /**
     * Starts the framework with newBase but never builds a bridge, so the next public call still
     * takes its deferred path. The bundle argument is not used.
     */
    @Override
    public void attachBaseContext(Context newBase, Bundle bundle) {
        if (gamePluginServiceBridge == null) {
            // Skipped once a bridge exists. Otherwise the callback only logs, whether the start
            // succeeded or failed.
            Framework.getInstance().init(newBase, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                }
            });
        }
    }

    /**
     * Starts the framework on the calling thread when no bridge exists. A failed start is only
     * logged, so callback receives nothing in that case.
     */
    @Override
    public void checkPaySuccess(final String szOrderNo, final Context ctx, final CallbackListener<Boolean> callback) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.checkPaySuccess(szOrderNo, ctx, callback);
        } else {
            Logger.w(TAG, "checkPaySuccess, no service bridge, start to init odin.");
            Framework.getInstance().init(ctx, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    gamePluginServiceBridge.checkPaySuccess(szOrderNo, ctx, callback);
                }
            });
        }
    }

    /**
     * Does not start the framework. Without a bridge it only logs.
     */
    @Override
    public void destroy() {
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "destroy, no service bridge, please init first.");
            return;
        }
        // The field is not cleared afterwards, so later calls still go to this same bridge.
        gamePluginServiceBridge.destroy();
    }

    /**
     * Returns the bridge's int when a bridge exists, and 0 when the call is deferred.
     */
    @Override
    public int enterUserSetting(final Context ctx) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.enterUserSetting(ctx);
        } else {
            Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enterUserSettingFramework(ctx);
                    }
                });
            } else {
                enterUserSettingFramework(ctx);
            }
        }
        // The deferred path's result is dropped inside the helper, so this is 0 on that path.
        return nRet;
    }

    /**
     * The bridge chooses which of the two listeners to call. With no bridge, both get -1 if the
     * start fails.
     */
    @Override
    public void gameResumeOrExit(final Context ctx, final CallbackListener<Integer> resumeListener, final CallbackListener<Integer> exitListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.gameResumeOrExit(ctx, resumeListener, exitListener);
        } else {
            Logger.w(TAG, "gameResumeOrExit, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameResumeOrExitFramework(ctx, resumeListener, exitListener);
                    }
                });
            } else {
                gameResumeOrExitFramework(ctx, resumeListener, exitListener);
            }
        }
    }

    /**
     * Read-only query. It never starts the framework, and it returns -1 when no bridge exists.
     */
    @Override
    public int getAppId() {
        int nRet;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getAppId, no service bridge, please init first.");
            nRet = -1;
        } else {
            nRet = gamePluginServiceBridge.getAppId();
        }
        return nRet;
    }

    /**
     * Returns null when no bridge exists. Callers must handle a null name before the first
     * successful start.
     */
    @Override
    public String getAppName() {
        String szRet;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getAppName, no service bridge, please init first.");
            szRet = null;
        } else {
            szRet = gamePluginServiceBridge.getAppName();
        }
        return szRet;
    }

    /**
     * Returns 0 at once on the deferred path. The bundle list arrives later through the callback.
     */
    @Override
    public int getBundleInfo(final Context ctx, final CallbackListener<BundleList<BundleInfo>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getBundleInfo(ctx, callback);
        } else {
            Logger.w(TAG, "getBundleInfo, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBundleInfoFramework(ctx, callback);
                    }
                });
            } else {
                getBundleInfoFramework(ctx, callback);
            }
        }
        return nRet;
    }

    /**
     * Same dispatch as the other void calls. With no listener, a failed deferred start is silent
     * apart from the log.
     */
    @Override
    public void getChannelInfo(final Context ctx, final Bundle bundle) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.getChannelInfo(ctx, bundle);
        } else {
            Logger.w(TAG, "enterUserSetting, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getChannelInfoFramework(ctx, bundle);
                    }
                });
            } else {
                getChannelInfoFramework(ctx, bundle);
            }
        }
    }

    /**
     * The returned int is the bridge's only on the direct path. Otherwise it is 0, and the gift
     * result arrives through the callback.
     */
    @Override
    public int getGift(final Context ctx, final String appID, final String giftID, final CallbackListener<String> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getGift(ctx, appID, giftID, callback);
        } else {
            Logger.w(TAG, "getGift, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGiftFramework(ctx, appID, giftID, callback);
                    }
                });
            } else {
                getGiftFramework(ctx, appID, giftID, callback);
            }
        }
        return nRet;
    }

    /**
     * Forwards the filter and paging arguments unchanged on both paths.
     */
    @Override
    public int getGiftList(final Context ctx, final int iGiftState, final String szGameId, final int page, final int count, final CallbackListener<GiftList<Bundle>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getGiftList(ctx, iGiftState, szGameId, page, count, callback);
        } else {
            Logger.w(TAG, "getGiftList, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGiftListFramework(ctx, iGiftState, szGameId, page, count, callback);
                    }
                });
            } else {
                getGiftListFramework(ctx, iGiftState, szGameId, page, count, callback);
            }
        }
        return nRet;
    }

    /**
     * Never starts the framework. With no bridge it reports NotLogin instead of null.
     */
    @Override
    public LoginStatus getLoginStatus() {
        LoginStatus loginStatus;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getLoginStatus, no service bridge, please init first.");
            loginStatus = LoginStatus.NotLogin;
        } else {
            loginStatus = gamePluginServiceBridge.getLoginStatus();
        }
        return loginStatus;
    }

    /**
     * Returns null with no bridge, so a null uin also covers the case where nothing has started.
     */
    @Override
    public String getLoginUin() {
        String userId;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
            userId = null;
        } else {
            userId = gamePluginServiceBridge.getLoginUin();
        }
        return userId;
    }

    /**
     * Page is passed through unchanged. The list arrives via the callback on both paths.
     */
    @Override
    public int getMyBundle(final Context ctx, final int page, final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getMyBundle(ctx, page, callback);
        } else {
            Logger.w(TAG, "getMyBundle, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMyBundleFramework(ctx, page, callback);
                    }
                });
            } else {
                getMyBundleFramework(ctx, page, callback);
            }
        }
        return nRet;
    }

    /**
     * Same dispatch as getMyBundle, returning 0 when deferred.
     */
    @Override
    public int getMyGift(final Context ctx, final int page, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getMyGift(ctx, page, callback);
        } else {
            Logger.w(TAG, "getMyGift, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMyGiftFramework(ctx, page, callback);
                    }
                });
            } else {
                getMyGiftFramework(ctx, page, callback);
            }
        }
        return nRet;
    }

    /**
     * Page and count are forwarded unchanged. The returned value is the bridge's only when a
     * bridge already exists.
     */
    @Override
    public int getMyGifts(final Context ctx, final int page, final int count, final CallbackListener<GiftList<Bundle>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getMyGifts(ctx, page, count, callback);
        } else {
            Logger.w(TAG, "getMyGifts, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMyGiftsFramework(ctx, page, count, callback);
                    }
                });
            } else {
                getMyGiftsFramework(ctx, page, count, callback);
            }
        }
        return nRet;
    }

    /**
     * With no bridge this returns 0, and the profile Bundle, or -1 on a failed start, arrives
     * later.
     */
    @Override
    public int getProfile(final Context ctx, final CallbackListener<Bundle> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getProfile(ctx, callback);
        } else {
            Logger.w(TAG, "getProfile, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getProfileFramework(ctx, callback);
                    }
                });
            } else {
                getProfileFramework(ctx, callback);
            }
        }
        return nRet;
    }

    /**
     * Returns an empty string rather than null when no bridge exists, unlike getAppName and
     * getLoginUin.
     */
    @Override
    public String getSessionId() {
        String szRet;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getSessionId, no service bridge, please init first.");
            szRet = "";
        } else {
            szRet = gamePluginServiceBridge.getSessionId();
        }
        return szRet;
    }

    /**
     * The SKU list arrives through the callback. The returned int is 0 on the deferred path.
     */
    @Override
    public int getSkuDetails(final Context ctx, final CallbackListener<List<SkuDetail>> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.getSkuDetails(ctx, callback);
        } else {
            Logger.w(TAG, "getSkuDetails, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getSkuDetailsFramework(ctx, callback);
                    }
                });
            } else {
                getSkuDetailsFramework(ctx, callback);
            }
        }
        return nRet;
    }

    /**
     * Like Init, this starts the framework on every call and replaces any bridge on success.
     */
    @Override
    public int init(final Activity activity, final AppInfo appInfo, final OnInitCompleteListener mOnInitCompleteListener) {
        // A null activity leaves the stored context unchanged. If nothing was stored before, it
        // stays null and the start runs on the calling thread.
        if (activity != null && context == null) {
            context = activity;
        }
        // Checks the stored context and posts through it, so a null activity argument is fine.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFramework4init(activity, appInfo, mOnInitCompleteListener);
                }
            });
        } else {
            Logger.d(TAG, "ctx is not activity");
            initFramework4init(activity, appInfo, mOnInitCompleteListener);
        }
        // Always 0. The real outcome, including -9990 on a failed start, goes to
        // mOnInitCompleteListener.
        return 0;
    }

    /**
     * With no bridge this reports false, without starting the framework.
     */
    @Override
    public boolean isLogined() {
        boolean isLogin;
        if (gamePluginServiceBridge == null) {
            Logger.w(TAG, "getLoginUin, no service bridge, please init first.");
            isLogin = false;
        } else {
            isLogin = gamePluginServiceBridge.isLogined();
        }
        return isLogin;
    }

    /**
     * The parameter hides the field. The framework starts with the argument, and the stored
     * context is left unchanged.
     */
    @Override
    public void onCreate(Context context, Bundle bundle) {
        Logger.w(TAG, "subscribe, no service bridge, start to init odin.");
        // As in attachBaseContext, a successful start here builds no bridge, so later calls still
        // defer.
        if (gamePluginServiceBridge == null) {
            Framework.getInstance().init(context, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        return;
                    }
                }
            });
        }
    }

    /**
     * Takes no context, so only the stored context decides whether the deferred start is posted to
     * an Activity.
     */
    @Override
    public void pause(final PageCallbackListener.OnPauseCompleteListener mOnPauseCompleteListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.pause(mOnPauseCompleteListener);
        } else {
            Logger.w(TAG, "pause, no service bridge, start to init odin.");
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseFramework(mOnPauseCompleteListener);
                    }
                });
            } else {
                pauseFramework(mOnPauseCompleteListener);
            }
        }
    }

    /**
     * Returns the bridge's int directly, or 0 when deferred. A failed deferred start leaves
     * paymentListener uncalled.
     */
    @Override
    public int queryPayment(final QueryPayment payment,
                            final Context ctx, final CallbackListener<PaymentState> paymentListener) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.queryPayment(payment, ctx, paymentListener);
        } else {
            Logger.w(TAG, "UniPayExt, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryPaymentFramework(payment, ctx, paymentListener);
                    }
                });
            } else {
                queryPaymentFramework(payment, ctx, paymentListener);
            }
        }
        return nRet;
    }

    /**
     * The parameter named context hides the field, so the stored value is read as this.context
     * when picking the Activity.
     */
    @Override
    public void querySubscription(final Context context, final Bundle param, final CallbackListener<Bundle> callbackListener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.querySubscription(context, param, callbackListener);
        } else {
            Logger.w(TAG, "querySubscription, no service bridge, start to init odin.");
            if (context instanceof Activity || this.context instanceof Activity) {
                Activity activity = (Activity) (context instanceof Activity ? context : this.context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        querySubscriptionFramework(context, param, callbackListener);
                    }
                });
            } else {
                querySubscriptionFramework(context, param, callbackListener);
            }
        }
    }

    /**
     * Registers at once when a bridge exists. Otherwise registration happens only after a
     * successful start.
     */
    @Override
    public void setProfileUpdateListener(final CallbackListener<UserProfile> listener) {
        if (gamePluginServiceBridge != null) {
            gamePluginServiceBridge.setProfileUpdateListener(listener);
        } else {
            Logger.w(TAG, "setProfileUpdateListener, no service bridge, start to init odin.");
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProfileUpdateListenerFramework(listener);
                    }
                });
            } else {
                setProfileUpdateListenerFramework(listener);
            }
        }
    }

    /**
     * Skips the bridge check entirely. Each call starts the framework with the stored context and,
     * on success, stores a brand-new bridge that replaces any existing one before the orientation
     * is applied.
     */
    @Override
    public void setScreenOrientation(final int orientation) {
        Framework.getInstance().init(context, new Framework.OnInitListener() {
            @Override
            public void onInit(boolean success) {
                Logger.d(TAG, "init odin callback.");
                if (!success) {
                    Logger.w(TAG, "ODIN Framework init failed.");
                    return;
                }
                gamePluginServiceBridge = new GamePluginServiceBridge();
                gamePluginServiceBridge.setScreenOrientation(orientation);
            }
        });
    }

    /**
     * The parameter hides the field. The caller's context is tried first when choosing the
     * Activity to post through.
     */
    @Override
    public int subVIP(final Context context, final CallbackListener<Integer> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.subVIP(context, callback);
        } else {
            Logger.w(TAG, "subVIP, no service bridge, start to init odin.");
            if (context instanceof Activity || this.context instanceof Activity) {
                Activity activity = (Activity) (context instanceof Activity ? context : this.context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subVIPFramework(context, callback);
                    }
                });
            } else {
                subVIPFramework(context, callback);
            }
        }
        return nRet;
    }

    /**
     * Starts the framework on the calling thread when no bridge exists, without posting to an
     * Activity.
     */
    @Override
    public int subscribe(final Context ctx, final Bundle param, final CallbackListener<Bundle> result) {
        if (gamePluginServiceBridge != null) {
            // The bridge's return value is not kept here either, so subscribe reports 0 on both
            // paths.
            gamePluginServiceBridge.subscribe(ctx, param, result);
        } else {
            Logger.w(TAG, "subscribe, no service bridge, start to init odin.");
            Framework.getInstance().init(ctx, new Framework.OnInitListener() {
                @Override
                public void onInit(boolean success) {
                    Logger.d(TAG, "init odin callback.");
                    if (!success) {
                        Logger.w(TAG, "ODIN Framework init failed.");
                        reportStartFailure(result, -1);
                        return;
                    }
                    gamePluginServiceBridge = new GamePluginServiceBridge();
                    gamePluginServiceBridge.subscribe(ctx, param, result);
                }
            });
        }
        // Always 0. The subscription outcome, or -1 on a failed start, arrives through result.
        return 0;
    }

    /**
     * Same dispatch as subVIP. The ids are forwarded unchanged.
     */
    @Override
    public int subscribeBundle(final Context context, final String bundleId, final String price_obj_id, final CallbackListener<Integer> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.subscribeBundle(context, bundleId, price_obj_id, callback);
        } else {
            Logger.w(TAG, "subscribeBundle, no service bridge, start to init odin.");
            if (context instanceof Activity || this.context instanceof Activity) {
                Activity activity = (Activity) (context instanceof Activity ? context : this.context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subscribeBundleFramework(context, bundleId, price_obj_id, callback);
                    }
                });
            } else {
                subscribeBundleFramework(context, bundleId, price_obj_id, callback);
            }
        }
        return nRet;
    }

    /**
     * Forwards the param Bundle and callback. The int result is real only when a bridge exists.
     */
    @Override
    public int subscribePkg(final Context ctx, final Bundle param, final CallbackListener<Bundle> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.subscribePkg(ctx, param, callback);
        } else {
            Logger.w(TAG, "subscribePkg, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subscribePkgFramework(ctx, param, callback);
                    }
                });
            } else {
                subscribePkgFramework(ctx, param, callback);
            }
        }
        return nRet;
    }

    /**
     * Mirrors subVIP. The parameter context hides the field, so the stored value is read as
     * this.context.
     */
    @Override
    public int unSubVIP(final Context context, final CallbackListener<Integer> callback) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.unSubVIP(context, callback);
        } else {
            Logger.w(TAG, "unSubVIP, no service bridge, start to init odin.");
            if (context instanceof Activity || this.context instanceof Activity) {
                Activity activity = (Activity) (context instanceof Activity ? context : this.context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unSubVIPFramework(context, callback);
                    }
                });
            } else {
                unSubVIPFramework(context, callback);
            }
        }
        return nRet;
    }

    /**
     * Returns the bridge's validation int directly. When deferred it returns 0, and a failed start
     * leaves the listener uncalled.
     */
    @Override
    public int validApp(final Context ctx, final String szGameName, final String szPackageName,
                        final String szSignature, final CallbackListener<Integer> listener) {
        int nRet = 0;
        if (gamePluginServiceBridge != null) {
            nRet = gamePluginServiceBridge.validApp(ctx, szGameName, szPackageName, szSignature, listener);
        } else {
            Logger.w(TAG, "validApp, no service bridge, start to init odin.");
            if (ctx instanceof Activity || context instanceof Activity) {
                Activity activity = (Activity) (ctx instanceof Activity ? ctx : context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        validAppFramework(ctx, szGameName, szPackageName, szSignature, listener);
                    }
                });
            } else {
                validAppFramework(ctx, szGameName, szPackageName, szSignature, listener);
            }
        }
        return nRet;
    }
}
