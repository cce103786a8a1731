/*
 * Tests SwitchData, which converts between plugin models and SDK entries in both directions. Null
 * input must give null, except login status, which gives NotLogin, and login status values are
 * matched by name. Models.filled gives each plain field and setter a distinct value, so
 * assertCopied fails if a field is dropped or swapped with another. References that are not plain
 * values, such as the context and the login Bundle, are set by hand and checked with assertSame.
 * The list tests pin down null items: bundle and my-gift lists keep them in place, while gift
 * lists drop them.
 */
package com.sdk.commplatform.impl.util;

import static com.sdk.commplatform.Models.assertCopied;
import static com.sdk.commplatform.Models.filled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import com.elrotec.plugable.api.game.model.BundleInfo;
import com.elrotec.plugable.api.game.model.BundleList;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.LoginStatus;
import com.elrotec.plugable.api.game.model.MyBundleInfo;
import com.elrotec.plugable.api.game.model.MyBundleList;
import com.elrotec.plugable.api.game.model.MyGiftInfo;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.Price;
import com.elrotec.plugable.api.game.model.ProductInfo;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.QueryPayment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchDataTest {

    @Test
    public void nullGivesNull() {
        assertNull(SwitchData.switchAppInfo(null));
        assertNull(SwitchData.switchToUserProfile(null));
        assertNull(SwitchData.switchToBundleList(null));
        assertNull(SwitchData.switchToMyBundleList(null));
        assertNull(SwitchData.switchToGiftList(null));
        assertNull(SwitchData.switchToMyGiftList(null));
        assertNull(SwitchData.switchToPayResult(null));
        assertNull(SwitchData.switchToPaymentState(null));
        assertNull(SwitchData.switchToSkuDetail(null));
        assertNull(SwitchData.switchToDyPayment(null));
        assertNull(SwitchData.switchToDyQueryPayment(null));
        assertNull(SwitchData.switchToLoginInfo(null));
        // Unlike every other conversion, a null login status maps to NotLogin rather than null.
        assertEquals(com.sdk.commplatform.entry.LoginStatus.NotLogin, SwitchData.switchToLoginStatus(null));
    }

    @Test
    public void loginStatusIsMatchedByName() {
        // Each plugin LoginStatus constant must map to the SDK constant that has the same name.
        assertEquals(com.sdk.commplatform.entry.LoginStatus.AccountLogin,
                SwitchData.switchToLoginStatus(LoginStatus.AccountLogin));
        assertEquals(com.sdk.commplatform.entry.LoginStatus.GuestLogin,
                SwitchData.switchToLoginStatus(LoginStatus.GuestLogin));
        assertEquals(com.sdk.commplatform.entry.LoginStatus.NotLogin,
                SwitchData.switchToLoginStatus(LoginStatus.NotLogin));
    }

    @Test
    public void requestsAreCopiedToThePluginModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The context is not a plain value, so filled leaves it alone and it is set here by hand.
        AppInfo appInfo = filled(new AppInfo());
        appInfo.setCtx(app);
        com.elrotec.plugable.api.game.model.AppInfo converted = SwitchData.switchAppInfo(appInfo);
        assertCopied(appInfo, converted);
        // The context must be passed through as the same object, not copied.
        assertSame(app, converted.getCtx());

        Payment payment = filled(new Payment());
        // Payment and QueryPayment go from SDK entries to plugin models, the same direction as
        // AppInfo.
        assertCopied(payment, SwitchData.switchToDyPayment(payment));
        QueryPayment query = filled(new QueryPayment());
        assertCopied(query, SwitchData.switchToDyQueryPayment(query));
    }

    @Test
    public void resultsAreCopiedToTheSdkEntries() throws Exception {
        // From here the direction is reversed, from plugin models to SDK entries.
        UserProfile profile = filled(new UserProfile());
        assertCopied(profile, SwitchData.switchToUserProfile(profile));
        PayResult payResult = filled(new PayResult());
        assertCopied(payResult, SwitchData.switchToPayResult(payResult));
        PaymentState state = filled(new PaymentState());
        assertCopied(state, SwitchData.switchToPaymentState(state));
        SkuDetail sku = filled(new SkuDetail());
        assertCopied(sku, SwitchData.switchToSkuDetail(sku));
        LoginInfo login = filled(new LoginInfo());
        Bundle extra = new Bundle();
        // filled skips the Bundle field, so it is set here, and assertSame checks that the
        // converted entry holds this same Bundle.
        login.setMbundle(extra);
        com.sdk.commplatform.entry.LoginInfo convertedLogin = SwitchData.switchToLoginInfo(login);
        assertCopied(login, convertedLogin);
        assertSame(extra, convertedLogin.getMbundle());
    }

    @Test
    public void bundlesKeepNullItemsInPlace() throws Exception {
        BundleInfo bundle = filled(new BundleInfo());
        // Nulls sit at different positions in the two arrays, so the test can tell that each array
        // keeps its items at their own indexes.
        bundle.price = new Price[] {filled(new Price()), null};
        bundle.product = new ProductInfo[] {null, filled(new ProductInfo())};
        BundleList<BundleInfo> list = filled(new BundleList<BundleInfo>());
        list.bundleList = Arrays.asList(bundle, null);

        com.sdk.commplatform.entry.BundleList<com.sdk.commplatform.entry.BundleInfo> converted =
                SwitchData.switchToBundleList(list);
        assertEquals(list.totalCount, converted.totalCount);
        // A size of 2 shows the trailing null was kept, not dropped.
        assertEquals(2, converted.bundleList.size());
        assertNull(converted.bundleList.get(1));
        com.sdk.commplatform.entry.BundleInfo first = converted.bundleList.get(0);
        assertCopied(bundle, first);
        // The array items are converted one by one and checked field by field.
        assertCopied(bundle.price[0], first.price[0]);
        assertNull(first.price[1]);
        assertNull(first.product[0]);
        assertCopied(bundle.product[1], first.product[1]);
        // A fresh BundleInfo, whose arrays are unset, converts to a null price array rather than
        // an empty one.
        assertNull(SwitchData.switchToBundleInfo(new BundleInfo()).price);
        // A list whose bundleList is unset likewise gives a null list.
        assertNull(SwitchData.switchToBundleList(new BundleList<BundleInfo>()).bundleList);

        MyBundleInfo mine = filled(new MyBundleInfo());
        // The nested BundleInfo is converted as well, and its bundleId is checked through the
        // converted entry.
        mine.bundleInfo = bundle;
        MyBundleList<MyBundleInfo> myList = new MyBundleList<>();
        // Here the null comes first, to check that a leading null also stays at its index.
        myList.bundleList = Arrays.asList(null, mine);
        com.sdk.commplatform.entry.MyBundleList<com.sdk.commplatform.entry.MyBundleInfo> myConverted =
                SwitchData.switchToMyBundleList(myList);
        assertNull(myConverted.bundleList.get(0));
        assertCopied(mine, myConverted.bundleList.get(1));
        assertEquals(bundle.bundleId, myConverted.bundleList.get(1).bundleInfo.bundleId);
    }

    @Test
    public void giftListsDropNullBundlesButKeepNullGifts() throws Exception {
        Bundle gift = new Bundle();
        GiftList<Bundle> gifts = filled(new GiftList<Bundle>());
        // The same Bundle object appears twice, with a null between the two.
        gifts.giftList = Arrays.asList(gift, null, gift);
        com.sdk.commplatform.entry.GiftList<Bundle> converted = SwitchData.switchToGiftList(gifts);
        // The three items become two: the null is dropped and the two Bundles are kept as they
        // are, in order.
        assertEquals(Arrays.asList(gift, gift), converted.giftList);
        assertEquals(gifts.totalCount, converted.totalCount);

        MyGiftInfo mine = filled(new MyGiftInfo());
        MyGiftList<MyGiftInfo> myGifts = filled(new MyGiftList<MyGiftInfo>());
        // A null after a real item must survive, unlike in the gift list above.
        myGifts.giftList = Arrays.asList(mine, null);
        com.sdk.commplatform.entry.MyGiftList<com.sdk.commplatform.entry.MyGiftInfo> myConverted =
                SwitchData.switchToMyGiftList(myGifts);
        assertEquals(myGifts.totalCount, myConverted.totalCount);
        assertCopied(mine, myConverted.giftList.get(0));
        // The null is kept at index 1, so my-gift lists do not drop nulls.
        assertNull(myConverted.giftList.get(1));
    }
}
