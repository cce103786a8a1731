/*
 * Checks that a GamePluginServiceBridge with no service behind it still answers every call, and in
 * a set order. Calls that take a callback must report -5 or -1 through it. Direct calls must
 * return -1, null, an empty session id, false or NotLogin. All callbacks append to one shared
 * list, so a single string comparison checks both what each call reports and the order of the
 * reports.
 */
package com.sdk.commplatform.impl.odin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.sdk.commplatform.Recorder;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.Payment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePluginServiceBridgeTest {

    @Test
    public void withoutAServiceCallsGiveMinusFiveOrMinusOne() {
        // Robolectric builds and runs a real Activity, so each bridge call gets a live context
        // without a device.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // Each Recorder adds "code data" to the shared list, so "-5 null" means code -5 with null
        // data.
        Recorder<Integer> recorder = new Recorder<>(results);
        GamePluginServiceBridge bridge = new GamePluginServiceBridge();

        bridge.Init(0, new AppInfo(), recorder);
        assertEquals(-5, bridge.init(activity, new AppInfo(), code -> results.add("init " + code)));
        bridge.SearchPayResultInfo("order-1", activity, new Recorder<>(results));
        bridge.checkPaySuccess("order-1", activity, new Recorder<>(results));
        bridge.gameResumeOrExit(activity, recorder, recorder);
        bridge.ClientInit(0, new AppInfo(), "{}", recorder);
        bridge.Login(activity, code -> results.add("login " + code));
        // Trace: Init gives "-5 null", init's lambda "init -5", SearchPayResultInfo "-5 null",
        // checkPaySuccess "-5 false", then two "-1 null". That is six entries for seven calls with
        // no "login" entry, so Login's callback is expected not to run.
        assertEquals("[-5 null, init -5, -5 null, -5 false, -1 null, -1 null]", results.toString());

        // The callbacks are null here, so only the return value carries the -1.
        assertEquals(-1, bridge.UniPay(new BuyInfo(), activity, null));
        assertEquals(-1, bridge.UniPayExt(new Payment(), activity, null));
        assertEquals(-1, bridge.subscribePkg(activity, new Bundle(), null));
        assertEquals(-1, bridge.getGift(activity, "app", "gift", null));
        assertEquals(-1, bridge.enterUserSetting(activity));
        assertEquals(-1, bridge.getAppId());
        assertNull(bridge.getAppName());
        assertNull(bridge.getLoginUin());
        // The session id is an empty string, while the app name and uin are null.
        assertEquals("", bridge.getSessionId());
        assertFalse(bridge.isLogined());
        assertEquals(LoginStatus.NotLogin, bridge.getLoginStatus());
    }
}
