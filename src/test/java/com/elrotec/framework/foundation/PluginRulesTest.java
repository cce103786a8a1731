/*
 * Checks the rules behind plugin handling: how a file name splits into plugin name, version and
 * optional snapshot stamp, and which of two versions wins. It also checks which single install or
 * upgrade the arbitrator picks for each plugin from raw, asset, pending and installed candidates,
 * and how PluginInfo matches by name, version and wildcard. A last case runs PluginSettler on an
 * installed plugin marked for fast load and shows it is handed on without its meta file being
 * parsed or its folder created.
 */
package com.elrotec.framework.foundation;

import static com.elrotec.framework.foundation.PluginFixtures.SERVICES_XML;
import static com.elrotec.framework.foundation.PluginFixtures.idleUntil;
import static com.elrotec.framework.foundation.PluginFixtures.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

    private static PluginDetailInfo info(String rawName) {
        return PluginDetailInfo.fetch(rawName, false);
    }

    @Test
    public void namesAreParsedIntoPluginAndVersion() {
        // Given the full file name, the raw name drops the .apk suffix while the full name keeps
        // it; 0x9x1 reads as version 0.9.1.
        PluginDetailInfo release = PluginDetailInfo.fetch("odin_plugin_net_impl_0x9x1.apk", true);
        assertEquals("odin_plugin_net_impl", release.getPluginName());
        assertEquals("odin_plugin_net_impl_0x9x1", release.getRawName());
        assertEquals("odin_plugin_net_impl_0x9x1.apk", release.getFullName());
        assertFalse(release.isSnapshotVersion());
        assertEquals("{name: odin_plugin_net_impl, version: 0.9.1}", release.toInfo().toString());

        // An xsx part adds a snapshot date and time after the release version, so
        // 0x9x1xsx20160523x120045 becomes 0.9.1.20160523.120045.
        PluginDetailInfo snapshot = info("odin_plugin_net_0x9x1xsx20160523x120045");
        assertTrue(snapshot.isSnapshotVersion());
        assertTrue(snapshot.toInfo().isSnapshotVersion());
        assertEquals("{name: odin_plugin_net, version: 0.9.1.20160523.120045}", snapshot.toInfo().toString());
    }

    @Test
    public void laterVersionsWinAndReleasesBeatSnapshots() {
        PluginDetailInfo v091 = info("odin_plugin_a_0x9x1");
        PluginDetailInfo v0910 = info("odin_plugin_a_0x9x10");
        PluginDetailInfo v100 = info("odin_plugin_a_1x0x0");
        PluginDetailInfo early = info("odin_plugin_a_0x9x1xsx20160523x120045");
        PluginDetailInfo later = info("odin_plugin_a_0x9x1xsx20160523x130000");
        PluginDetailInfo sameRelease = info("odin_plugin_a_0x9x1");

        // Whichever side is newer is returned, receiver or argument: v0910 over v091, v100 over
        // v0910, and v100 kept against v091.
        assertSame(v0910, v091.judgeLatestVersion(v0910));
        assertSame(v100, v0910.judgeLatestVersion(v100));
        assertSame(v100, v100.judgeLatestVersion(v091));
        // Between snapshots of one release the later timestamp wins, and the release beats its own
        // snapshot.
        assertSame(later, early.judgeLatestVersion(later));
        assertSame(v091, early.judgeLatestVersion(v091));
        // On a tie the receiver is returned, not the equal argument.
        assertSame(v091, v091.judgeLatestVersion(sameRelease));
    }

    @Test
    public void arbitratorPicksOneOperationPerPlugin() {
        // Worked case: odin_plugin_a has installed 1.0.0, pending 1.1.0 and raw 1.2.0, giving one
        // upgrade to raw 1.2.0. odin_plugin_b's raw 1.0.0 is older than the installed 2.0.0,
        // giving nothing. odin_plugin_c is not installed, with pending 1.0.0 and asset 1.0.1,
        // giving an install from the asset. So source 0 and source 1 match raw and assets here.
        HashMap<String, PluginDetailInfo> installed = new HashMap<>();
        installed.put("odin_plugin_a", info("odin_plugin_a_1x0x0"));
        installed.put("odin_plugin_b", info("odin_plugin_b_2x0x0"));
        List<PluginDetailInfo> pending = Arrays.asList(info("odin_plugin_a_1x1x0"), info("odin_plugin_c_1x0x0"));
        List<PluginDetailInfo> raw = Arrays.asList(info("odin_plugin_a_1x2x0"), info("odin_plugin_b_1x0x0"));
        List<PluginDetailInfo> assets = Collections.singletonList(info("odin_plugin_c_1x0x1"));
        PluginVersionArbitrator arbitrator = new PluginVersionArbitrator();
        arbitrator.setDataSource(raw, assets, pending, installed);

        // A TreeSet of descriptions keeps the assertion independent of the order the operations
        // come back in.
        TreeSet<String> operations = new TreeSet<>();
        for (PluginInstallOperation operation : arbitrator.arbitratePluginOperation()) {
            operations.add(operation.description());
        }
        assertEquals("[[type:i, old:-, new:odin_plugin_c_1x0x1, source:1], "
                + "[type:u, old:odin_plugin_a_1x0x0, new:odin_plugin_a_1x2x0, source:0]]", operations.toString());
    }

    @Test
    public void pluginInfoMatchesByNameVersionAndWildcard() {
        PluginInfo demo = PluginInfo.create("demo", "1.0.0");
        // equals is loose: a name wildcard, or a full wildcard, matches any version, while a
        // different version or name, or null, does not match.
        assertTrue(demo.equals(PluginInfo.create("demo", "1.0.0")));
        assertTrue(demo.equals(PluginInfo.createWildcard("demo")));
        assertTrue(demo.equals(PluginInfo.createWildcard()));
        assertFalse(demo.equals(PluginInfo.create("demo", "1.0.1")));
        assertFalse(demo.equals(PluginInfo.create("other", "1.0.0")));
        assertFalse(demo.equals((PluginInfo) null));

        PluginInfo snapshot = PluginInfo.createSnapshot("demo", "1.0.0", "20160523.120045");
        // A snapshot equals its release under equals, but strictEquals also compares the snapshot
        // stamp; a name wildcard still matches under strictEquals.
        assertTrue(snapshot.equals(demo));
        assertFalse(snapshot.strictEquals(demo));
        assertTrue(snapshot.strictEquals(PluginInfo.createSnapshot("demo", "1.0.0", "20160523.120045")));
        assertFalse(snapshot.strictEquals(PluginInfo.createSnapshot("demo", "1.0.0", "20160524.000000")));
        assertTrue(demo.strictEquals(PluginInfo.createWildcard("demo")));
    }

    @Test
    public void fastLoadPluginsAreNotSettled() throws Exception {
        List<String> parsed = new ArrayList<>();
        // Marks every version of odin_plugin_fast for fast load through the shared config.
        CustomizedConfig.getInstance().setConfig(
                ConfigType.FastLoadPlugin, PluginInfo.createWildcard("odin_plugin_fast"));
        Application app = RuntimeEnvironment.getApplication();
        PluginFileHelper files = new PluginFileHelper(app);
        plugin(files.getInstalledPluginDir(), "odin_plugin_fast_1x0x0.apk",
                "odin_services.xml", SERVICES_XML);
        HashMap<String, PluginDetailInfo> activated = new HashMap<>();
        activated.put("odin_plugin_fast", info("odin_plugin_fast_1x0x0"));
        // The settler sees odin_plugin_fast as activated; its APK is already in the installed
        // directory and carries a services meta file.
        PluginSettler settler = new PluginSettler(activated, files, app);
        // A parser that only records which plugins it was asked to parse.
        settler.addMetaFileParser(new MetaFileParser() {
            @Override
            public String name() {
                return "recording";
            }

            @Override
            public void parse(String metaFile, String pluginName) {
                parsed.add(pluginName);
            }
        });
        ThreadUtil.prepareForRun();
        List<List<PluginClassLoader>> settled = new ArrayList<>();
        // The callback receives the loaders once settling is done, asynchronously, hence the wait.
        settler.settlePluginFiles(settled::add);
        idleUntil(() -> !settled.isEmpty());

        // One loader is handed on, yet no meta file is parsed and no per-plugin root folder is
        // created for it.
        assertEquals(1, settled.get(0).size());
        assertTrue(parsed.isEmpty());
        assertFalse(files.getInstalledPluginRootDir(info("odin_plugin_fast_1x0x0")).exists());
    }
}
