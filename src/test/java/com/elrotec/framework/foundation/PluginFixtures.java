package com.elrotec.framework.foundation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plugin files and class loaders for the tests. No dex runtime runs here, so a fake loader serves
 * classes of the test class path as if its plugin held them.
 */
final class PluginFixtures {

    static final String SERVICES_XML = "<apis>"
            + "<api name=\"com.elrotec.plugable.api.standard.ILogger\" version=\"2\">"
            + "<service name=\"fileLogger\">com.demo.FileLogger</service>"
            + "</api></apis>";

    private PluginFixtures() {
    }

    /**
     * Writes a plugin APK: each pair of entries is a path inside the zip and its text.
     */
    static File plugin(File dir, String fileName, String... entries) throws IOException {
        File file = new File(dir, fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Each fixture carries a classes.dex entry, empty because no dex runtime runs.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            // The entries come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * The loader answers only for the classes given; searchClass returns null for any other name.
     */
    static PluginClassLoader fakeLoader(String rawName, Class<?>... classes) {
        final Map<String, Class<?>> held = new HashMap<>();
        for (Class<?> clazz : classes) {
            held.put(clazz.getName(), clazz);
        }
        PluginClassLoader loader = new PluginClassLoader(rawName + ".apk", null, null,
                PluginFixtures.class.getClassLoader()) {
            @Override
            Class<?> searchClass(String className) {
                return held.get(className);
            }
        };
        // The detail info is set by hand from rawName.
        loader.pluginDetailInfo = PluginDetailInfo.fetch(rawName, false);
        return loader;
    }

    static PluginClassFinder finderWith(String rawName, Class<?>... classes) {
        PluginClassFinder finder = new PluginClassFinder();
        finder.onPluginInstalled(fakeLoader(rawName, classes));
        return finder;
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their part.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds; after that fail ends the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // This runs the tasks queued on the main looper; the sleep leaves the background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
