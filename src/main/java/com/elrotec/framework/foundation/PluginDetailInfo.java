package com.elrotec.framework.foundation;

import com.elrotec.framework.utils.StringUtil;

/**
 * The plugin detail information.
 *
 * <p>
 * Here is the convention of the plugin apk name, the name is composed of two parts, that is, the plugin name
 * and the plugin version, they are joined by the underline separator, eg, the
 * "odin_plugin_networkimpl_0x9x1.apk", the "odin_plugin_networkimpl" is the plugin name, and "0x9x1" is the
 * version.
 * <p>
 * The version is formatted as follows:
 * - majorVersion, minorVersion and revisionVersion, the three segments are joined by using the "x" separator.
 * For example, "0x9x1", "1x2x3" and "6x6x6" are legal.
 * - snapshot version, contains six segments: majorVersion, minorVersion, revisionVersion,
 * 'SNAPSHOT_VERSION_TAG', snapshot date(yyyyMMdd format) and snapshot time(HHmmss format). All the segments
 * are joined by the "x" separator. For example: "0x9x1xsx20160523x120045" is legal.
 * <p>
 */
class PluginDetailInfo {
    private static final String PLUGIN_APK_NAME_SEPARATOR = "_";
    private static final int RELEASE_VERSION_SEGMENT_COUNT = 3;
    private static final int SNAPSHOT_VERSION_SEGMENT_COUNT = 6;
    private static final String SNAPSHOT_VERSION_TAG = "s";
    private static final int SNAPSHOT_VERSION_TAG_POS = 3;
    private static final int SNAPSHOT_VERSION_DATE_POS = 4;
    private static final int SNAPSHOT_VERSION_TIMESTAMP_POS = 5;
    /**
     * Releases use these as their snapshot date and time. Any real 8-digit date or 6-digit time is
     * smaller, so in judgeLatestVersion a release beats every snapshot of the same major, minor
     * and revision.
     */
    private static final int SNAPSHOT_DATE_RELEASE_VALUE = 99999999;
    private static final int SNAPSHOT_DATE_LENGTH = 8;
    private static final int SNAPSHOT_TIMESTAMP_LENGTH = 6;
    private static final int SNAPSHOT_TIMESTAMP_RELEASE_VALUE = 999999;

    private String fullName;
    private String rawName;
    private String pluginName;

    private int majorVersion;
    private int minorVersion;
    private int revisionVersion;
    private boolean snapshotVersion;

    private int snapshotDate;  // date:yyyyMMdd
    private int snapshotTimestamp; // HHmmss

    /**
     * Parses a plugin apk name, with or without ".apk" as hasExt says. Returns null without the
     * "odin_plugin_" prefix, or when the version is neither three numeric segments nor a
     * well-formed snapshot. The plugin name keeps the prefix.
     */
    static PluginDetailInfo fetch(String name, boolean hasExt) {
        PluginDetailInfo pkg = null;

        if (!name.startsWith("odin_plugin_")) {
            return null;
        }

        if (hasExt && !name.endsWith(".apk")) {
            return null;
        }

        String filename;
        String rawName;
        if (hasExt) {
            filename = name;
            rawName = filename.replace(".apk", "");
        } else {
            rawName = name;
            filename = name + ".apk";
        }

        // The last underscore splits off the version, so plugin names may hold underscores:
        // "odin_plugin_networkimpl_0x9x1" gives "odin_plugin_networkimpl" and "0x9x1".
        int separatorPos = rawName.lastIndexOf(PLUGIN_APK_NAME_SEPARATOR);
        if (separatorPos != -1) {
            String pluginName = rawName.substring(0, separatorPos);
            String versionName = rawName.substring(separatorPos + 1);

            boolean isSnapshot = false;
            int snapshotDate = SNAPSHOT_DATE_RELEASE_VALUE;
            int snapshotTimeStamp = SNAPSHOT_TIMESTAMP_RELEASE_VALUE;
            String[] versions = versionName.split("x");
            // A six-segment version that fails any snapshot check is rejected by the segment count
            // test below.
            if ((versions.length == SNAPSHOT_VERSION_SEGMENT_COUNT) &&
                    (versions[SNAPSHOT_VERSION_TAG_POS].equals(SNAPSHOT_VERSION_TAG)) &&
                    (versions[SNAPSHOT_VERSION_DATE_POS].length() == SNAPSHOT_DATE_LENGTH) &&
                    (versions[SNAPSHOT_VERSION_TIMESTAMP_POS].length() == SNAPSHOT_TIMESTAMP_LENGTH) &&
                    StringUtil.isNumber(versions[SNAPSHOT_VERSION_DATE_POS]) &&
                    StringUtil.isNumber(versions[SNAPSHOT_VERSION_TIMESTAMP_POS])){
                isSnapshot = true;
                // An 8-digit date such as 20160523 fits in an int. The time loses leading zeros,
                // so "000045" becomes 45.
                snapshotDate = Integer.valueOf(versions[SNAPSHOT_VERSION_DATE_POS]);
                snapshotTimeStamp = Integer.valueOf(versions[SNAPSHOT_VERSION_TIMESTAMP_POS]);
            } else if (versions.length != RELEASE_VERSION_SEGMENT_COUNT) {
                return null;
            }

            // Index 3 is exempt because it holds the snapshot tag. A release never reaches it.
            for (int i = 0; i < versions.length; i++) {
                if (!StringUtil.isNumber(versions[i]) && (i != SNAPSHOT_VERSION_TAG_POS)) {
                    return null;
                }
            }

            pkg = new PluginDetailInfo();
            pkg.fullName = filename;
            pkg.rawName = rawName;
            pkg.pluginName = pluginName;

            pkg.majorVersion = Integer.valueOf(versions[0]);
            pkg.minorVersion = Integer.valueOf(versions[1]);
            pkg.revisionVersion = Integer.valueOf(versions[2]);
            pkg.snapshotVersion = isSnapshot;
            pkg.snapshotDate = snapshotDate;
            pkg.snapshotTimestamp = snapshotTimeStamp;
        }

        return pkg;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getRawName() {
        return rawName;
    }

    public boolean isSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * Returns the newer of this and dst by major, minor, revision, then snapshot date and time. A
     * full tie, including two releases, returns this. Example: 1x2x3 beats 1x2x3xsx20160523x120045
     * because 99999999 > 20160523.
     */
    PluginDetailInfo judgeLatestVersion(PluginDetailInfo dst) {
        if (majorVersion > dst.majorVersion) {
            return this;
        } else if (majorVersion < dst.majorVersion) {
            return dst;
        }

        if (minorVersion > dst.minorVersion) {
            return this;
        } else if (minorVersion < dst.minorVersion) {
            return dst;
        }

        if (revisionVersion > dst.revisionVersion) {
            return this;
        } else if (revisionVersion < dst.revisionVersion) {
            return dst;
        }

        if (!snapshotVersion && !dst.snapshotVersion) {
            return this;
        } else {
            if (snapshotDate > dst.snapshotDate) {
                return this;
            } else if (snapshotDate < dst.snapshotDate) {
                return dst;
            } else {
                if (snapshotTimestamp >= dst.snapshotTimestamp) {
                    return this;
                } else {
                    return dst;
                }
            }
        }
    }

    /**
     * "0x9x1xsx20160523x120045" gives version "0.9.1" and snapshot version "20160523.120045".
     */
    PluginInfo toInfo() {
        String version = majorVersion + "." + minorVersion + "." + revisionVersion;
        if (!snapshotVersion) {
            return PluginInfo.create(pluginName, version);
        } else {
            return PluginInfo.createSnapshot(pluginName, version, snapshotDate + "." + snapshotTimestamp);
        }
    }
}
