/*
 * Finds plugin packages in four places: fields of an R$raw class, an index file in assets, the
 * pending directory and the installed directory. PluginVersionArbitrator then picks the
 * operations, and the chosen versions are copied or moved into the installed directory. load does
 * this file work on a background thread, then on the UI thread fills activatedPlugins, injects
 * MixedResources and the instrumentation hook, and lets PluginSettler turn the files into class
 * loaders that every observer receives. The settler gets the same activatedPlugins map in the
 * constructor. commitPendingPlugin only places a newer file in the pending directory, where the
 * next load installs it.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.res.Resources;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.hack.AndroidHack;
import com.elrotec.framework.hack.InstrumentationHook;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.FileUtil;
import com.elrotec.framework.utils.StringUtil;
import com.elrotec.framework.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

class PluginCenter {

    /**
     * Receives whether the commit reached the pending directory; false is also reported when the
     * file was rejected before any move.
     */
    interface CommitListener {
        public void onResult(boolean commitResult);
    }

    /**
     * Called once per class loader when load activates plugins; PluginClassFinder implements it.
     */
    interface PluginObserver {
        public void onPluginInstalled(PluginClassLoader classLoader);
    }

    private final static String TAG = "PluginCenter";
    private final static String DEX_FILES_SUFFIX = ".dex";
    private final static String TEMP_PENDING_FILES_SUFFIX = ".tmppd";

    private final List<PluginObserver> observers = new ArrayList<PluginObserver>();
    private Application application = null;

    /**
     * Plugin name to installed version. Filled from the installed directory in
     * parsePluginResources and read by commitPendingPlugin to reject versions that are not newer.
     */
    private final HashMap<String, PluginDetailInfo> activatedPlugins = new HashMap<String, PluginDetailInfo>();
    private PluginFileHelper fileHelper = null;
    private PluginSettler settler = null;
    private final PluginVersionArbitrator arbitrator = new PluginVersionArbitrator();
    /**
     * When true, each raw and assets entry must open successfully before it counts as a candidate;
     * when false, the listed names are taken as they are.
     */
    private boolean checkBuildInPluginExistence;

    PluginCenter(Application context) {
        this.application = context;
        fileHelper = new PluginFileHelper(context);
        settler = new PluginSettler(activatedPlugins, fileHelper, context);

        // read customized config setting.
        CustomizedConfig customizedConfig = CustomizedConfig.getInstance();
        Boolean param = (Boolean) customizedConfig
                .getConfig(ConfigType.CheckBuildInPluginExistence);
        // A missing config value counts as false.
        checkBuildInPluginExistence = param != null
                && param.equals(Boolean.TRUE);
    }

    /**
     * Every observer gets each loader in the order the settler returned them, before load reports
     * completion.
     */
    private void activatePlugins(List<PluginClassLoader> loaders) {
        for (PluginClassLoader it : loaders) {
            notifyObserver(it);
            Logger.i(TAG, "Activate the plugin: " + it.pluginDetailInfo.toInfo());
        }
    }

    /**
     * For each activated plugin, removes other-user read permission from <rawName>.dex in the
     * installed directory; it runs only after the settler has produced the loaders.
     */
    private void changeOptimizedDexPermission() {
        File installDir = fileHelper.getInstalledPluginDir();
        String dir = installDir.getAbsolutePath();

        for (PluginDetailInfo it : activatedPlugins.values()) {
            FileUtil.removeFileOtherReadPermission(dir,
                    it.getRawName() + DEX_FILES_SUFFIX);
        }
    }

    private boolean checkAssetsPluginExistence(String fullName) {
        boolean exist = false;
        InputStream is = null;
        try {
            is = application.getAssets().open(fullName);
            exist = true;
        } catch (final IOException e) {
            Logger.i(TAG, "Asset plugin file is not existed: " + fullName);
        } finally {
            FileUtil.safeCloseStream(is);
        }
        return exist;
    }

    private boolean checkRawPluginExistence(String rawName) {
        boolean exist = false;
        InputStream is = null;
        try {
            Resources resources = application.getResources();
            // getIdentifier returns 0 for an unknown name and openRawResource then throws
            // NotFoundException, which marks the plugin as missing.
            int rawId = resources.getIdentifier(rawName, "raw",
                    application.getPackageName());
            is = resources.openRawResource(rawId);
            exist = true;
        } catch (final Resources.NotFoundException e) {
            Logger.i(TAG, "Raw plugin file is not existed: " + rawName);
        } finally {
            FileUtil.safeCloseStream(is);
        }
        return exist;
    }

    /**
     * 清理重复的插件，只保留最新版本的插件。
     *
     * @param dir 插件安装目录
     */
    private void cleanRedundantPlugins(File dir) {
        // Keeps, per plugin name, the version that has won so far; only the deletions on disk
        // outlast this method.
        HashMap<String, PluginDetailInfo> tmpMap = new HashMap<String, PluginDetailInfo>();

        // 按插件名记录当前保留的最新版本插件
        File[] files = dir.listFiles();
        // Runs before installPlugins reads this directory into a map keyed by plugin name, where a
        // second version would replace the first; files that fetch turns into null are left
        // untouched.
        for (File file : files) {
            PluginDetailInfo info = PluginDetailInfo.fetch(file.getName(), true);
            if (info != null) {
                PluginDetailInfo oldInfo = tmpMap.get(info.getPluginName());
                if (oldInfo != null) {
                    // 清理比较新版本中比较老的插件
                    // judgeLatestVersion returning the old instance means the new file is not
                    // newer, so the old one stays in the map and this file is dropped.
                    if (oldInfo == oldInfo.judgeLatestVersion(info)) {
                        // Deleting by raw-name prefix also removes files named after the losing
                        // version, such as its .dex.
                        FileUtil.deleteFilesWithPrefix(dir, info.getRawName());
                        Logger.v(TAG,
                                "Clean redundant plugin: " + info.getRawName()
                                        + ", remain: " + oldInfo.getRawName());
                        continue;
                    } else {
                        FileUtil.deleteFilesWithPrefix(dir, oldInfo.getRawName());
                        Logger.v(TAG,
                                "Clean redundant plugin: " + oldInfo.getRawName()
                                        + ", remain: " + info.getRawName());
                    }
                }

                // Reached both for a new name and when this file beat the stored one, so the map
                // holds the newest file seen so far.
                tmpMap.put(info.getPluginName(), info);
            }
        }
    }

    private void commitPlugin(File sourceTmpPdPlugin,
                              PluginDetailInfo sourceInfo, final CommitListener listener) {
        // The destination is in the pending directory under the same full name, where
        // installPlugins finds it on the next load.
        File destPdPlugin = fileHelper
                .getPendingPluginFileByFullName(sourceInfo.getFullName());
        FileUtil.MoveListener moveListener = new FileUtil.MoveListener() {
            @Override
            public void onMove(boolean result) {
                // The caller's listener gets the move's own result.
                notifyCommitResult(listener, result);
            }
        };
        FileUtil.safeAsyncMove(sourceTmpPdPlugin, destPdPlugin, moveListener);
    }

    private void getAllAssetsPluginInfos(List<PluginDetailInfo> plugins) {
        // all assets plugin info is listed in an index text file.
        InputStream is = null;
        try {
            is = application.getAssets().open("odin_plugin_addressing");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String line = br.readLine();
                if (line == null)
                    break;
                PluginDetailInfo info = PluginDetailInfo.fetch(line.trim(),
                        false);
                if ((info != null)
                        && (!checkBuildInPluginExistence || checkAssetsPluginExistence(info
                        .getFullName()))) {
                    plugins.add(info);
                    Logger.v(TAG,
                            "Get plugin name from assets index file: "
                                    + info.getRawName());
                }
            }
        } catch (IOException e) {
            // A missing index file means no assets plugins; entries read before an error stay in
            // the list.
            Logger.v(TAG, "Cannot read assets index file");
        } finally {
            FileUtil.safeCloseStream(is);
        }
    }

    /**
     * Keyed by plugin name, so of two versions of one plugin only the one listed later stays; load
     * runs cleanRedundantPlugins first, which leaves one file per name.
     */
    private void getAllPluginInfos(File dir,
                                   HashMap<String, PluginDetailInfo> plugins) {
        File[] files = dir.listFiles();
        for (File file : files) {
            PluginDetailInfo info = PluginDetailInfo.fetch(file.getName(), true);
            if (info != null) {
                plugins.put(info.getPluginName(), info);
            }
        }
    }

    /**
     * This list form keeps every parsed file, so the pending directory can offer several versions
     * of one plugin to the arbitrator.
     */
    private void getAllPluginInfos(File dir, List<PluginDetailInfo> plugins) {
        File[] files = dir.listFiles();
        for (File file : files) {
            PluginDetailInfo info = PluginDetailInfo.fetch(file.getName(), true);
            if (info != null) {
                plugins.add(info);
            }
        }
    }

    private void getAllRawPluginInfos(List<PluginDetailInfo> plugins) {
        // get all raw plugin info.
        ClassLoader classLoader = application.getClassLoader();

        // read the customized config setting.
        CustomizedConfig customizedConfig = CustomizedConfig.getInstance();
        // The R$raw class of the configured package is read, or that of the application's package
        // when the setting is empty; each public field name is tried as a plugin raw name.
        String param = (String) customizedConfig
                .getConfig(ConfigType.PackageNameForRawPlugin);
        String pkg = StringUtil.isEmpty(param) ? application.getPackageName()
                : param;
        String className = pkg + ".R$raw";

        try {
            // If that class cannot be loaded, no raw plugins are listed and the error is logged.
            Class<?> cls = classLoader.loadClass(className);
            Field[] plFields = cls.getFields();
            for (int i = 0; i < plFields.length; ++i) {
                PluginDetailInfo info = PluginDetailInfo
                        .fetch(plFields[i].getName(), false);
                if ((info != null)
                        && (!checkBuildInPluginExistence || checkRawPluginExistence(info
                        .getRawName()))) {
                    plugins.add(info);
                    Logger.v(TAG,
                            "Get plugin from raw: " + info.getRawName());
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "Get raw info failed:", e);
        }
    }

    private void injectInstrument() {
        try {
            // A failure here is logged and does not stop load.
            AndroidHack
                    .injectInstrumentationHook(new InstrumentationHook(AndroidHack
                            .getInstrumentation(), application.getBaseContext(),
                            application));
        } catch (Exception e) {
            Logger.e(TAG, "Inject instrument failed:", e);
        }
    }

    private void installAssetPlugin(String fullName) {
        InputStream is = null;
        FileOutputStream fos = null;
        File pluginFile = null;
        try {
            is = application.getAssets().open(fullName);
            pluginFile = fileHelper
                    .getInstalledPluginFileByFullName(fullName);
            fos = new FileOutputStream(pluginFile);
            FileUtil.copyStream(is, fos);
        } catch (IOException e) {
            Logger.e(TAG, "Install asset plugin failed, io error");
            // A partly copied file would be parsed and activated as the plugin, so it is removed.
            if (pluginFile != null) {
                pluginFile.delete();
            }
        } finally {
            FileUtil.safeCloseStream(is);
            FileUtil.safeCloseStream(fos);
        }
    }

    private void installPendingPlugin(String pluginFullName) {
        File pendingDir = fileHelper.getPendingPluginDir();
        File pendingFile = new File(pendingDir, pluginFullName);
        File installedFile = fileHelper
                .getInstalledPluginFileByFullName(pluginFullName);
        // The boolean result is only logged; after a failed rename the pending file stays and is
        // listed again on the next load.
        boolean result = pendingFile.renameTo(installedFile);
        Logger.i(
                TAG,
                "Install pending plugin finished: " + installedFile.getName()
                        + ", result: " + result);
    }

    private void installPlugins() {
        // Raw and assets candidates come from the APK, pending and installed ones from disk; all
        // four are gathered before arbitration.
        List<PluginDetailInfo> rawList = new ArrayList<PluginDetailInfo>();
        getAllRawPluginInfos(rawList);
        List<PluginDetailInfo> assetsList = new ArrayList<PluginDetailInfo>();
        getAllAssetsPluginInfos(assetsList);
        List<PluginDetailInfo> pendingList = new ArrayList<PluginDetailInfo>();
        HashMap<String, PluginDetailInfo> installedList = new HashMap<String, PluginDetailInfo>();
        getAllPluginInfos(fileHelper.getPendingPluginDir(), pendingList);
        getAllPluginInfos(fileHelper.getInstalledPluginDir(), installedList);
        Logger.i(TAG, "Begin to install plugin, get " + rawList.size()
                + " plugin(s) from raw, " + assetsList.size()
                + " plugin(s) from assets, " + pendingList.size()
                + " plugin(s) from pending, " + installedList.size()
                + " plugin(s) from installed");

        arbitrator.setDataSource(rawList, assetsList, pendingList,
                installedList);
        Collection<PluginInstallOperation> result = arbitrator.arbitratePluginOperation();
        for (PluginInstallOperation item : result) {
            // The old version's files, matched by the origin's plugin name, are removed before the
            // new one is written.
            if (item.needUninstall) {
                uninstall(item.origin.getPluginName());
            }

            // The operation names the source: raw or assets; anything else is taken from the
            // pending directory.
            if (item.fromRaw()) {
                installRawPlugin(item.latest.getRawName());
            } else if (item.fromAssets()) {
                installAssetPlugin(item.latest.getFullName());
            } else {
                installPendingPlugin(item.latest.getFullName());
            }
        }
    }

    private void installRawPlugin(String rawName) {
        InputStream is = null;
        FileOutputStream fos = null;
        File pluginFile = null;
        try {
            Resources resources = application.getResources();
            int rawId = resources.getIdentifier(rawName, "raw",
                    application.getPackageName());
            is = resources.openRawResource(rawId);
            pluginFile = fileHelper
                    .getInstalledPluginFileByRawName(rawName);
            fos = new FileOutputStream(pluginFile);
            FileUtil.copyStream(is, fos);
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "Install raw plugin failed, file not found");
        } catch (IOException e) {
            Logger.e(TAG, "Install raw plugin failed, io error");
            // As for assets, a partly copied file must not stay as the installed plugin.
            if (pluginFile != null) {
                pluginFile.delete();
            }
        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "Install raw plugin failed, res not found");
        } finally {
            FileUtil.safeCloseStream(is);
            FileUtil.safeCloseStream(fos);
        }
    }

    private void notifyCommitResult(CommitListener listener, boolean result) {
        // A null listener is allowed and is simply not told.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void notifyObserver(PluginClassLoader loader) {
        for (PluginObserver it : observers) {
            it.onPluginInstalled(loader);
        }
    }

    private void parsePluginResources() {
        File dir = fileHelper.getInstalledPluginDir();
        // Fills the shared map from the installed directory that installPlugins has just updated;
        // an entry with the same name is replaced.
        getAllPluginInfos(dir, activatedPlugins);

        List<String> pluginPaths = new ArrayList<String>();
        for (PluginDetailInfo info : activatedPlugins.values()) {
            // Absolute paths of the activated files; MixedResources adds the host APK after them.
            String pluginPath = dir.getAbsolutePath() + "/"
                    + info.getFullName();
            pluginPaths.add(pluginPath);
        }

        // overwrite Resource
        MixedResources.inject(application, pluginPaths);
        // Runs after the mixed resources are injected, in the same UI-thread step and before the
        // settler starts.
        injectInstrument();
    }

    private void uninstall(final String pluginName) {

        File pluginDir = fileHelper.getInstalledPluginDir();
        FileUtil.deleteFilesWithRule(pluginDir, new FileUtil.FileNameMatchRule() {
            @Override
            public boolean match(String filename) {
                // matches files named pluginName_xxx with no further '_'
                String prefix = pluginName + "_";
                if (filename.startsWith(prefix)) {
                    // With pluginName "pay": "pay_3.apk" starts with "pay_" and its last '_' is at
                    // index 3, equal to the name length, so it is deleted; "pay_ext_3.apk" has its
                    // last '_' at 7 and is kept.
                    int lastPos = filename.lastIndexOf("_");
                    if (pluginName.length() == lastPos) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    void addMetaFileParser(MetaFileParser metaFileParser) {
        settler.addMetaFileParser(metaFileParser);
    }

    void addObserver(PluginObserver observer) {
        this.observers.add(observer);
    }

    void commitPendingPlugin(File pluginFile, CommitListener listener) {
        // fetch parses the file name; if it returns null, the file is deleted and false is
        // reported.
        PluginDetailInfo info = PluginDetailInfo.fetch(pluginFile.getName(),
                true);
        if (info == null) {
            boolean result = pluginFile.delete();
            Logger.i(TAG, "Commit plugin failed, name is invalid: "
                    + pluginFile.getName() + ", delete plugin: " + result);
            notifyCommitResult(listener, false);
            return;
        }

        PluginDetailInfo oldInfo = activatedPlugins.get(info.getPluginName());
        // Only an activated plugin is compared; a plugin not yet activated is always committed.
        if (oldInfo != null) {
            if (oldInfo == oldInfo.judgeLatestVersion(info)) {
                boolean result = pluginFile.delete();
                Logger.i(
                        TAG,
                        "No need commit, plugin version is older than the activated one: "
                                + pluginFile.getName() + ", delete plugin: "
                                + result);
                notifyCommitResult(listener, false);
                return;
            }
        }

        commitPlugin(pluginFile, info, listener);
    }

    Collection<PluginDetailInfo> getActivatedPluginInfo() {
        // Returns the live values view of the shared map, not a copy, so it changes when
        // parsePluginResources fills the map.
        return activatedPlugins.values();
    }

    InputStream getInstalledPluginStream(PluginInfo pluginInfo) {
        FileInputStream fis = null;

        // Returns null for a null info or name, a plugin that is not activated, a missing file or
        // a file that cannot be opened; otherwise the caller must close the stream.
        if ((pluginInfo == null) || (pluginInfo.name == null)) {
            return fis;
        }

        PluginDetailInfo curPluginInfo = activatedPlugins.get(pluginInfo.name);
        if (curPluginInfo != null) {
            File curPluginFile = fileHelper
                    .getInstalledPluginFileByFullName(curPluginInfo
                            .getFullName());
            if (curPluginFile.exists()) {
                try {
                    fis = new FileInputStream(curPluginFile);
                } catch (FileNotFoundException e) {
                    // ignore.
                }
            }
        }
        return fis;
    }

    void load(final PluginLoadListener listener) {
        // listener is dereferenced without a null check once settling finishes, so it must not be
        // null.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Cleanup and install finish on the background thread before the UI-thread part is
                // queued, so the resources are built from the finished installed directory.
                cleanRedundantPlugins(fileHelper.getInstalledPluginDir());
                installPlugins();

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parsePluginResources();
                        // Activation, the permission change and the listener all wait for the
                        // settler's callback.
                        settler.settlePluginFiles(new PluginSettler.OnSettleListener() {
                            @Override
                            public void onSettled(List<PluginClassLoader> loaders) {
                                activatePlugins(loaders);
                                changeOptimizedDexPermission();
                                listener.onLoadFinished();
                            }
                        });
                    }
                });
            }
        };

        ThreadUtil.runOnNewBackgroundThread(runnable);
    }

    void status() {
        Logger.d(TAG, "Plugin center status begin to output");
        for (PluginDetailInfo it : activatedPlugins.values()) {
            Logger.d(TAG, "Activated: " + it.toInfo());
        }
        Logger.d(TAG, "Plugin center status end output");
    }
}
