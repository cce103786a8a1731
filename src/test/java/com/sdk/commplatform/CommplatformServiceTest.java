/*
 * Runs the SDK against a recording plugin service. handInTheService builds a
 * java.lang.reflect.Proxy of IServiceGamePlugin, places it in a new bridge and writes that bridge
 * into the SDK by reflection; dropTheBridge clears it after each test. Every proxy call goes
 * through answer, which stores the arguments by method name, fires callback arguments at once with
 * code 7, and returns a fixed value chosen by return type. Right after each SDK call, tests check
 * that arguments arrived copied into plugin model types and that results came back converted to
 * SDK entry types.
 */
package com.sdk.commplatform;

import static com.sdk.commplatform.Models.assertCopied;
import static com.sdk.commplatform.Models.filled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.elrotec.plugable.api.IServiceGamePlugin;
import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.LoginStatus;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PayResultInfo;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.impl.odin.GamePluginServiceBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK over a game plugin service. The framework cannot find one on this host, so the test
 * hands a recording service to the bridge, as a loaded plugin would be.
 */
@RunWith(RobolectricTestRunner.class)
public class CommplatformServiceTest {

    private final Commplatform sdk = Commplatform.getInstance();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final List<String> results = new ArrayList<>();

    /** What the service hands each call's callbacks, by method name; they all get code 7. */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Keeps the arguments of the latest call under each method name; a repeated name keeps only
     * its last call.
     */
    private final Map<String, Object[]> calls = new HashMap<>();

    private GamePluginServiceBridge bridge;

    /**
     * getDeclaredField searches only the target's own class, so the field must be declared there
     * and not inherited; setAccessible allows private fields to be written.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @SuppressWarnings("unchecked")
    private Object answer(Method method, Object[] args) {
        calls.put(method.getName(), args);
        // A proxied method without parameters receives null args, hence the empty-array fallback.
        for (Object arg : args == null ? new Object[0] : args) {
            // A GamePluginCallback gets the value queued under the method name, or null when
            // nothing is queued, which is where the many 7 null entries come from. Both kinds of
            // callback run before the call returns, so results can be asserted immediately.
            if (arg instanceof GamePluginCallback) {
                ((GamePluginCallback<Object>) arg).onResult(7, values.get(method.getName()));
            } else if (arg instanceof com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener) {
                ((com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener) arg)
                        .finishPayProcess(7);
            }
        }
        // int gives 3, boolean true, String the method's own name and LoginStatus GuestLogin;
        // anything else, void included, gets null. These are the 3s and method-name strings seen
        // in the assertions.
        Class<?> type = method.getReturnType();
        return type == int.class ? 3 : type == boolean.class ? Boolean.TRUE
                : type == String.class ? method.getName() : type == LoginStatus.class ? LoginStatus.GuestLogin : null;
    }

    @Before
    public void handInTheService() throws Exception {
        IServiceGamePlugin service = (IServiceGamePlugin) Proxy.newProxyInstance(
                IServiceGamePlugin.class.getClassLoader(), new Class<?>[] {IServiceGamePlugin.class},
                (proxy, method, args) -> answer(method, args));
        bridge = new GamePluginServiceBridge();
        set(bridge, "gamePluginService", service);
        set(sdk, "gamePluginServiceBridge", bridge);
    }

    /**
     * Clearing the field leaves the shared SDK without the proxy, so later tests that expect no
     * bridge are unaffected.
     */
    @After
    public void dropTheBridge() throws Exception {
        set(sdk, "gamePluginServiceBridge", null);
    }

    @Test
    public void initGoesToTheServiceWithTheAppInfo() throws Exception {
        AppInfo info = filled(new AppInfo());
        // Init and init always start the framework first, and it ends here: the bridge is asked
        bridge.Init(1, info, new Recorder<>(results));
        sdk.ClientInit(2, info, "channel", new Recorder<>(results));
        // bridge.init passes back the proxy's int 3, and its callback receives code 7 through the
        // same loop.
        assertEquals(3, bridge.init(activity, info, code -> results.add("init " + code)));

        assertEquals("[7 null, 7 null, init 7]", results.toString());
        // Init's AppInfo arrives at index 1 as a copy with the same filled fields. ClientInit
        // passes the plugin's own AppInfo type at index 1 and the channel string unchanged at
        // index 2.
        assertCopied(info, calls.get("Init")[1]);
        assertTrue(calls.get("ClientInit")[1] instanceof com.elrotec.plugable.api.game.model.AppInfo);
        assertEquals("channel", calls.get("ClientInit")[2]);
    }

    @Test
    public void signIn() throws Exception {
        LoginInfo login = filled(new LoginInfo());
        values.put("LoginService", login);
        Bundle data = new Bundle();
        values.put("ClientLogin4HiGame", data);
        sdk.Login(activity, code -> results.add("login " + code));
        sdk.ClientLogin(activity, code -> results.add("client " + code));
        // The Bundle queued for ClientLogin4HiGame reaches the callback as the same instance, so
        // "hi true" shows it is passed through without copying.
        sdk.ClientLogin4HiGame(activity, new Bundle(), (code, bundle) -> results.add("hi " + (bundle == data)));
        sdk.LoginEx(activity, new Bundle(), new Recorder<>(results));
        sdk.Logout(1, activity);
        final List<com.sdk.commplatform.entry.LoginInfo> infos = new ArrayList<>();
        sdk.LoginService(activity, new CallbackListener<com.sdk.commplatform.entry.LoginInfo>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.LoginInfo value) {
                infos.add(value);
            }
        });

        // LoginEx has nothing queued, so its Recorder gets 7 null. LoginService's result goes to
        // infos instead, converted to the SDK's LoginInfo with the queued object's fields.
        assertEquals("[login 7, client 7, hi true, 7 null]", results.toString());
        assertCopied(login, infos.get(0));
        assertTrue(calls.containsKey("Logout"));
        // These getters relay the proxy's answers: true, the method name for each String, and the
        // plugin GuestLogin mapped to the SDK value of the same name.
        assertTrue(sdk.isLogined());
        assertEquals("getLoginUin", sdk.getLoginUin());
        assertEquals("getSessionId", sdk.getSessionId());
        assertEquals(com.sdk.commplatform.entry.LoginStatus.GuestLogin, sdk.getLoginStatus());
    }

    @Test
    public void payment() throws Exception {
        BuyInfo order = filled(new BuyInfo());
        // UniPay and UniPayAsyn return the proxy's 3 and send the order on as a copy at argument
        // 0.
        assertEquals(3, sdk.UniPay(order, activity, code -> results.add("pay " + code)));
        assertCopied(order, calls.get("UniPay")[0]);
        assertEquals(3, sdk.UniPayAsyn(order, activity, code -> results.add("async " + code)));
        assertCopied(order, calls.get("UniPayAsyn")[0]);

        PayResult payResult = filled(new PayResult());
        values.put("UniPayExt", payResult);
        Payment payment = filled(new Payment());
        final List<Object> converted = new ArrayList<>();
        sdk.UniPayExt(payment, activity, new CallbackListener<com.sdk.commplatform.entry.PayResult>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.PayResult value) {
                converted.add(value);
            }
        });
        assertCopied(payment, calls.get("UniPayExt")[0]);
        assertCopied(payResult, converted.get(0));

        PaymentState state = filled(new PaymentState());
        values.put("queryPayment", state);
        sdk.queryPayment(filled(new QueryPayment()), activity, new CallbackListener<com.sdk.commplatform.entry.PaymentState>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.PaymentState value) {
                converted.add(value);
            }
        });
        assertCopied(state, converted.get(1));

        PayResultInfo info = filled(new PayResultInfo());
        values.put("SearchPayResultInfo", info);
        sdk.SearchPayResultInfo("order-1", activity, new CallbackListener<com.sdk.commplatform.entry.PayResultInfo>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.PayResultInfo value) {
                converted.add(value);
            }
        });
        assertCopied(info, converted.get(2));

        values.put("checkPaySuccess", true);
        sdk.checkPaySuccess("order-1", activity, new Recorder<>(results));
        // The null element is dropped on conversion, so two queued entries arrive as a list of
        // one, recorded as skus 1.
        values.put("getSkuDetails", Arrays.asList(filled(new SkuDetail()), null));
        sdk.getSkuDetails(activity, new CallbackListener<List<com.sdk.commplatform.entry.SkuDetail>>() {
            @Override
            public void callback(int result, List<com.sdk.commplatform.entry.SkuDetail> value) {
                results.add("skus " + value.size());
            }
        });
        assertEquals("[pay 7, async 7, 7 true, skus 1]", results.toString());
    }

    @Test
    public void subscriptionsAndGifts() throws Exception {
        Bundle data = new Bundle();
        values.put("subscribePkg", data);
        Recorder<Bundle> bundles = new Recorder<>(results);
        Recorder<Integer> codes = new Recorder<>(results);
        // subscribe is expected to return 0 even though the proxy answers 3 for int methods.
        assertEquals(0, sdk.subscribe(activity, data, bundles));
        assertEquals(3, sdk.subscribePkg(activity, data, new CallbackListener<Bundle>() {
            @Override
            public void callback(int result, Bundle value) {
                results.add("pkg " + (value == data));
            }
        }));
        sdk.querySubscription(activity, data, bundles);
        assertEquals(3, sdk.subVIP(activity, codes));
        assertEquals(3, sdk.unSubVIP(activity, codes));
        assertEquals(3, sdk.subscribeBundle(activity, "bundle-1", "price-1", codes));
        assertEquals("price-1", calls.get("subscribeBundle")[2]);
        // Null callbacks are accepted: these calls still reach the service and return 3, and add
        // nothing to results.
        assertEquals(3, sdk.getBundleInfo(activity, null));
        assertEquals(3, sdk.getMyBundle(activity, 1, null));

        values.put("getGift", "code-123");
        assertEquals(3, sdk.getGift(activity, "app", "gift", new Recorder<>(results)));
        GiftList<Bundle> gifts = new GiftList<>();
        gifts.totalCount = 9;
        values.put("getGiftList", gifts);
        // The list comes back as the SDK's GiftList with its totalCount of 9 carried over.
        assertEquals(3, sdk.getGiftList(activity, 0, "game", 1, 20, new CallbackListener<com.sdk.commplatform.entry.GiftList<Bundle>>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.GiftList<Bundle> value) {
                results.add("gifts " + value.totalCount);
            }
        }));
        assertEquals(3, sdk.getMyGifts(activity, 1, 20, null));
        values.put("getMyGift", new MyGiftList<>());
        assertEquals(3, sdk.getMyGift(activity, 1, null));

        // The four 7 null entries after pkg true come from querySubscription, subVIP, unSubVIP and
        // subscribeBundle, in call order.
        assertEquals("[7 null, pkg true, 7 null, 7 null, 7 null, 7 null, 7 code-123, gifts 9]", results.toString());
    }

    @Test
    public void profileAndTheRest() throws Exception {
        UserProfile profile = filled(new UserProfile());
        values.put("setProfileUpdateListener", profile);
        final List<Object> profiles = new ArrayList<>();
        sdk.setProfileUpdateListener(new CallbackListener<com.sdk.commplatform.entry.UserProfile>() {
            @Override
            public void callback(int result, com.sdk.commplatform.entry.UserProfile value) {
                profiles.add(value);
            }
        });
        // The listener fires while it is being set, since the proxy answers callbacks at once, so
        // profiles already holds the converted profile.
        assertCopied(profile, profiles.get(0));
        assertEquals(3, sdk.getProfile(activity, new Recorder<>(results)));
        assertEquals(3, sdk.enterUserSetting(activity));

        sdk.pause(() -> results.add("paused"));
        Recorder<Integer> resume = new Recorder<>(results);
        // The same Recorder passed twice gets two entries, one per callback argument. These are
        // two of the three 7 null entries after paused; validApp gives the third.
        sdk.gameResumeOrExit(activity, resume, resume);
        sdk.SetDebugMode(activity, true, 2, 3);
        sdk.getChannelInfo(activity, new Bundle());
        assertEquals(3, sdk.validApp(activity, "game", "com.demo", "sig", new Recorder<>(results)));
        assertEquals(3, sdk.getAppId());
        assertEquals("getAppName", sdk.getAppName());
        sdk.destroy();

        assertEquals("[7 null, paused, 7 null, 7 null, 7 null]", results.toString());
        // SetDebugMode's arguments reach the service unchanged and in order.
        assertEquals(Arrays.asList(activity, true, 2, 3), Arrays.asList(calls.get("SetDebugMode")));
        assertTrue(calls.containsKey("getChannelInfo") && calls.containsKey("destroy"));
    }
}
