/*
 * Exercises the Framework singleton under Robolectric with no plugin loaded. The tests check that
 * init reports false to its listener on this host and turns away a null context or a call from
 * another thread. They check that service lookup, plugin info and context conversion give nothing
 * before a successful init, and that a pending plugin is neither reported nor deleted. They also
 * check how plugin file names are validated, that intents pass through unchanged when no plugin
 * owns them, and that config and status write through to CustomizedConfig and the log.
 */
package com.elrotec.framework.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * framework and app are shared across tests, while JUnit makes a new test object for each
     * method, so results starts empty in every test.
     */
    private final Framework framework = Framework.getInstance();

    private final Application app = RuntimeEnvironment.getApplication();

    private final List<Boolean> results = new ArrayList<>();

    @Test
    public void initTellsEachListenerFalseOnceAtThisHostsLoaderChain() {
        // Calling init twice shows that each call reports to its listener exactly once; neither
        // succeeds on this host's loader chain, so both report false.
        framework.init(app, results::add);
        framework.init(app, results::add);

        assertEquals("[false, false]", results.toString());
        // The failed attempts leave isInitialized false.
        assertFalse(framework.isInitialized());
    }

    @Test
    public void initRefusesANullContextAndOtherThreads() throws Exception {
        // A null context is turned away, and the listener is told false.
        framework.init(null, results::add);
        // This call runs on a new thread, and join makes its result land in results before the
        // check; its false shows that init turns away calls made off the test's thread.
        Thread other = new Thread(() -> framework.init(app, results::add));
        other.start();
        other.join();

        assertEquals("[false, false]", results.toString());
    }

    @Test
    public void callsThatNeedInitGiveNothingBeforeIt() throws Exception {
        // Before init, lookup by service name and interface name returns null.
        assertNull(framework.findService("GamePluginService", "IServiceGamePlugin"));
        assertFalse(framework.isServiceAvailable(".standard.ILogger"));
        final List<String> found = new ArrayList<>();
        // The listener form of findService reports through onNotFind instead of returning null,
        // and the single entry shows that exactly one callback fires.
        framework.findService(".standard.ILogger", new Framework.OnServiceFindListener() {
            @Override
            public void onFind(Object service) {
                found.add("found");
            }

            @Override
            public void onNotFind() {
                found.add("not found");
            }
        });
        assertEquals("[not found]", found.toString());
        assertNull(framework.getLoadedPluginInfo());
        // Even a wildcard PluginInfo finds no stream before init.
        assertNull(framework.getLoadedPluginStream(PluginInfo.createWildcard()));
        assertNull(framework.convertForPlugin(app));

        // The file name fits the valid plugin pattern, so the only reason commitPendingPlugin does
        // nothing is that init has not succeeded: the listener is not called and the file stays in
        // place.
        File plugin = new File(app.getCacheDir(), "odin_plugin_demo_1x0x0.apk");
        assertTrue(plugin.createNewFile());
        framework.commitPendingPlugin(plugin, results::add);
        assertTrue(results.isEmpty());
        assertTrue(plugin.exists());
    }

    @Test
    public void pluginFileNamesAreChecked() {
        // Accepted names start with odin_plugin_, then a name, then a version of three numbers
        // joined by x; they may continue with x, s, x, an eight-digit field, x and a six-digit
        // field, and they end in .apk, with any directory part ignored.
        assertTrue(framework.checkPluginFormatValidation(new File("odin_plugin_demo_0x9x1.apk")));
        assertTrue(framework.checkPluginFormatValidation(
                new File("/any/odin_plugin_demo_0x9x1xsx20160523x120045.apk")));
        // The rejected names, in order, lack the odin_ prefix, use the wrong extension, have a
        // two-part version, have a letter in the version, have no version, and have a four-digit
        // field where eight digits are needed.
        assertFalse(framework.checkPluginFormatValidation(new File("plugin_demo_0x9x1.apk")));
        assertFalse(framework.checkPluginFormatValidation(new File("odin_plugin_demo_0x9x1.zip")));
        assertFalse(framework.checkPluginFormatValidation(new File("odin_plugin_demo_0x9.apk")));
        assertFalse(framework.checkPluginFormatValidation(new File("odin_plugin_demo_0xax1.apk")));
        assertFalse(framework.checkPluginFormatValidation(new File("odin_plugin_demo.apk")));
        assertFalse(framework.checkPluginFormatValidation(
                new File("odin_plugin_demo_0x9x1xsx2016x120045.apk")));
    }

    @Test
    public void intentsNoPluginOwnsStartUnchanged() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(activity, Activity.class).putExtra("level", 3);

        // With no plugin loaded, the intent goes out unchanged, with the same target class and
        // extras, as read back from the shadow's record of started activities.
        framework.startActivity(activity, intent);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("level", 0));

        // The request code 7 has to arrive together with the intent.
        framework.startActivityForResult(activity, intent, 7);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(7, forResult.requestCode);

        // Services take the same pass-through path, which is observed through the application's
        // shadow.
        framework.startService(app, new Intent(app, Service.class));
        assertEquals(Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void configAndStatus() {
        framework.config(ConfigType.PackageNameForRawPlugin, "com.demo.game");
        // A String where a boolean is expected is dropped, so this setting reads back as null.
        framework.config(ConfigType.RestartWhenActivityReinitialized, "not a boolean");
        assertEquals("com.demo.game",
                CustomizedConfig.getInstance().getConfig(ConfigType.PackageNameForRawPlugin));
        assertNull(CustomizedConfig.getInstance().getConfig(ConfigType.RestartWhenActivityReinitialized));

        // Clearing the captured log first means the checks see only what status writes.
        ShadowLog.clear();
        framework.status();
        String log = ShadowLog.getLogsForTag("Framework").toString();
        // The expected line fixes both the version string and the init state value, so changing
        // either in Framework breaks this test.
        assertTrue(log, log.contains("Version: 0.9.10, init state: -1"));
        assertTrue(log, log.contains("Classloader chain: "));
        assertTrue(log, log.contains("Framework status end output"));
    }
}
