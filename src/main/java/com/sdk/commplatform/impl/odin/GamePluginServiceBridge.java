/*
 * Adapts the SDK's public listeners and entry models to the plugin's IServiceGamePlugin API. The
 * constructor looks the service up once through the base class, by the names "GamePluginService"
 * and "IServiceGamePlugin". If the lookup returns null, the field stays null and every method
 * falls back to a default: a no-op, -1, -5, null, false, NotLogin or an empty session id.
 * Otherwise each call converts its arguments, mostly through SwitchData, and forwards them. It
 * also wraps the caller's listener in a GamePluginCallback, which converts the plugin model back
 * and forwards the code.
 */
package com.sdk.commplatform.impl.odin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.IServiceGamePlugin;
import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.OnInitCompleteListener;
import com.sdk.commplatform.PageCallbackListener;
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
import com.sdk.commplatform.impl.util.SwitchData;

import java.util.ArrayList;
import java.util.List;

public final class GamePluginServiceBridge extends BaseServiceBridge {

	/**
	 * Null when the lookup failed; only findService sets it, and only the constructor calls
	 * findService, so a missing service stays missing for the whole life of this instance.
	 */
	private IServiceGamePlugin gamePluginService;

	public GamePluginServiceBridge() {
		findService();
	}

	private void findService() {
		// The cast is not checked against the interface, so a found object that does not implement
		// IServiceGamePlugin throws ClassCastException out of the constructor.
		Object service = getService();
		if (service != null) {
			gamePluginService = (IServiceGamePlugin) service;
		}
	}

	/**
	 * With no service, this and most other void methods never notify their listener; only Init,
	 * SearchPayResultInfo, checkPaySuccess and gameResumeOrExit report the missing service to
	 * their listeners.
	 */
	public void ClientInit(int setting, AppInfo info, String channelId, final CallbackListener<Integer> callback) {
		if (gamePluginService != null) {
			gamePluginService.ClientInit(setting, SwitchData.switchAppInfo(info), channelId, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	/**
	 * Only the error code reaches the listener; the Bundle the plugin returns is dropped.
	 */
	public void ClientLogin(Context context, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (gamePluginService != null) {
			gamePluginService.ClientLogin(context, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int errorCode, Bundle data) {
					if (onLoginProcessListener != null) {
						onLoginProcessListener.finishLoginProcess(errorCode);
					}
				}
			});
		}
	}

	/**
	 * Unlike ClientLogin, this takes extra params and passes the plugin's Bundle to the listener
	 * along with the code.
	 */
	public void ClientLogin4HiGame(Context context, Bundle params,
			final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
		if (gamePluginService != null) {
			gamePluginService.ClientLogin4HiGame(context, params, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int errorCode, Bundle data) {
					if (onClientLoginProcessListener != null) {
						onClientLoginProcessListener.finishLoginProcess(errorCode, data);
					}
				}
			});
		}
	}

	public void Init(int setting, AppInfo info, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			if (callback != null) {
				callback.callback(-5, null);
			}
		} else {
			gamePluginService.Init(setting, SwitchData.switchAppInfo(info), new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	/**
	 * Same shape as ClientLogin but calls the plugin's Login; the returned Bundle is likewise
	 * discarded.
	 */
	public void Login(Context context, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (gamePluginService != null) {
			gamePluginService.Login(context, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int errorCode, Bundle data) {
					if (onLoginProcessListener != null) {
						onLoginProcessListener.finishLoginProcess(errorCode);
					}
				}
			});
		}
	}

	/**
	 * Forwards the code and the raw Bundle in both directions, with no SwitchData conversion.
	 */
	public void LoginEx(Context context, Bundle params, final CallbackListener<Bundle> callback) {
		if (gamePluginService != null) {
			gamePluginService.LoginEx(context, params, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int code, Bundle data) {
					if (callback != null) {
						callback.callback(code, data);
					}
				}
			});
		}
	}

	/**
	 * SwitchData.switchToLoginInfo converts the plugin's LoginInfo model before delivery, so what
	 * a null value becomes depends on that converter.
	 */
	public void LoginService(Context context, final CallbackListener<LoginInfo> callbackListener) {
		if (gamePluginService != null) {
			gamePluginService.LoginService(context, new GamePluginCallback<com.elrotec.plugable.api.game.model.LoginInfo>() {

				@Override
				public void onResult(int code, com.elrotec.plugable.api.game.model.LoginInfo value) {
					if (callbackListener != null) {
						callbackListener.callback(code, SwitchData.switchToLoginInfo(value));
					}
				}
			});
		}
	}

	/**
	 * setting is passed through untouched, and there is no completion callback, so this bridge
	 * reports nothing about the result.
	 */
	public void Logout(int setting, Context context) {
		if (gamePluginService != null) {
			gamePluginService.Logout(setting, context);
		}
	}

	public void SearchPayResultInfo(String serial, Context context, final CallbackListener<PayResultInfo> callback) {
		if (gamePluginService == null) {
			// The callback is invoked here without a null check, so it must be non-null whenever
			// the service is missing.
			callback.callback(-5, null);
		} else {
			gamePluginService.SearchPayResultInfo(serial, context,
					new GamePluginCallback<com.elrotec.plugable.api.game.model.PayResultInfo>() {

						@Override
						public void onResult(int code, com.elrotec.plugable.api.game.model.PayResultInfo value) {
							if (callback != null) {
								// A new PayResultInfo is always delivered; when the plugin value
								// is null its fields keep their defaults, and only these six
								// fields are copied.
								PayResultInfo result = new PayResultInfo();
								if (value != null) {
									result.isSuccess = value.isSuccess;
									result.orderSerial = value.orderSerial;
									result.goodsId = value.goodsId;
									result.goodsName = value.goodsName;
									result.goodsCount = value.goodsCount;
									result.payDescription = value.payDescription;
								}
								callback.callback(code, result);
							}
						}
					});
		}
	}

	/**
	 * channelId and ver are ints here, while ClientInit and validApp take channelId as a String;
	 * the values reach the plugin unchanged.
	 */
	public void SetDebugMode(Context context, boolean isDebug, int channelId, int ver) {
		if (gamePluginService != null) {
			gamePluginService.SetDebugMode(context, isDebug, channelId, ver);
		}
	}

	/**
	 * Returns -1 and leaves the listener uncalled when no service exists; otherwise returns
	 * whatever the plugin's UniPay returns.
	 */
	public int UniPay(final BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		int result = -1;
		if (gamePluginService != null) {
			// Copies the eight BuyInfo fields one by one into the plugin model, so buyInfo must be
			// non-null when the service exists. A new BuyInfo field is not forwarded unless it is
			// copied here and in UniPayAsyn.
			com.elrotec.plugable.api.game.model.BuyInfo gameBuyInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
			gameBuyInfo.setSerial(buyInfo.getSerial());
			gameBuyInfo.setProductId(buyInfo.getProductId());
			gameBuyInfo.setProductName(buyInfo.getProductName());
			gameBuyInfo.setProductPrice(buyInfo.getProductPrice());
			gameBuyInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
			gameBuyInfo.setCount(buyInfo.getCount());
			gameBuyInfo.setPayDescription(buyInfo.getPayDescription());
			gameBuyInfo.setDescription(buyInfo.getDescription());
			result = gamePluginService.UniPay(gameBuyInfo, context,
					new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {

						@Override
						public void finishPayProcess(int code) {
							if (onPayProcessListener != null) {
								onPayProcessListener.finishPayProcess(code);
							}
						}
					});
		}
		return result;
	}

	/**
	 * Same conversion as UniPay; only the plugin entry point differs.
	 */
	public int UniPayAsyn(final BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		int result = -1;
		if (gamePluginService != null) {
			com.elrotec.plugable.api.game.model.BuyInfo gameBuyInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
			gameBuyInfo.setSerial(buyInfo.getSerial());
			gameBuyInfo.setProductId(buyInfo.getProductId());
			gameBuyInfo.setProductName(buyInfo.getProductName());
			gameBuyInfo.setProductPrice(buyInfo.getProductPrice());
			gameBuyInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
			gameBuyInfo.setCount(buyInfo.getCount());
			gameBuyInfo.setPayDescription(buyInfo.getPayDescription());
			gameBuyInfo.setDescription(buyInfo.getDescription());
			result = gamePluginService.UniPayAsyn(gameBuyInfo, context,
					new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {

						@Override
						public void finishPayProcess(int code) {
							if (onPayProcessListener != null) {
								onPayProcessListener.finishPayProcess(code);
							}
						}
					});
		}
		return result;
	}

	/**
	 * SwitchData converts in both directions: Payment on the way in, PayResult on the way back.
	 */
	public int UniPayExt(Payment info, Context context, final CallbackListener<PayResult> payListener) {
		int result = -1;
		if (gamePluginService != null) {
			result = gamePluginService.UniPayExt(SwitchData.switchToDyPayment(info), context,
					new GamePluginCallback<com.elrotec.plugable.api.game.model.PayResult>() {

						@Override
						public void onResult(int code, com.elrotec.plugable.api.game.model.PayResult value) {
							if (payListener != null) {
								payListener.callback(code, SwitchData.switchToPayResult(value));
							}
						}
					});
		}
		return result;
	}

	public void checkPaySuccess(String serial, Context context, final CallbackListener<Boolean> callback) {
		if (gamePluginService == null) {
			// The callback is called without a null check and gets false with code -5, so a
			// callback is required.
			callback.callback(-5, false);
		} else {
			gamePluginService.checkPaySuccess(serial, context, new GamePluginCallback<Boolean>() {

				@Override
				public void onResult(int code, Boolean value) {
					// No null check here either, so a null callback throws when the plugin reports
					// back.
					callback.callback(code, value);
				}
			});
		}
	}

	/**
	 * Forwards destroy to the plugin only; it does not set the destroyed flag of any
	 * CallbackListener passed in earlier.
	 */
	public void destroy() {
		if (gamePluginService != null) {
			gamePluginService.destroy();
		}
	}

	public int enterUserSetting(Context context) {
		if (gamePluginService == null) {
			// -1 stands for a missing service in the int-returning methods below, except init,
			// which uses -5; other negative values come from the plugin.
			return -1;
		} else {
			return gamePluginService.enterUserSetting(context);
		}
	}

	/**
	 * With no service both listeners get -1, resume first and then exit; otherwise each plugin
	 * callback forwards only to its own listener.
	 */
	public void gameResumeOrExit(Context context, final CallbackListener<Integer> resumeListener,
			final CallbackListener<Integer> exitListener) {
		if (gamePluginService == null) {
			if (resumeListener != null) {
				resumeListener.callback(-1, null);
			}
			if (exitListener != null) {
				exitListener.callback(-1, null);
			}
		} else {
			gamePluginService.gameResumeOrExit(context, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (resumeListener != null) {
						resumeListener.callback(code, value);
					}
				}
			}, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (exitListener != null) {
						exitListener.callback(code, value);
					}
				}
			});
		}
	}

	public int getAppId() {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getAppId();
		}
	}

	public String getAppName() {
		if (gamePluginService == null) {
			return null;
		} else {
			return gamePluginService.getAppName();
		}
	}

	/**
	 * Returns the plugin's immediate result; the bundle list comes separately through the
	 * callback, converted by SwitchData.switchToBundleList.
	 */
	public int getBundleInfo(Context context, final CallbackListener<BundleList<BundleInfo>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService
					.getBundleInfo(
							context,
							new GamePluginCallback<com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo>>() {

								@Override
								public void onResult(int code,
										com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> value) {
									if (callback != null) {
										callback.callback(code, SwitchData.switchToBundleList(value));
									}
								}
							});
		}
	}

	/**
	 * Fire-and-forget: there is no callback, and params go to the plugin as given.
	 */
	public void getChannelInfo(Context context, Bundle params) {
		if (gamePluginService != null) {
			gamePluginService.getChannelInfo(context, params);
		}
	}

	public int getGift(Context context, String appId, String giftId, final CallbackListener<String> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getGift(context, appId, giftId, new GamePluginCallback<String>() {

				@Override
				public void onResult(int code, String value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	/**
	 * page and count pass through unchanged; the plugin's GiftList of Bundles is converted by
	 * SwitchData.switchToGiftList, which getMyGifts also uses.
	 */
	public int getGiftList(Context context, int giftState, String gameId, int page, int count,
			final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getGiftList(context, giftState, gameId, page, count, new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {

				@Override
				public void onResult(int code, com.elrotec.plugable.api.game.model.GiftList<Bundle> value) {
					if (callback != null) {
						callback.callback(code, SwitchData.switchToGiftList(value));
					}
				}
			});
		}
	}

	/**
	 * getServiceName and this method give the pair of names the base class passes to
	 * Framework.findService, so changing either string changes which service is found.
	 */
	@Override
	protected String getInterfaceName() {
		return "IServiceGamePlugin";
	}

	/**
	 * Without a service the user is reported as NotLogin, never null, so callers can compare the
	 * result directly.
	 */
	public LoginStatus getLoginStatus() {
		if (gamePluginService == null) {
			return LoginStatus.NotLogin;
		} else {
			return SwitchData.switchToLoginStatus(gamePluginService.getLoginStatus());
		}
	}

	public String getLoginUin() {
		if (gamePluginService == null) {
			return null;
		} else {
			return gamePluginService.getLoginUin();
		}
	}

	/**
	 * page is forwarded as is; when the plugin responds, SwitchData.switchToMyBundleList converts
	 * the MyBundleList.
	 */
	public int getMyBundle(Context context, int page, final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService
					.getMyBundle(
							context,
							page,
							new GamePluginCallback<com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo>>() {

								@Override
								public void onResult(int code,
										com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> value) {
									if (callback != null) {
										callback.callback(code, SwitchData.switchToMyBundleList(value));
									}
								}
							});
		}
	}

	/**
	 * Same pattern as getMyBundle, using the gift list types and SwitchData.switchToMyGiftList.
	 */
	public int getMyGift(Context context, int page, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService
					.getMyGift(
							context,
							page,
							new GamePluginCallback<com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo>>() {

								@Override
								public void onResult(int code,
										com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> value) {
									if (callback != null) {
										callback.callback(code, SwitchData.switchToMyGiftList(value));
									}
								}
							});
		}
	}

	/**
	 * Unlike getMyGift, this takes a page size and delivers a GiftList of Bundles.
	 */
	public int getMyGifts(Context context, int page, int count, final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getMyGifts(context, page, count, new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {

				@Override
				public void onResult(int code, com.elrotec.plugable.api.game.model.GiftList<Bundle> value) {
					if (callback != null) {
						callback.callback(code, SwitchData.switchToGiftList(value));
					}
				}
			});
		}
	}

	/**
	 * The Bundle is forwarded without conversion; a return of -1 means no service, and the
	 * callback is then not called.
	 */
	public int getProfile(Context context, final CallbackListener<Bundle> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getProfile(context, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int errorCode, Bundle data) {
					if (callback != null) {
						callback.callback(errorCode, data);
					}
				}
			});
		}
	}

	@Override
	protected String getServiceName() {
		return "GamePluginService";
	}

	/**
	 * Returns an empty string rather than null when no service exists, unlike getLoginUin and
	 * getAppName, which return null.
	 */
	public String getSessionId() {
		if (gamePluginService == null) {
			return "";
		} else {
			return gamePluginService.getSessionId();
		}
	}

	public int getSkuDetails(Context context, final CallbackListener<List<SkuDetail>> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.getSkuDetails(context,
					new GamePluginCallback<List<com.elrotec.plugable.api.game.model.SkuDetail>>() {

						@Override
						public void onResult(int code, List<com.elrotec.plugable.api.game.model.SkuDetail> value) {
							if (callback != null) {
								// The callback never gets null: a null or empty plugin list gives
								// an empty list, and any entry that SwitchData converts to null is
								// skipped. For example, three plugin SKUs where one converts to
								// null give a list of two.
								List<SkuDetail> skuDetailList = new ArrayList<SkuDetail>();

								if (value != null && !value.isEmpty()) {
									for (int i = 0; i < value.size(); i++) {
										SkuDetail sku = SwitchData.switchToSkuDetail(value.get(i));
										if (sku != null) {
											skuDetailList.add(sku);
										}
									}
								}
								callback.callback(code, skuDetailList);
							}
						}
					});
		}
	}

	public int init(Activity context, AppInfo info, final OnInitCompleteListener onInitCompleteListener) {
		// Starts at -5 so that the missing-service path returns the same code it sends to the
		// listener; otherwise the plugin's return value replaces it.
		int result = -5;
		if (gamePluginService == null) {
			if (onInitCompleteListener != null) {
				onInitCompleteListener.finishInitProcess(-5);
			}
		} else {
			result = gamePluginService.init(context, SwitchData.switchAppInfo(info), new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (onInitCompleteListener != null) {
						onInitCompleteListener.finishInitProcess(code);
					}
				}
			});
		}
		return result;
	}

	/**
	 * Without a service this reports false, in line with getLoginStatus returning NotLogin.
	 */
	public boolean isLogined() {
		if (gamePluginService == null) {
			return false;
		} else {
			return gamePluginService.isLogined();
		}
	}

	public void pause(final PageCallbackListener.OnPauseCompleteListener onPauseCompleteListener) {
		if (gamePluginService != null) {
			gamePluginService.pause(new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (onPauseCompleteListener != null) {
						// The plugin's code and value are ignored; the listener only learns that
						// the pause finished.
						onPauseCompleteListener.onComplete();
					}
				}
			});
		}
	}

	/**
	 * SwitchData converts QueryPayment on the way in and PaymentState on the way back.
	 */
	public int queryPayment(QueryPayment info, Context context, final CallbackListener<PaymentState> paymentListener) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.queryPayment(SwitchData.switchToDyQueryPayment(info), context,
					new GamePluginCallback<com.elrotec.plugable.api.game.model.PaymentState>() {

						@Override
						public void onResult(int code, com.elrotec.plugable.api.game.model.PaymentState value) {
							if (paymentListener != null) {
								paymentListener.callback(code, SwitchData.switchToPaymentState(value));
							}
						}
					});
		}
	}

	/**
	 * No return code and no missing-service notice, so with no service the callback is never
	 * invoked.
	 */
	public void querySubscription(Context context, Bundle params, final CallbackListener<Bundle> callback) {
		if (gamePluginService != null) {
			gamePluginService.querySubscription(context, params, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int code, Bundle data) {
					if (callback != null) {
						callback.callback(code, data);
					}
				}
			});
		}
	}

	/**
	 * The plugin's UserProfile is converted to the SDK UserProfile on each update before it
	 * reaches the listener.
	 */
	public void setProfileUpdateListener(final CallbackListener<UserProfile> listener) {
		if (gamePluginService != null) {
			gamePluginService.setProfileUpdateListener(new GamePluginCallback<com.elrotec.plugable.api.game.model.UserProfile>() {

				@Override
				public void onResult(int code, com.elrotec.plugable.api.game.model.UserProfile value) {
					if (listener != null) {
						listener.callback(code, SwitchData.switchToUserProfile(value));
					}
				}
			});
		}
	}

	/**
	 * orientation passes through unchanged, and this bridge stores nothing.
	 */
	public void setScreenOrientation(int orientation) {
		if (gamePluginService != null) {
			gamePluginService.setScreenOrientation(orientation);
		}
	}

	/**
	 * subVIP and unSubVIP differ only in the plugin entry point; each returns the plugin's
	 * immediate result and forwards code and value unchanged.
	 */
	public int subVIP(Context context, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.subVIP(context, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	/**
	 * subscribe and subscribePkg both forward their Bundles in both directions with no conversion.
	 */
	public int subscribe(Context context, Bundle params, final CallbackListener<Bundle> result) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.subscribe(context, params, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int code, Bundle data) {
					if (result != null) {
						result.callback(code, data);
					}
				}
			});
		}
	}

	/**
	 * bundleId and priceObjId pass through as strings, and only an Integer value comes back with
	 * the code.
	 */
	public int subscribeBundle(Context context, String bundleId, String priceObjId, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.subscribeBundle(context, bundleId, priceObjId, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	public int subscribePkg(Context context, Bundle param, final CallbackListener<Bundle> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.subscribePkg(context, param, new GamePluginCallback<Bundle>() {

				@Override
				public void onResult(int code, Bundle data) {
					if (callback != null) {
						callback.callback(code, data);
					}
				}
			});
		}
	}

	public int unSubVIP(Context context, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.unSubVIP(context, new GamePluginCallback<Integer>() {

				@Override
				public void onResult(int code, Integer value) {
					if (callback != null) {
						callback.callback(code, value);
					}
				}
			});
		}
	}

	/**
	 * loginUin, sessionId and channelId reach the plugin unchanged, and the callback only forwards
	 * code and value.
	 */
	public int validApp(Context context, String loginUin, String sessionId, String channelId,
			final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			return -1;
		} else {
			return gamePluginService.validApp(context, loginUin, sessionId, channelId,
					new GamePluginCallback<Integer>() {

						@Override
						public void onResult(int code, Integer value) {
							if (callback != null) {
								callback.callback(code, value);
							}
						}
					});
		}
	}
}
