/*
 * Drives PluginCenter end to end on Robolectric. Plugin APKs are written into the pending,
 * installed or cache directories, load runs the install and settle work, and the test then turns
 * the main looper until the completion callback fires. Each loaded plugin reaches the test in two
 * ways: as service mappings collected by a ServiceMappingFileParser, and as class loaders passed
 * to the observer, so the counts of both show what was loaded. The cases cover moving a pending
 * plugin into place with its meta files and native libraries, picking the newest version across
 * directories, refusing bad or older commits, and discarding a built-in raw plugin whose copy
 * fails partway.
 */
package com.elrotec.framework.foundation;

import static com.elrotec.framework.foundation.PluginFixtures.SERVICES_XML;
import static com.elrotec.framework.foundation.PluginFixtures.idleUntil;
import static com.elrotec.framework.foundation.PluginFixtures.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;

import com.elrotec.framework.hack.SysHacks;
import com.elrotec.framework.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PluginFileHelper files;

    private final List<PluginClassLoader> loaders = new ArrayList<>();

    private final List<ServiceMappingFileParser.ServiceMapping> mappings = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Hooks and thread setup are prepared once per test, before any PluginCenter is created in
        // load.
        SysHacks.defineAndVerify();
        ThreadUtil.prepareForRun();
        files = new PluginFileHelper(app);
    }

    private PluginCenter load() throws InterruptedException {
        return load(app);
    }

    /**
     * Builds a center on the given application and registers both recorders before load, so
     * nothing is missed. It then blocks in idleUntil, which turns the main looper and fails after
     * ten seconds, until load reports completion.
     */
    private PluginCenter load(Application application) throws InterruptedException {
        PluginCenter center = new PluginCenter(application);
        ServiceMappingFileParser parser = new ServiceMappingFileParser();
        parser.setOnServiceListener(mappings::add);
        center.addMetaFileParser(parser);
        center.addObserver(loaders::add);
        // A one-element array, because a lambda can only capture effectively final locals but may
        // change an array slot.
        final boolean[] finished = {false};
        center.load(() -> finished[0] = true);
        idleUntil(() -> finished[0]);
        return center;
    }

    /**
     * Returns the sorted names of the .apk files in the installed directory, so assertions compare
     * a stable string; per-plugin folders and other entries are skipped.
     */
    private TreeSet<String> installedApks() {
        TreeSet<String> names = new TreeSet<>();
        for (File file : files.getInstalledPluginDir().listFiles()) {
            if (file.getName().endsWith(".apk")) {
                names.add(file.getName());
            }
        }
        return names;
    }

    @Test
    public void pendingPluginIsInstalledSettledAndHandedOn() throws Exception {
        // A pending plugin carrying a service meta file and an armeabi native library, so the test
        // can check both are extracted.
        File pending = plugin(files.getPendingPluginDir(), "odin_plugin_game_1x0x0.apk",
                "odin_services.xml", SERVICES_XML, "lib/armeabi/libgame.so", "native");

        PluginCenter center = load();

        // Installing moves the APK out of the pending directory rather than copying it.
        assertFalse(pending.exists());
        assertEquals("[odin_plugin_game_1x0x0.apk]", installedApks().toString());
        PluginDetailInfo info = PluginDetailInfo.fetch("odin_plugin_game_1x0x0", false);
        assertTrue(new File(files.getInstalledPluginMetaDir(info), "odin_services.xml").exists());
        assertTrue(new File(files.getInstalledPluginLibDir(info), "libgame.so").exists());

        // The single mapping comes from SERVICES_XML. The api attribute gives api and version 2,
        // the service element gives service and impl, and pluginName is the raw name without its
        // _1x0x0 version suffix.
        assertEquals(1, mappings.size());
        ServiceMappingFileParser.ServiceMapping mapping = mappings.get(0);
        assertEquals("com.elrotec.plugable.api.standard.ILogger", mapping.api);
        assertEquals("fileLogger", mapping.service);
        assertEquals("com.demo.FileLogger", mapping.impl);
        assertEquals(2, mapping.version);
        assertEquals("odin_plugin_game", mapping.pluginName);

        assertEquals(1, loaders.size());
        assertEquals("odin_plugin_game_1x0x0", loaders.get(0).pluginDetailInfo.getRawName());

        // listing the loaded plugins and reading one back
        assertEquals("{name: odin_plugin_game, version: 1.0.0}",
                center.getActivatedPluginInfo().iterator().next().toInfo().toString());
        // A version of "*" matches the installed plugin whatever its version; an unknown name or a
        // null info yields null rather than an exception.
        try (InputStream in = center.getInstalledPluginStream(PluginInfo.create("odin_plugin_game", "*"))) {
            assertNotNull(in);
        }
        assertNull(center.getInstalledPluginStream(PluginInfo.create("odin_plugin_other", "*")));
        assertNull(center.getInstalledPluginStream(null));
    }

    @Test
    public void newestVersionWinsWhereverItLies() throws Exception {
        // Fixture: odin_plugin_a has 1.0.0 installed with a meta folder and 2.0.0 pending, and
        // odin_plugin_a_b shares its prefix. odin_plugin_c has 1.0.0 and 1.2.0 installed and 1.1.0
        // pending. odin_plugin_d has two pending snapshots of 1.0.0 that differ only in their
        // timestamp.
        File installed = files.getInstalledPluginDir();
        plugin(installed, "odin_plugin_a_1x0x0.apk");
        new File(installed, "odin_plugin_a_1x0x0/meta").mkdirs();
        plugin(installed, "odin_plugin_a_b_1x0x0.apk");
        plugin(installed, "odin_plugin_c_1x0x0.apk");
        plugin(installed, "odin_plugin_c_1x2x0.apk");
        plugin(files.getPendingPluginDir(), "odin_plugin_a_2x0x0.apk");
        plugin(files.getPendingPluginDir(), "odin_plugin_c_1x1x0.apk");
        plugin(files.getPendingPluginDir(), "odin_plugin_d_1x0x0xsx20160523x120045.apk");
        plugin(files.getPendingPluginDir(), "odin_plugin_d_1x0x0xsx20160524x000000.apk");

        PluginCenter center = load();

        // the upgrade of odin_plugin_a leaves odin_plugin_a_b alone
        assertEquals("[odin_plugin_a_2x0x0.apk, odin_plugin_a_b_1x0x0.apk, odin_plugin_c_1x2x0.apk, "
                + "odin_plugin_d_1x0x0xsx20160524x000000.apk]", installedApks().toString());
        // Replacing a plugin also deletes the old version's per-plugin folder.
        assertFalse(new File(installed, "odin_plugin_a_1x0x0").exists());
        // Four plugins, one loader each: a at 2.0.0, a_b, c at 1.2.0 and the later d snapshot.
        assertEquals(4, center.getActivatedPluginInfo().size());
        assertEquals(4, loaders.size());
    }

    @Test
    public void commitRefusesBadOrOlderPluginsAndPendsNewerOnes() throws Exception {
        // Version 1.0.0 of odin_plugin_a is installed first so the commits below have a version to
        // compare with.
        plugin(files.getPendingPluginDir(), "odin_plugin_a_1x0x0.apk");
        PluginCenter center = load();
        final List<Boolean> results = new ArrayList<>();

        // A name outside the plugin pattern, then a lower and an equal version. Each is refused
        // and its file deleted, and results gets false at once, with no looper turn.
        File badName = plugin(app.getCacheDir(), "plugin_a.apk");
        center.commitPendingPlugin(badName, results::add);
        File older = plugin(app.getCacheDir(), "odin_plugin_a_0x9x9.apk");
        center.commitPendingPlugin(older, results::add);
        File same = plugin(app.getCacheDir(), "odin_plugin_a_1x0x0.apk");
        center.commitPendingPlugin(same, results::add);
        assertEquals("[false, false, false]", results.toString());
        assertFalse(badName.exists() || older.exists() || same.exists());

        // 1.0.1 beats the installed 1.0.0, so the file is moved into the pending directory. This
        // callback arrives asynchronously, hence the wait for a fourth result.
        File newer = plugin(app.getCacheDir(), "odin_plugin_a_1x0x1.apk");
        center.commitPendingPlugin(newer, results::add);
        idleUntil(() -> results.size() == 4);
        assertTrue(results.get(3));
        assertFalse(newer.exists());
        assertTrue(files.getPendingPluginFileByFullName("odin_plugin_a_1x0x1.apk").exists());
    }

    @Test
    public void aRawPluginCopiedOnlyInPartIsNotInstalled() throws Exception {
        // the app's raw plugin breaks off after three bytes, as when the storage is full
        final Resources res = app.getResources();
        // An application whose resources resolve any identifier to the raw plugin, and whose raw
        // stream yields three bytes and then throws IOException.
        Application broken = new Application() {
            {
                // The instance initialiser attaches the real application as the base context, so
                // everything except resources comes from it.
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // Every lookup resolves to the one raw id declared in the test R class.
                        return R.raw.odin_plugin_raw_1x0x0;
                    }

                    @Override
                    public InputStream openRawResource(int id) {
                        return new InputStream() {
                            private int left = 3;

                            @Override
                            public int read() throws IOException {
                                if (left-- > 0) {
                                    return 'P';
                                }
                                throw new IOException("No space left on device");
                            }
                        };
                    }
                };
            }
        };
        // Points the raw plugin lookup at this package, where the test R class lives; the finally
        // resets it so later tests are not affected.
        CustomizedConfig.getInstance().setConfig(ConfigType.PackageNameForRawPlugin, R.class.getPackage().getName());
        try {
            load(broken);
        } finally {
            CustomizedConfig.getInstance().setConfig(ConfigType.PackageNameForRawPlugin, "");
        }

        // The failed copy leaves no APK behind, and nothing is loaded.
        assertTrue(installedApks().isEmpty());
        assertTrue(loaders.isEmpty());
    }
}
