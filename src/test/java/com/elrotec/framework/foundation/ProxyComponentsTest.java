/*
 * Shows that plugin activities and services run inside host proxy components. Framework rewrites
 * the start intent to name ProxyActivity, or a class taken from a pool of ProxyService classes,
 * and the proxy forwards lifecycle calls to the plugin class. The plugin classes are nested here
 * and served by a fake PluginClassFinder, which is put into the static classFinder fields of
 * ProxyManager and ProxyBase before each test and cleared after it. Each plugin callback appends
 * to the shared calls list, so a test reads the order of the forwarded calls from one string.
 */
package com.elrotec.framework.foundation;

import static com.elrotec.framework.foundation.PluginFixtures.finderWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.elrotec.framework.proxy.ProxyActivity;
import com.elrotec.framework.proxy.ProxyManager;
import com.elrotec.framework.proxy.ProxyService1;
import com.elrotec.framework.proxy.ProxyService2;
import com.elrotec.framework.proxy.ProxyService3;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ProxyComponentsTest {

    /**
     * The test never holds the plugin instances, so they report through this shared static list.
     */
    static final List<String> calls = new ArrayList<>();

    public static class GameActivity extends BasePluginActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Records the extra carried over from the original intent, and whether proxyComponent
            // was set before onCreate ran.
            calls.add("onCreate " + getExtras().getInt("level") + " " + (proxyComponent != null));
        }

        @Override
        protected void onStart() {
            calls.add("onStart");
        }

        @Override
        protected void onResume() {
            calls.add("onResume");
        }

        @Override
        protected void onPause() {
            calls.add("onPause");
        }

        @Override
        protected void onStop() {
            calls.add("onStop");
        }

        @Override
        protected void onDestroy() {
            calls.add("onDestroy");
        }
    }

    public static class GameService extends BasePluginService {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Records the forwarded extra and the start id, so the test sees which call reached
            // the plugin.
            calls.add("onStartCommand " + getExtras().getString("song") + " " + startId);
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            calls.add("onDestroy");
        }
    }

    public static class OtherService extends BasePluginService {
    }

    /**
     * Throws from onBind and from any start after the first, so the test can see plugin errors
     * come back out of the proxy.
     */
    public static class BrokenService extends BasePluginService {
        @Override
        public IBinder onBind(Intent intent) {
            throw new IllegalStateException("no binder");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (startId > 1) {
                throw new IllegalStateException("no second start");
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // calls is static and shared across tests, so it is cleared first.
        calls.clear();
        // One fake plugin serves all four nested classes; both static finders point at it, and
        // tearDown resets them so no finder leaks into other tests.
        PluginClassFinder finder = finderWith("odin_plugin_game_1x0x0", GameActivity.class,
                GameService.class, OtherService.class, BrokenService.class);
        ProxyManager.classFinder = finder;
        ProxyBase.classFinder = finder;
    }

    @After
    public void tearDown() {
        ProxyManager.classFinder = null;
        ProxyBase.classFinder = null;
    }

    @Test
    public void pluginActivityRunsInsideTheProxyActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Framework.getInstance().startActivity(host,
                new Intent(host, GameActivity.class).putExtra("level", 3));

        Intent proxyIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // Driving the proxy through its whole lifecycle forwards each step to the plugin activity
        // in order, and onCreate sees the level extra 3.
        Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().pause().stop().destroy();

        assertEquals("[onCreate 3 true, onStart, onResume, onPause, onStop, onDestroy]",
                calls.toString());
    }

    @Test
    public void pluginActivityStartsFromTheApplicationInANewTask() {
        // the app that ships the library targets 34, where Android checks the flag
        app.getApplicationInfo().targetSdkVersion = 34;
        // Started from an application context rather than an activity, so the proxy intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Framework.getInstance().startActivity(app, new Intent(app, GameActivity.class));

        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // Masks the flags so only the new-task bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, proxyIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pluginServicesTakeProxiesFromThePool() {
        Framework.getInstance().startService(app,
                new Intent(app, GameService.class).putExtra("song", "intro"));
        Intent proxyIntent = shadowOf(app).getNextStartedService();
        // The first free proxy in the pool is ProxyService1.
        assertEquals(ProxyService1.class.getName(), proxyIntent.getComponent().getClassName());

        // Creating and starting the proxy service runs GameService with start id 1, so GameService
        // now occupies ProxyService1.
        ServiceController<ProxyService1> service =
                Robolectric.buildService(ProxyService1.class, proxyIntent).create().startCommand(0, 1);
        // a running service keeps its proxy; another service takes the next one
        Framework.getInstance().startService(app, new Intent(app, GameService.class));
        assertEquals(ProxyService1.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A different plugin service cannot share that proxy and gets ProxyService2.
        Framework.getInstance().startService(app, new Intent(app, OtherService.class));
        assertEquals(ProxyService2.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Destroying the proxy forwards onDestroy to the plugin and frees ProxyService1.
        service.destroy();
        assertEquals("[onStartCommand intro 1, onDestroy]", calls.toString());
        // released: the next service takes ProxyService1 again
        assertEquals(ProxyService1.class, ProxyManager.getInstance().getProxyClass(
                new Intent(app, GameService.class)));
        // An intent without a component has no proxy class.
        assertNull(ProxyManager.getInstance().getProxyClass(new Intent("no.component")));
    }

    @Test
    public void aPluginServiceErrorReachesTheProxyOnFirstAndLaterCalls() {
        // Builds the proxy intent directly against ProxyService3 instead of taking a class from
        // the pool.
        Intent proxyIntent = ProxyBase.generateProxyIntent(app, new Intent(app, BrokenService.class),
                ProxyService3.class);
        ProxyService3 service = Robolectric.buildService(ProxyService3.class, proxyIntent).create().get();
        // The first start succeeds. The second start and onBind rethrow the plugin's exception
        // with its message unchanged.
        service.onStartCommand(proxyIntent, 0, 1);

        assertEquals("no second start", assertThrows(IllegalStateException.class,
                () -> service.onStartCommand(proxyIntent, 0, 2)).getMessage());
        assertEquals("no binder", assertThrows(IllegalStateException.class,
                () -> service.onBind(proxyIntent)).getMessage());
    }
}
