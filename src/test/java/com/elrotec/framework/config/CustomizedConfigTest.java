/*
 * Tests the shared CustomizedConfig singleton. List settings such as InterceptClass keep every
 * value in order, repeats included, and scalar settings keep only the last value. Values that are
 * null or of the wrong type are ignored and leave the earlier value in place.
 */
package com.elrotec.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizedConfigTest {

    /**
     * The instance is shared by every test, so each test checks only the values it adds itself,
     * never the whole stored state.
     */
    private final CustomizedConfig config = CustomizedConfig.getInstance();

    @Test
    public void listSettingsAppendAndScalarsReplace() {
        config.setConfig(ConfigType.InterceptClass, "com.demo.A");
        config.setConfig(ConfigType.InterceptClass, "com.demo.B");
        config.setConfig(ConfigType.InterceptClass, "com.demo.A");
        List<?> classes = (List<?>) config.getConfig(ConfigType.InterceptClass);
        // Only the last three entries are compared, because another test may already have added to
        // the same list.
        assertEquals("[com.demo.A, com.demo.B, com.demo.A]",
                classes.subList(classes.size() - 3, classes.size()).toString());

        config.setConfig(ConfigType.CheckBuildInPluginExistence, false);
        config.setConfig(ConfigType.CheckBuildInPluginExistence, true);
        assertEquals(Boolean.TRUE, config.getConfig(ConfigType.CheckBuildInPluginExistence));
    }

    @Test
    public void valuesOfTheWrongTypeOrNullAreDropped() {
        config.setConfig(ConfigType.PackageNameForRawPlugin, "com.demo");
        // 42 is an Integer where a String is expected, and null comes after it; neither replaces
        // "com.demo".
        config.setConfig(ConfigType.PackageNameForRawPlugin, 42);
        config.setConfig(ConfigType.PackageNameForRawPlugin, null);
        assertEquals("com.demo", config.getConfig(ConfigType.PackageNameForRawPlugin));

        List<?> before = (List<?>) config.getConfig(ConfigType.InterceptClass);
        // InterceptClass may still be unset if this test runs first, so a null list counts as size
        // 0.
        int size = before == null ? 0 : before.size();
        config.setConfig(ConfigType.InterceptClass, 7);
        List<?> after = (List<?>) config.getConfig(ConfigType.InterceptClass);
        assertTrue(after == null ? size == 0 : after.size() == size);
    }
}
