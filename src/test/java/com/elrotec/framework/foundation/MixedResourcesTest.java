/*
 * Checks, under Robolectric, that merging plugin APK resources replaces the application's
 * Resources with one MixedResources instance. That same instance is then returned by every route
 * the test tries: the application itself, a ContextImplHook around it, PluginContextWrapper's
 * assets and, once InstrumentationHook is installed, an activity built afterwards. MixedResources
 * keeps the merged instance in a static field named resource, so the @After method clears it to
 * stop one test seeing another's result. The second case passes an empty plugin list and leaves
 * sourceDir as Robolectric gives it, and nothing is merged.
 */
package com.elrotec.framework.foundation;

import static com.elrotec.framework.foundation.PluginFixtures.plugin;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.elrotec.framework.hack.AndroidHack;
import com.elrotec.framework.hack.ContextImplHook;
import com.elrotec.framework.hack.InstrumentationHook;
import com.elrotec.framework.hack.SysHacks;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MixedResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the static field resource to null so the next test starts unmerged; getDeclaredField
     * with setAccessible reaches it whatever its visibility.
     */
    @After
    public void forgetMergedResources() throws Exception {
        Field resource = MixedResources.class.getDeclaredField("resource");
        resource.setAccessible(true);
        resource.set(null, null);
    }

    @Test
    public void mergedResourcesReachTheApplicationWrappersAndActivities() throws Exception {
        // Sets up the reflective system hooks before anything is injected.
        SysHacks.defineAndVerify();
        // Taken before injecting so the assertion below can show the merged resources keep this
        // exact Configuration object.
        Configuration configuration = app.getResources().getConfiguration();
        // ApplicationInfo.sourceDir is null under Robolectric: an APK stands in for the host's
        app.getApplicationInfo().sourceDir = plugin(app.getCacheDir(), "host.apk").getAbsolutePath();
        // The file name follows the plugin naming pattern: plugin name, then a version whose parts
        // are separated by x.
        String pluginPath = plugin(app.getCacheDir(), "odin_plugin_ui_1x0x0.apk").getAbsolutePath();

        MixedResources.inject(app, Collections.singletonList(pluginPath));

        Resources merged = MixedResources.getResource();
        assertTrue(merged instanceof MixedResources);
        assertSame(merged, app.getResources());
        assertSame(configuration, merged.getConfiguration());
        assertSame(merged, new ContextImplHook(app).getResources());
        assertSame(merged.getAssets(), new PluginContextWrapper(app).getAssets());

        // Routes activity creation through InstrumentationHook, so an activity built afterwards
        // gets a ContextImplHook as its base context and therefore the merged resources.
        AndroidHack.injectInstrumentationHook(
                new InstrumentationHook(AndroidHack.getInstrumentation(), app.getBaseContext(), app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(activity.getBaseContext() instanceof ContextImplHook);
        assertSame(merged, activity.getResources());
        // The hook still reports the application as its target context.
        assertSame(app, AndroidHack.getInstrumentation().getTargetContext());
    }

    @Test
    public void nothingIsMergedWithoutTheHostPath() {
        MixedResources.inject(app, Collections.<String>emptyList());

        assertNull(MixedResources.getResource());
        assertTrue(!(app.getResources() instanceof MixedResources));
    }
}
