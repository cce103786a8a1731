/*
 * Calls the SDK with no bridge in place, where starting the framework fails on this host, and
 * checks the codes each entry point reports and returns. frameworkStarted tells whether a call
 * tried to start the framework by searching the Framework tag's captured log for its start
 * message. Tests that use it clear the log first, so only their own calls count.
 */
package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK before a bridge exists: on this host the framework cannot start, so the calls report
 * their failure codes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommplatformTest {

    private final Commplatform sdk = Commplatform.getInstance();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final List<String> results = new ArrayList<>();

    /**
     * A minimal AppInfo with an id and the activity as context; one test swaps the context for the
     * Application afterwards.
     */
    private AppInfo appInfo() {
        AppInfo info = new AppInfo();
        info.setAppId("10001");
        info.setCtx(activity);
        return info;
    }

    private boolean frameworkStarted() {
        return ShadowLog.getLogsForTag("Framework").toString().contains("Init process go go go!");
    }

    @Test
    public void initReportsTheFrameworkStartFailure() {
        sdk.Init(0, appInfo(), new Recorder<>(results));
        // init returns 0 while its callback gets -9990, a different code from the -1 that Init
        // reports.
        assertEquals(0, sdk.init(activity, appInfo(), code -> results.add("init " + code)));

        assertEquals("[-1 null, init -9990]", results.toString());
    }

    @Test
    public void callsFromTheApplicationPostThroughTheStoredActivityAndReportTheStartFailure() {
        // init runs first with the activity. The calls after it pass only the Application and
        // still report -1, -13 and -1, as the expected list shows.
        sdk.init(activity, appInfo(), code -> results.add("init " + code));
        Application app = activity.getApplication();
        AppInfo info = appInfo();
        info.setCtx(app);
        sdk.ClientInit(0, info, "{}", new Recorder<>(results));
        sdk.ClientLogin(app, code -> results.add("client login " + code));
        assertEquals(0, sdk.UniPayExt(new Payment(), app, new Recorder<>(results)));

        assertEquals("[init -9990, -1 null, client login -13, -1 null]", results.toString());
    }

    @Test
    public void initWithoutCallbackOrAppInfoDoesNothing() {
        ShadowLog.clear();
        sdk.Init(0, appInfo(), null);
        // A missing callback or a missing AppInfo makes Init stop before starting the framework,
        // and nothing is reported.
        sdk.Init(0, null, new Recorder<>(results));

        assertTrue(results.isEmpty());
        assertFalse(frameworkStarted());
    }

    @Test
    public void loginReportsTheFrameworkStartFailure() {
        sdk.Login(activity, code -> results.add("login " + code));
        sdk.LoginEx(activity, new Bundle(), new Recorder<>(results));

        // Both login entry points report -13, the same code ClientLogin gives when called with the
        // Application.
        assertEquals("[login -13, -13 null]", results.toString());
    }

    @Test
    public void gettersAnswerBeforeABridgeExists() {
        ShadowLog.clear();
        assertEquals(-1, sdk.getAppId());
        assertNull(sdk.getAppName());
        assertNull(sdk.getLoginUin());
        // The defaults differ: getLoginUin gives null but getSessionId an empty string, and
        // getAppId gives -1.
        assertEquals("", sdk.getSessionId());
        assertFalse(sdk.isLogined());
        assertEquals(LoginStatus.NotLogin, sdk.getLoginStatus());
        sdk.destroy();
        assertFalse(frameworkStarted());
    }

    @Test
    public void otherCallsStartTheFrameworkReturnZeroMeanwhileAndReportItsFailure() {
        ShadowLog.clear();
        assertEquals(0, sdk.subscribePkg(activity, new Bundle(), new Recorder<>(results)));
        // subscribePkg returns 0 at once while the failed start reaches its callback as -1; pause
        // runs its callback even without a bridge.
        assertTrue(frameworkStarted());
        assertEquals(0, sdk.UniPay(new BuyInfo(), activity, code -> results.add("pay " + code)));
        sdk.pause(() -> results.add("paused"));
        assertEquals("[-1 null, pay -1, paused]", results.toString());
    }
}
