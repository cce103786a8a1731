package com.elrotec.framework.foundation;

import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * The plugin basic information.
 *
 * <p>
 * It includes the plugin name and plugin version.
 * <p>
 * The plugin version like the plugin detail information convention.
 * see {@link PluginDetailInfo}.
 * <p>
 * All the "*" char represents any name or any version. For example, the
 * "PluginInfo.create("com.elrotec.plugin.demo.main", "*")" represents all the version of the plugin file.
 */
public class PluginInfo {
    private static final String wildcard = "*";

    /**
     * The plugin name.
     */
    public String name;

    /**
     * The plugin version.
     */
    public String version;

    private boolean isSnapshot = false;
    private String snapshotVersion;

    /**
     * Leaves isSnapshot false and snapshotVersion null.
     */
    @AvailableAfterVersion("0.9.1")
    public static PluginInfo create(String pluginName, String pluginVersion) {
        PluginInfo info = new PluginInfo();
        info.name = pluginName;
        info.version = pluginVersion;

        return info;
    }

    @AvailableAfterVersion("0.9.2")
    public static PluginInfo createSnapshot(String pluginName, String pluginVersion, String snapshotVersion) {
        PluginInfo info = new PluginInfo();
        info.name = pluginName;
        info.version = pluginVersion;

        info.isSnapshot = true;
        info.snapshotVersion = snapshotVersion;

        return info;
    }

    @AvailableAfterVersion("0.9.1")
    public static PluginInfo createWildcard() {
        PluginInfo info = new PluginInfo();
        info.name = wildcard;
        info.version = wildcard;

        return info;
    }

    @AvailableAfterVersion("0.9.1")
    public static PluginInfo createWildcard(String name) {
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.version = wildcard;

        return info;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object)
     * callers never use it. A wildcard on either side matches any name or version, snapshot state
     * is ignored, and a null other gives false.
     */
    @AvailableAfterVersion("0.9.1")
    public boolean equals(PluginInfo other) {
        boolean nameUnEqual = true;
        boolean versionUnEqual = true;

        if (null != other) {
            // The name and version of both sides must be non-null here, or this throws.
            nameUnEqual = !(other.name.equals(wildcard) || name.equals(wildcard) || name.equals(other.name));
            versionUnEqual = !(other.version.equals(wildcard) || version.equals(wildcard)
                    || version.equals(other.version));
        }

        if (nameUnEqual || versionUnEqual) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return if the plugin is snapshot version. To ensure the compatible, the default snapshot is false.
     * @return  The snapshot state. {@code true}- it is a snapshot plugin, {@code false}- it isn't a snapshot
     *          plugin.
     *
     * <p>Note: The method is available after Odin version 0.9.2.
     */
    @AvailableAfterVersion("0.9.2")
    public boolean isSnapshotVersion() {
        return isSnapshot;
    }

    /**
     * Get the snapshot version.
     *
     * @return The snapshot version, default is null.
     * <p>Note: The method is available after Odin version 0.9.2.
     */
    @AvailableAfterVersion("0.9.2")
    public String getSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * Return if it equals with the given plugin info. The different with {@link #equals(PluginInfo)}, the method
     * will check the snapshot state and version information compare to {@link #equals(PluginInfo)}.
     *
     * @param other The plugin information with other plugin.
     * @return True if it equals with other plugin, otherwise return false.
     */
    @AvailableAfterVersion("0.9.2")
    public boolean strictEquals(PluginInfo other) {
        // A snapshot and a release never match, even with wildcards.
        if (null == other || other.isSnapshot != isSnapshot) {
            return false;
        }

        if (!isSnapshot) {
            return equals(other);
        } else {
            boolean nameUnEqual = !(other.name.equals(wildcard) || name.equals(wildcard) || name.equals(other.name));

            // For snapshots a concrete version must agree on both version and snapshotVersion. A
            // wildcard version on either side skips the snapshot comparison.
            boolean versionUnEqual = !(other.version.equals(wildcard) || version.equals(wildcard) || (
                            version.equals(other.version)
                                    && (snapshotVersion.equals(other.snapshotVersion))));

            if (nameUnEqual || versionUnEqual) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public String toString() {
        // A snapshot prints as "{name: n, version: 0.9.1.20160523.120045}".
        return "{name: " + name + ", version: " + version + (isSnapshot ? ("." + snapshotVersion + "}") : "}");
    }
}
