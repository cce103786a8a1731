/*
 * Describes one planned install of a plugin version: the version to install, where its apk comes
 * from, and, for an update, the installed version it replaces. newInstall leaves origin null and
 * needUninstall false, while updateInstall sets both. PluginVersionArbitrator builds these and may
 * later overwrite latest and installSource when it merges candidates.
 */
package com.elrotec.framework.foundation;

/**
 * Represent a operation about install a latest version of a plugin.
 */
class PluginInstallOperation {
    static final int INSTALL_FROM_RAW = 0;
    static final int INSTALL_FROM_ASSETS = 1;
    static final int INSTALL_FROM_PENDING = 2;

    boolean needUninstall;
    PluginDetailInfo latest;
    PluginDetailInfo origin;
    int installSource = INSTALL_FROM_PENDING;

    static PluginInstallOperation newInstall(PluginDetailInfo p, int source) {
        PluginInstallOperation operation = new PluginInstallOperation();
        operation.needUninstall = false;
        operation.latest = p;
        operation.installSource = source;

        return operation;
    }

    static PluginInstallOperation updateInstall(PluginDetailInfo o, PluginDetailInfo n, int source) {
        PluginInstallOperation operation = new PluginInstallOperation();
        operation.needUninstall = true;
        operation.origin = o;
        operation.latest = n;
        operation.installSource = source;

        return operation;
    }

    /**
     * Produces a short log string such as "[type:u, old:odin_plugin_a_1x0x0,
     * new:odin_plugin_a_1x1x0, source:2]"; origin prints as "-" for a new install.
     */
    String description() {
        return "[type:" + (needUninstall ? "u" : "i") +
                ", old:" + (null == origin ? "-" : origin.getRawName()) +
                ", new:" + latest.getRawName() +
                ", source:" + installSource + "]";
    }

    boolean fromAssets() {
        return installSource == INSTALL_FROM_ASSETS;
    }

    boolean fromRaw() {
        return installSource == INSTALL_FROM_RAW;
    }
}
