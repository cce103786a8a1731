/*
 * Tests how ServiceCenter turns service lookups into instances of plugin classes. Mappings arrive
 * from a services meta file parsed by ServiceMappingFileParser, or are read from the exposed
 * interfaces the finder serves, and findService matches them by name, interface suffix and
 * version. Every class comes from a fake plugin finder holding the nested test classes and two API
 * interfaces. Further cases cover the Interceptor and CustomizedInterceptor class loaders and how
 * the finder searches by plugin name.
 */
package com.elrotec.framework.foundation;

import static com.elrotec.framework.foundation.PluginFixtures.fakeLoader;
import static com.elrotec.framework.foundation.PluginFixtures.finderWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.elrotec.plugable.api.demo.IDemo;
import com.elrotec.plugable.api.standard.ILogger;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

    public static class Plain {
    }

    public static class WithContext {
        final Context context;

        public WithContext(Context context) {
            this.context = context;
        }
    }

    /**
     * The constructor receives the context and the PluginInfo of the plugin that supplies the
     * class; only the info is kept.
     */
    public static class WithPluginInfo {
        final PluginInfo info;

        public WithPluginInfo(Context context, PluginInfo info) {
            this.info = info;
        }
    }

    /**
     * The finder's plugin is at version 1.2.0, which shows up in the PluginInfo handed to
     * WithPluginInfo.
     */
    private static final String PLUGIN = "odin_plugin_log_1x2x0";

    private final Application app = RuntimeEnvironment.getApplication();

    private final PluginClassFinder finder = finderWith(PLUGIN, ILogger.class, IDemo.class,
            Plain.class, WithContext.class, WithPluginInfo.class);

    private final ServiceCenter center = new ServiceCenter(app, finder);

    /**
     * Writes a one-service meta file for odin_plugin_log and parses it with the center as
     * listener, so the mapping goes straight into the center; a null service omits the name
     * attribute.
     */
    private void parse(String api, int version, String service, Class<?> impl) throws Exception {
        File meta = File.createTempFile("odin", ".xml");
        try (FileWriter writer = new FileWriter(meta)) {
            writer.write("<apis><api name=\"" + api + "\" version=\"" + version + "\"><service"
                    + (service == null ? "" : " name=\"" + service + "\"") + ">" + impl.getName()
                    + "</service></api></apis>");
        }
        ServiceMappingFileParser parser = new ServiceMappingFileParser();
        parser.setOnServiceListener(center);
        parser.parse(meta.getAbsolutePath(), "odin_plugin_log");
    }

    @Test
    public void metaFileServicesAreFoundByNameAndByDefault() throws Exception {
        parse(ILogger.class.getName(), 2, "fileLogger", WithPluginInfo.class);

        // The interface can be given as a suffix of its full name, with or without the leading
        // dot; versions 0 and 2 both match this version 2 mapping.
        Object named = center.findService("fileLogger", ".standard.ILogger", 0);
        assertTrue(named instanceof WithPluginInfo);
        assertEquals("{name: odin_plugin_log, version: 1.2.0}", ((WithPluginInfo) named).info.toString());
        // the first mapping of an api also takes its default name; the instance is made once
        assertSame(named, center.findService(null, "standard.ILogger", 0));
        assertSame(named, center.findService("fileLogger", "standard.ILogger", 2));

        ShadowLog.clear();
        // status logs each registered mapping under the ServiceCenter tag; clearing ShadowLog
        // first leaves only this dump to read.
        center.status();
        String log = ShadowLog.getLogsForTag("ServiceCenter").toString();
        assertTrue(log, log.contains("fileLogger -> {name: fileLogger, api: " + ILogger.class.getName()
                + ", impl: " + WithPluginInfo.class.getName()));
    }

    @Test
    public void interfaceAndVersionMustMatch() throws Exception {
        parse(ILogger.class.getName(), 2, "fileLogger", Plain.class);

        // Version 3 is above the mapped 2, IDemo is the wrong interface and missing is an unknown
        // name, so each lookup gives null.
        assertNull(center.findService("fileLogger", ".standard.ILogger", 3));
        assertNull(center.findService("fileLogger", ".demo.IDemo", 0));
        assertNull(center.findService("missing", ".standard.ILogger", 0));
        // An empty interface name matches nothing.
        assertNull(center.findService("fileLogger", "", 0));
    }

    @Test
    public void onlyANewerVersionReplacesAService() throws Exception {
        parse(ILogger.class.getName(), 2, "fileLogger", Plain.class);
        // Same version: the earlier Plain mapping stays.
        parse(ILogger.class.getName(), 2, "fileLogger", WithContext.class);
        assertTrue(center.findService("fileLogger", ".standard.ILogger", 0) instanceof Plain);

        // Version 3 replaces it, and WithContext receives the application as its context.
        parse(ILogger.class.getName(), 3, "fileLogger", WithContext.class);
        WithContext newer = (WithContext) center.findService("fileLogger", ".standard.ILogger", 3);
        assertSame(app, newer.context);
        // the default name keeps the first mapping
        assertTrue(center.findService(null, ".standard.ILogger", 0) instanceof Plain);
    }

    @Test
    public void exposedServicesAreRegisteredFromTheAnnotation() {
        // nothing registered: the exposed interface is looked up in the plugins and read
        assertTrue(center.findService("demo", "demo.IDemo", 1) instanceof Plain);
        // With nothing registered, IDemo's services are read: the default name and demo give
        // Plain, demoWithContext gives WithContext, and a lookup at version 2 finds none.
        assertTrue(center.findService(null, ".demo.IDemo", 0) instanceof Plain);
        assertTrue(center.findService("demoWithContext", ".demo.IDemo", 0) instanceof WithContext);
        assertNull(center.findService("demo", ".demo.IDemo", 2));
    }

    @Test
    public void interceptorsServePluginClassesAndLeaveTheRest() throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // The Interceptor answers plugin classes from the finder and passes the rest to the
        // parent; the center is its observer.
        Interceptor interceptor = new Interceptor(parent);
        interceptor.setClassFinder(finder);
        interceptor.setObserver(center);

        assertSame(IDemo.class, interceptor.loadClass(IDemo.class.getName()));
        assertSame(String.class, interceptor.loadClass("java.lang.String"));
        // the observer registered the services of the exposed class it was told of
        assertTrue(center.findService("demoWithContext", ".demo.IDemo", 0) instanceof WithContext);

        // A separate plugin that answers only com.demo.Replaced, with Plain.
        PluginClassFinder replacing = new PluginClassFinder();
        replacing.onPluginInstalled(new PluginClassLoader("odin_plugin_other_1x0x0.apk", null, null, parent) {
            @Override
            Class<?> searchClass(String className) {
                return "com.demo.Replaced".equals(className) ? Plain.class : null;
            }
        });
        // CustomizedInterceptor takes a class from the plugins only after it is added to its
        // intercept list; before that the parent is asked and throws ClassNotFoundException.
        CustomizedInterceptor customized = new CustomizedInterceptor(parent);
        customized.setClassFinder(replacing);
        try {
            customized.loadClass("com.demo.Replaced");
            fail("only listed classes are intercepted");
        } catch (ClassNotFoundException expected) {
        }
        customized.addInterceptClasses(Arrays.asList("com.demo.Replaced"));
        assertSame(Plain.class, customized.loadClass("com.demo.Replaced"));
        // Classes outside the list still come from the parent.
        assertSame(String.class, customized.loadClass("java.lang.String"));
    }

    @Test
    public void classFinderSearchesOneNamedPluginOrAllInOrder() {
        // Plain is in both plugins, WithContext only in b.
        PluginClassFinder twoPlugins = finderWith("odin_plugin_a_1x0x0", Plain.class);
        twoPlugins.onPluginInstalled(fakeLoader("odin_plugin_b_1x0x0", Plain.class, WithContext.class));

        // With no plugin named, plugins are searched in the order they were installed, so a wins;
        // naming b searches b alone. A named plugin that lacks the class, or an unknown one, gives
        // null.
        assertEquals("odin_plugin_a",
                twoPlugins.findClassBundle(Plain.class.getName(), null).extra.getPluginName());
        assertEquals("odin_plugin_b",
                twoPlugins.findClassBundle(Plain.class.getName(), "odin_plugin_b").extra.getPluginName());
        assertNull(twoPlugins.findAllClass(WithContext.class.getName(), "odin_plugin_a"));
        assertSame(WithContext.class, twoPlugins.findAllClass(WithContext.class.getName(), null));
        assertNull(twoPlugins.findAllClass(WithContext.class.getName(), "odin_plugin_c"));
    }
}
