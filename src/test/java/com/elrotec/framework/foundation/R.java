package com.elrotec.framework.foundation;

/**
 * The raw resources of an app that ships one built-in plugin, for PluginCenterTest.
 */
public final class R {
    public static final class raw {
        public static final int odin_plugin_raw_1x0x0 = 1;
    }
}
