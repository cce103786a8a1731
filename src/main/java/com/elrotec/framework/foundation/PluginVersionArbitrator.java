/*
 * Decides which plugin apks to install by comparing pending, raw-resource and assets candidates
 * with the installed map, all keyed by plugin name. Callers supply the four sources through
 * setDataSource before calling arbitratePluginOperation. A candidate yields an operation when no
 * copy is installed or when it is newer than the installed copy. At most one operation is kept per
 * plugin name, and it is retargeted when a later candidate of the same kind is strictly newer.
 */
package com.elrotec.framework.foundation;

import com.elrotec.framework.plugable.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The arbitrator of plugin version.
 */
class PluginVersionArbitrator {
    private static final String TAG = "PluginVersionArbitrator";
    private List<PluginDetailInfo> rawPlugins = null;
    private List<PluginDetailInfo> assetsPlugins = null;
    private List<PluginDetailInfo> pending = null;
    private HashMap<String, PluginDetailInfo> installed = null;

    void setDataSource(List<PluginDetailInfo> raw, List<PluginDetailInfo> assets,
                       List<PluginDetailInfo> _pending, HashMap<String, PluginDetailInfo> _installed) {
        rawPlugins = raw;
        assetsPlugins = assets;
        pending = _pending;
        installed = _installed;
    }

    /**
     * Retargets origin only when both operations are new installs or both are updates and
     * dst.latest is strictly newer; judgeLatestVersion returns the receiver on a tie, so equal
     * versions keep the earlier source. Example: pending a 1x2x0 then raw a 1x3x0 leaves one
     * operation targeting 1x3x0 with source raw, and origin's own origin field unchanged.
     */
    private void mergeOperation(PluginInstallOperation origin, PluginInstallOperation dst,
                                HashMap<String, PluginInstallOperation> table) {
        if (null == origin) {
            table.put(dst.latest.getPluginName(), dst);
            Logger.v(TAG, "Add operation: " + dst.description());
        } else if (((origin.needUninstall && dst.needUninstall) || (!origin.needUninstall && !dst.needUninstall))
                && (origin.latest != origin.latest.judgeLatestVersion(dst.latest))) {
            origin.latest = dst.latest;
            origin.installSource = dst.installSource;
            Logger.v(TAG, "Merge operation: " + origin.description());
        }
    }

    private void addOperation(PluginDetailInfo detailInfo, int source,
                              HashMap<String, PluginInstallOperation> operations) {
        PluginDetailInfo installedInfo = installed.get(detailInfo.getPluginName());
        PluginInstallOperation operation = operations.get(detailInfo.getPluginName());
        if (null == installedInfo) {
            // find new plugin pkg!
            PluginInstallOperation newInstall = PluginInstallOperation.newInstall(detailInfo, source);
            mergeOperation(operation, newInstall, operations);
            return;
        }

        // Only a strictly newer candidate creates an update; equal or older ones are ignored. A
        // release also beats a snapshot with the same three numbers, since releases carry the
        // maximal date 99999999.
        if (installedInfo != installedInfo.judgeLatestVersion(detailInfo)) {
            // always use the latest version
            PluginInstallOperation updater = PluginInstallOperation.updateInstall(installedInfo, detailInfo, source);
            mergeOperation(operation, updater, operations);
        }
    }

    Collection<PluginInstallOperation> arbitratePluginOperation() {
        HashMap<String, PluginInstallOperation> candidates = new HashMap<>();
        // priority of pending plugin is higher than assets and raw resource plugin
        for (PluginDetailInfo p : pending) {
            addOperation(p, PluginInstallOperation.INSTALL_FROM_PENDING, candidates);
        }

        for (PluginDetailInfo p : rawPlugins) {
            addOperation(p, PluginInstallOperation.INSTALL_FROM_RAW, candidates);
        }

        for (PluginDetailInfo p : assetsPlugins) {
            addOperation(p, PluginInstallOperation.INSTALL_FROM_ASSETS, candidates);
        }

        // One operation per plugin name, taken from a map local to this call.
        return candidates.values();
    }
}
