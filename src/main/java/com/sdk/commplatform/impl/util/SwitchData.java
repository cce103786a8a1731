/*
 * Translates plain data objects between two parallel model families, the game model types and the
 * commplatform entry types, with one static method for each pair of types. Most methods go from
 * the game model to the entry types, while switchAppInfo, switchToDyPayment and
 * switchToDyQueryPayment go the other way. The methods hold no state and need no call order.
 * Converters for lists and arrays call the single-item converters for each element:
 * switchToBundleList feeds switchToBundleInfo, which feeds switchToPrice and switchToProductInfo,
 * and switchToMyBundleInfo reuses switchToBundleInfo for its nested bundle.
 */
package com.sdk.commplatform.impl.util;

import android.os.Bundle;

import com.elrotec.plugable.api.game.model.AppInfo;
import com.elrotec.plugable.api.game.model.Payment;
import com.elrotec.plugable.api.game.model.QueryPayment;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.Price;
import com.sdk.commplatform.entry.ProductInfo;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts model objects between the com.sdk.commplatform.entry types and the
 * com.elrotec.plugable.api.game.model types. Every converter returns null for a null input, and a new
 * object otherwise. Nested objects are converted field by field rather than shared, but strings,
 * arrays and other reference-typed fields are copied as references, so the source and result point
 * at the same objects.
 */
public class SwitchData {
	/**
	 * Goes from the entry AppInfo to the game model AppInfo, the opposite direction to most
	 * converters here. The context is read straight from the public ctx field, while the other
	 * three values go through getters.
	 */
	public static AppInfo switchAppInfo(com.sdk.commplatform.entry.AppInfo puAppInfo){
		AppInfo appInfo = null;
		if(puAppInfo!=null){
			appInfo = new AppInfo();
			appInfo.setCtx(puAppInfo.ctx);
			appInfo.setAppId(puAppInfo.getAppId());
			appInfo.setAppKey(puAppInfo.getAppKey());
			appInfo.setVersionCheckStatus(puAppInfo.getVersionCheckStatus());
		}
		return appInfo;
		
	}
	/**
	 * Copies seven public fields one to one with no checking, so an empty or partly filled source
	 * profile gives a profile with the same gaps.
	 */
	public static UserProfile switchToUserProfile(com.elrotec.plugable.api.game.model.UserProfile dyUserProfile){
		UserProfile puUserProfile = null;
		if(dyUserProfile!=null){
			puUserProfile = new UserProfile();
			puUserProfile.accountName = dyUserProfile.accountName;
			puUserProfile.nickName = dyUserProfile.nickName;
			puUserProfile.portrait = dyUserProfile.portrait;
			puUserProfile.uid = dyUserProfile.uid;
			puUserProfile.vipPkgName = dyUserProfile.vipPkgName;
			puUserProfile.vipStatus = dyUserProfile.vipStatus;
			puUserProfile.vipType = dyUserProfile.vipType;
		}
		
		return puUserProfile;
	}

	/**
	 * Called for each element by switchToBundleInfo, so a null element in a bundle's price array
	 * becomes a null slot in the result array rather than being skipped.
	 */
	public static Price switchToPrice(com.elrotec.plugable.api.game.model.Price dyPrice) {
		Price puPrice = null;
		if (dyPrice != null) {
			puPrice = new Price();
			puPrice.autoRenew = dyPrice.autoRenew;
			puPrice.chargeMode = dyPrice.chargeMode;
			puPrice.currency = dyPrice.currency;
			puPrice.price = dyPrice.price;
			puPrice.priceObjId = dyPrice.priceObjId;
		}
		return puPrice;
	}

	/**
	 * Called for each element by switchToBundleInfo, so a null product slot stays a null slot at
	 * the same index, and all ten values pass through without conversion.
	 */
	public static ProductInfo switchToProductInfo(com.elrotec.plugable.api.game.model.ProductInfo dyProductInfo) {
		ProductInfo puProductInfo = null;
		if (dyProductInfo != null) {
			puProductInfo = new ProductInfo();
			puProductInfo.cateId = dyProductInfo.cateId;
			puProductInfo.checkSum = dyProductInfo.checkSum;
			puProductInfo.desc = dyProductInfo.desc;
			puProductInfo.orignPrice = dyProductInfo.orignPrice;
			puProductInfo.picUrl = dyProductInfo.picUrl;
			puProductInfo.productName = dyProductInfo.productName;
			puProductInfo.salePrice = dyProductInfo.salePrice;
			puProductInfo.unit = dyProductInfo.unit;
			puProductInfo.payDesc = dyProductInfo.payDesc;
			puProductInfo.productId = dyProductInfo.productId;
		}
		return puProductInfo;
	}

    /**
     * totalCount is copied as given and not recomputed from the list, so it can differ from the
     * number of converted entries.
     */
    public static BundleList<BundleInfo> switchToBundleList(com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> dyBundleList) {
        BundleList<BundleInfo> puBundleList = null;
        if(dyBundleList!=null){
            puBundleList = new BundleList<BundleInfo>();
            puBundleList.totalCount = dyBundleList.totalCount;
            // A null or empty source list leaves the result's bundleList unassigned, keeping
            // whatever the new BundleList starts with; only a list with at least one entry gets a
            // fresh ArrayList. Null entries are kept because switchToBundleInfo returns null for
            // them, so a source of three entries with the second one null gives three entries with
            // the second one null.
            if (dyBundleList.bundleList != null && !dyBundleList.bundleList.isEmpty()) {
                puBundleList.bundleList = new ArrayList<BundleInfo>();
                for (com.elrotec.plugable.api.game.model.BundleInfo bundleInfo : dyBundleList.bundleList) {
                    puBundleList.bundleList.add(switchToBundleInfo(bundleInfo));
                }
            }
        }

        return puBundleList;
    }

    /**
     * Both arrays are rebuilt with the same length and index order as the source, so price[i] in
     * the result comes from price[i] in the source.
     */
    public static BundleInfo switchToBundleInfo(com.elrotec.plugable.api.game.model.BundleInfo dyBundleInfo) {
        BundleInfo puBundleInfo = null;
        if (dyBundleInfo != null) {
            puBundleInfo = new BundleInfo();
            puBundleInfo.bundleId = dyBundleInfo.bundleId;
            puBundleInfo.bundleName = dyBundleInfo.bundleName;
            puBundleInfo.desc = dyBundleInfo.desc;
            // An empty source array is handled like a null one: the result field stays unassigned
            // instead of getting a zero-length array.
            if (dyBundleInfo.price != null && dyBundleInfo.price.length > 0) {
                puBundleInfo.price = new Price[dyBundleInfo.price.length];
                for (int i = 0; i < dyBundleInfo.price.length; i++) {
                    puBundleInfo.price[i] = switchToPrice(dyBundleInfo.price[i]);
                }
            }
            if (dyBundleInfo.product != null && dyBundleInfo.product.length > 0) {
                puBundleInfo.product = new ProductInfo[dyBundleInfo.product.length];
                for (int i = 0; i < dyBundleInfo.product.length; i++) {
                    puBundleInfo.product[i] = switchToProductInfo(dyBundleInfo.product[i]);
                }
            }
        }

        return puBundleInfo;
    }

    /**
     * Unlike the other list converters, this one copies no totalCount; the result carries only the
     * converted bundle entries.
     */
    public static MyBundleList<MyBundleInfo> switchToMyBundleList(com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> dyMyBundleList) {
        MyBundleList<MyBundleInfo> puMyBundleList = null;
        if(dyMyBundleList!=null){
            puMyBundleList = new MyBundleList<MyBundleInfo>();
            // Follows the same rule as switchToBundleList: only a non-empty source list gets a new
            // ArrayList, and null entries stay as null entries through switchToMyBundleInfo.
            if (dyMyBundleList.bundleList != null && !dyMyBundleList.bundleList.isEmpty()) {
                puMyBundleList.bundleList = new ArrayList<MyBundleInfo>();
                for (com.elrotec.plugable.api.game.model.MyBundleInfo myBundleInfo : dyMyBundleList.bundleList) {
                    puMyBundleList.bundleList.add(switchToMyBundleInfo(myBundleInfo));
                }
            }
        }

        return puMyBundleList;
    }

    public static MyBundleInfo switchToMyBundleInfo(com.elrotec.plugable.api.game.model.MyBundleInfo dyMyBundleInfo) {
        MyBundleInfo puMyBundleInfo = null;
        if(dyMyBundleInfo!=null){
            puMyBundleInfo = new MyBundleInfo();
            // The nested bundle goes through switchToBundleInfo rather than being shared, so a
            // null bundleInfo in the source gives a null bundleInfo here. The status and the three
            // time fields are copied unchanged.
            puMyBundleInfo.bundleInfo = switchToBundleInfo(dyMyBundleInfo.bundleInfo);
            puMyBundleInfo.status = dyMyBundleInfo.status;
            puMyBundleInfo.subExpireTime = dyMyBundleInfo.subExpireTime;
            puMyBundleInfo.subTime = dyMyBundleInfo.subTime;
            puMyBundleInfo.unSubTime = dyMyBundleInfo.unSubTime;
        }

        return puMyBundleInfo;
    }

    /**
     * Bundle elements are not converted. Each non-null Bundle is added to the new list as the same
     * instance, so a change made to a Bundle through either list shows in both.
     */
    public static GiftList<Bundle> switchToGiftList(com.elrotec.plugable.api.game.model.GiftList<Bundle> dyGiftList) {
        GiftList<Bundle> puGiftList = null;
        if(dyGiftList!=null){
            puGiftList = new GiftList<Bundle>();
            puGiftList.totalCount = dyGiftList.totalCount;
            if (dyGiftList.giftList != null && !dyGiftList.giftList.isEmpty()) {
                puGiftList.giftList = new ArrayList<Bundle>();
                for (Bundle bundle : dyGiftList.giftList) {
                    // Unlike the bundle and my-gift converters, this one drops null entries. A
                    // source list of [a, null, b] gives [a, b], while totalCount still carries the
                    // source value.
                    if(bundle!=null){
                        puGiftList.giftList.add(bundle);
                    }
                }
            }
        }

        return puGiftList;
    }

    /**
     * Uses the same pattern as switchToBundleList: totalCount is copied unchanged, and a non-empty
     * list is converted element by element through switchToMyGiftInfo, with null entries kept as
     * nulls.
     */
    public static MyGiftList<MyGiftInfo> switchToMyGiftList(com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> dyMyGiftList) {
        MyGiftList<MyGiftInfo> puMyGiftList = null;
        if(dyMyGiftList!=null){
            puMyGiftList = new MyGiftList<MyGiftInfo>();
            puMyGiftList.totalCount = dyMyGiftList.totalCount;
            if (dyMyGiftList.giftList != null && !dyMyGiftList.giftList.isEmpty()) {
                puMyGiftList.giftList = new ArrayList<MyGiftInfo>();
                for (com.elrotec.plugable.api.game.model.MyGiftInfo myGiftInfo : dyMyGiftList.giftList) {
                    puMyGiftList.giftList.add(switchToMyGiftInfo(myGiftInfo));
                }
            }
        }

        return puMyGiftList;
    }

    /**
     * Copies nine fields with no range checks on percent or on the time fields, so whatever values
     * the source holds pass straight through.
     */
    public static MyGiftInfo switchToMyGiftInfo(com.elrotec.plugable.api.game.model.MyGiftInfo dyMyGiftInfo) {
        MyGiftInfo puMyGiftInfo = null;
        if(dyMyGiftInfo!=null){
            puMyGiftInfo = new MyGiftInfo();
            puMyGiftInfo.briefDesc = dyMyGiftInfo.briefDesc;
            puMyGiftInfo.detailDesc = dyMyGiftInfo.detailDesc;
            puMyGiftInfo.expireTime = dyMyGiftInfo.expireTime;
            puMyGiftInfo.giftId = dyMyGiftInfo.giftId;
            puMyGiftInfo.giftName = dyMyGiftInfo.giftName;
            puMyGiftInfo.percent = dyMyGiftInfo.percent;
            puMyGiftInfo.propertyId = dyMyGiftInfo.propertyId;
            puMyGiftInfo.type = dyMyGiftInfo.type;
            puMyGiftInfo.validTime = dyMyGiftInfo.validTime;
        }

        return puMyGiftInfo;
    }

    /**
     * Does not map null to null as the other converters do: a null input and any unmatched
     * constant both give NotLogin.
     */
    public static LoginStatus switchToLoginStatus(com.elrotec.plugable.api.game.model.LoginStatus dyLoginStatus) {
        LoginStatus puLoginStatus = LoginStatus.NotLogin;
        if (dyLoginStatus != null) {
            // The two enums are matched by constant name rather than by ordinal. A game model
            // constant named GuestLogin therefore maps to GuestLogin even if the two enums declare
            // their constants in a different order.
            String dyLoginStatusName = dyLoginStatus.name();
            if (dyLoginStatusName.equals(LoginStatus.AccountLogin.name())) {
                puLoginStatus = LoginStatus.AccountLogin;
            } else if (dyLoginStatusName.equals(LoginStatus.GuestLogin.name())) {
                puLoginStatus = LoginStatus.GuestLogin;
            } else {
                // Any other name, including one the entry enum does not declare, falls back to
                // NotLogin here instead of throwing as LoginStatus.valueOf would.
                puLoginStatus = LoginStatus.NotLogin;
            }
        }

        return puLoginStatus;
    }

    /**
     * Copies twelve values through getters and setters. The charge amount and its VAT-excluded and
     * VAT-included forms are moved separately, so no consistency between them is derived or
     * checked here.
     */
    public static PayResult switchToPayResult(com.elrotec.plugable.api.game.model.PayResult dyPayResult) {
        PayResult puPayResult = null;
        if (dyPayResult != null) {
            puPayResult = new PayResult();
            puPayResult.setChargeAmount(dyPayResult.getChargeAmount());
            puPayResult.setChargeAmountExclVAT(dyPayResult.getChargeAmountExclVAT());
            puPayResult.setChargeAmountIncVAT(dyPayResult.getChargeAmountIncVAT());
            puPayResult.setConsumeStreamId(dyPayResult.getConsumeStreamId());
            puPayResult.setCountry(dyPayResult.getCountry());
            puPayResult.setCurrency(dyPayResult.getCurrency());
            puPayResult.setIsTest(dyPayResult.getIsTest());
            puPayResult.setNote(dyPayResult.getNote());
            puPayResult.setPayChannel(dyPayResult.getPayChannel());
            puPayResult.setShare(dyPayResult.getShare());
            puPayResult.setTradeStatus(dyPayResult.getTradeStatus());
            puPayResult.setUin(dyPayResult.getUin());
        }

        return puPayResult;
    }

    public static SkuDetail switchToSkuDetail(com.elrotec.plugable.api.game.model.SkuDetail dySkuDetail) {
        SkuDetail puSkuDetail = null;
        if (dySkuDetail != null) {
            puSkuDetail = new SkuDetail();
            puSkuDetail.description = dySkuDetail.description;
            puSkuDetail.price = dySkuDetail.price;
            puSkuDetail.price_amount = dySkuDetail.price_amount;
            puSkuDetail.price_currency_code = dySkuDetail.price_currency_code;
            puSkuDetail.productId = dySkuDetail.productId;
            puSkuDetail.title = dySkuDetail.title;
        }

        return puSkuDetail;
    }

    /**
     * Carries every value that switchToPayResult copies, plus amount, description, goods ID,
     * subject, third-party app ID and trade number. Each value moves through its getter and setter
     * with no conversion.
     */
    public static PaymentState switchToPaymentState(com.elrotec.plugable.api.game.model.PaymentState dyPaymentState) {
        PaymentState puPaymentState = null;
        if (dyPaymentState != null) {
            puPaymentState = new PaymentState();
            puPaymentState.setAmount(dyPaymentState.getAmount());
            puPaymentState.setChargeAmount(dyPaymentState.getChargeAmount());
            puPaymentState.setChargeAmountExclVAT(dyPaymentState.getChargeAmountExclVAT());
            puPaymentState.setChargeAmountIncVAT(dyPaymentState.getChargeAmountIncVAT());
            puPaymentState.setConsumeStreamId(dyPaymentState.getConsumeStreamId());
            puPaymentState.setCountry(dyPaymentState.getCountry());
            puPaymentState.setCurrency(dyPaymentState.getCurrency());
            puPaymentState.setDesc(dyPaymentState.getDesc());
            puPaymentState.setGoodsID(dyPaymentState.getGoodsID());
            puPaymentState.setIsTest(dyPaymentState.getIsTest());
            puPaymentState.setNote(dyPaymentState.getNote());
            puPaymentState.setPayChannel(dyPaymentState.getPayChannel());
            puPaymentState.setShare(dyPaymentState.getShare());
            puPaymentState.setSubject(dyPaymentState.getSubject());
            puPaymentState.setThirdAppId(dyPaymentState.getThirdAppId());
            puPaymentState.setTradeNo(dyPaymentState.getTradeNo());
            puPaymentState.setTradeStatus(dyPaymentState.getTradeStatus());
            puPaymentState.setUin(dyPaymentState.getUin());
        }

        return puPaymentState;
    }

    /**
     * Goes from the entry Payment to the game model Payment, the opposite direction to the
     * converters above it. The eleven values, including the notify URL and trade number, are
     * passed through unchanged.
     */
    public static Payment switchToDyPayment(com.sdk.commplatform.entry.Payment puPayment) {
        Payment dyPayment = null;
        if (puPayment != null) {
            dyPayment = new Payment();
            dyPayment.setAmount(puPayment.getAmount());
            dyPayment.setCurrency(puPayment.getCurrency());
            dyPayment.setDesc(puPayment.getDesc());
            dyPayment.setNote(puPayment.getNote());
            dyPayment.setNotifyURL(puPayment.getNotifyURL());
            dyPayment.setProductId(puPayment.getProductId());
            dyPayment.setSubject(puPayment.getSubject());
            dyPayment.setThirdAppId(puPayment.getThirdAppId());
            dyPayment.setThirdAppName(puPayment.getThirdAppName());
            dyPayment.setThirdAppPkgname(puPayment.getThirdAppPkgname());
            dyPayment.setTradeNo(puPayment.getTradeNo());
        }

        return dyPayment;
    }

    /**
     * Only the third-party app ID and the trade number are carried over; no other value is set on
     * the new QueryPayment.
     */
    public static QueryPayment switchToDyQueryPayment(com.sdk.commplatform.entry.QueryPayment puQueryPayment) {
        QueryPayment dyQueryPayment = null;
        if (puQueryPayment != null) {
            dyQueryPayment = new QueryPayment();
            dyQueryPayment.setThirdAppId(puQueryPayment.getThirdAppId());
            dyQueryPayment.setTradeNo(puQueryPayment.getTradeNo());
        }

        return dyQueryPayment;
    }

    /**
     * Moves eight values through getters and setters. Token and expiry pass through as given, with
     * no check that the token is present or unexpired.
     */
    public static LoginInfo switchToLoginInfo(com.elrotec.plugable.api.game.model.LoginInfo dyLoginInfo) {
        LoginInfo puLoginInfo = null;
        if (dyLoginInfo != null) {
            puLoginInfo = new LoginInfo();
            puLoginInfo.setAccount(dyLoginInfo.getAccount());
            puLoginInfo.setExpires(dyLoginInfo.getExpires());
            puLoginInfo.setMbundle(dyLoginInfo.getMbundle());
            puLoginInfo.setToken(dyLoginInfo.getToken());
            puLoginInfo.setUserId(dyLoginInfo.getUserId());
            puLoginInfo.setVipPkgName(dyLoginInfo.getVipPkgName());
            puLoginInfo.setVipStatus(dyLoginInfo.getVipStatus());
            puLoginInfo.setVipType(dyLoginInfo.getVipType());
        }

        return puLoginInfo;
    }

}
