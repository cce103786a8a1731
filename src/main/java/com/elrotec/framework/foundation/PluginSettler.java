/*
 * Prepares every activated plugin for loading and hands back one PluginClassLoader per plugin.
 * settlePluginFiles starts a background thread that spawns one more thread per plugin; each
 * extracts the apk's native libraries and meta xml files into the plugin's root folder, runs every
 * registered meta parser over the meta files, then builds a class loader. Plugins configured for
 * fast load skip extraction and parsing but still get a loader. A Barrier sized to the plugin
 * count plus one keeps the coordinating thread waiting for the workers before the collected
 * loaders go to the listener on the UI thread.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.Barrier;
import com.elrotec.framework.utils.FileUtil;
import com.elrotec.framework.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class PluginSettler {
    private static final String TAG = "PluginSettler";
    private static final String LIB_FILES_SUFFIX = ".so";
    private static final String LIB_32_FILE_FILTER = "lib/armeabi/";
    private static final String LIB_64_FILE_FILTER = "lib/arm64-v8a/";
    /**
     * Static, so each new settler's constructor resets the ABI filter for every instance.
     */
    private static String LIB_FILE_FILTER = LIB_32_FILE_FILTER;

    /**
     * Only the values are used here; the map's size also sets the barrier count.
     */
    private HashMap<String, PluginDetailInfo> activatedPlugins = null;
    /**
     * Parsers should be registered before settlePluginFiles runs, since worker threads iterate
     * this list without locking.
     */
    private final List<MetaFileParser> metaFileParsers = new ArrayList<>();
    private PluginFileHelper fileHelper = null;
    private Application application = null;

    interface OnSettleListener {
        void onSettled(List<PluginClassLoader> classLoaders);
    }

    PluginSettler(HashMap<String, PluginDetailInfo> plugins, PluginFileHelper helper, Application app) {
        activatedPlugins = plugins;
        fileHelper = helper;
        application = app;

        // choose the native library directory by the primary CPU abi
        LIB_FILE_FILTER = isUseArm64() ? LIB_64_FILE_FILTER : LIB_32_FILE_FILTER;
    }

    /**
     * Extracts only two kinds of entries: native libraries under the chosen ABI folder, flattened
     * into lib by file name, and top-level xml files whose names start with "odin", copied into
     * meta. For example "lib/arm64-v8a/libfoo.so" becomes root/lib/libfoo.so, while
     * "res/odin_x.xml" is skipped because it lies inside a folder.
     */
    private void settlePluginFile(PluginDetailInfo detailInfo) {
        if (fileHelper.getInstalledPluginRootDir(detailInfo).exists()) {
            return;
        }

        File file = fileHelper.getInstalledPluginFileByFullName(detailInfo.getFullName());

        ZipFile pluginZipFile = null;
        try {
            pluginZipFile = new ZipFile(file);
            final Enumeration<? extends ZipEntry> entries = pluginZipFile.entries();

            File libRootDir = fileHelper.getInstalledPluginLibDir(detailInfo);
            File metaRootDir = fileHelper.getInstalledPluginMetaDir(detailInfo);
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    final String name = entry.getName();
                    // True only when a slash appears after the first character, so "odin_meta.xml"
                    // is top-level and "assets/odin.xml" is not.
                    final boolean inSubDir = name.indexOf(PluginFileHelper.FILE_SEPARATOR) > 0;

                    if (name.startsWith(LIB_FILE_FILTER) && name.endsWith(LIB_FILES_SUFFIX)) {
                        FileUtil.makeSureFullDirExisted(libRootDir);
                        // Keeps the part after the last slash, so any nested folders under the ABI
                        // folder collapse into the single lib folder.
                        String fileName = name.substring(name.lastIndexOf(PluginFileHelper.FILE_SEPARATOR) + 1);
                        FileUtil.zipFileToDest(pluginZipFile.getInputStream(entry),
                                libRootDir.getAbsolutePath() + PluginFileHelper.FILE_SEPARATOR + fileName);

                        Logger.v(TAG, "Extract lib file " + fileName + " from plugin " + detailInfo.getRawName());
                    } else if (name.startsWith("odin")
                            && name.endsWith(".xml") && !inSubDir) {
                        FileUtil.makeSureFullDirExisted(metaRootDir);
                        FileUtil.zipFileToDest(pluginZipFile.getInputStream(entry),
                                metaRootDir.getAbsolutePath() + PluginFileHelper.FILE_SEPARATOR + name);

                        Logger.v(TAG, "Extract meta file " + name + " from plugin " + detailInfo.getRawName());
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "Settle plugin " + detailInfo.getPluginName() + " failed:", e);
            // A partial folder would make later runs skip the extraction, so it is removed.
            FileUtil.recursiveDelete(fileHelper.getInstalledPluginRootDir(detailInfo));
        } finally {
            // Runs on both the success and the failure path.
            FileUtil.safeCloseZipFile(pluginZipFile);
        }
    }

    /**
     * Loads code from the apk in deified and passes the lib folder only when extraction produced
     * one, else null; the optimized-code path comes from FileUtil.getFilePath on the apk path, and
     * the parent loader is the application's.
     */
    private PluginClassLoader createPluginClassLoader(PluginDetailInfo detailInfo, Context parentContext) {
        File libRootDir = fileHelper.getInstalledPluginLibDir(detailInfo);
        String libPath = libRootDir.exists() ? libRootDir.getAbsolutePath() : null;
        String sourcePath = fileHelper.getInstalledPluginDir().getAbsolutePath()
                + PluginFileHelper.FILE_SEPARATOR + detailInfo.getFullName();
        String optimizePath = FileUtil.getFilePath(sourcePath);

        long createTime = System.currentTimeMillis();
        PluginClassLoader classLoader = new PluginClassLoader(sourcePath, optimizePath, libPath,
                parentContext.getClassLoader());
        long finishedTime = System.currentTimeMillis();
        Logger.v(TAG, "Create pathClassloader finished: " + detailInfo.getFullName()
                + ", last " + (finishedTime - createTime) + " ms");
        // The detail info rides on the loader because the listener receives only a list of
        // loaders, in the order workers finish rather than map order.
        classLoader.pluginDetailInfo = detailInfo;

        return classLoader;
    }

    /**
     * Reads the hidden ApplicationInfo field primaryCpuAbi by reflection; a value such as
     * "arm64-v8a" gives true, while "armeabi-v7a", null or any exception gives false, which
     * selects the 32-bit armeabi folder.
     */
    private boolean isUseArm64() {
        boolean isArm64 = false;

        try {
            Class applicationInfo = Class.forName(ApplicationInfo.class.getName());
            Field cpu = applicationInfo.getDeclaredField("primaryCpuAbi");
            cpu.setAccessible(true);
            String info = (String) cpu.get(application.getApplicationInfo());
            Logger.d(TAG,"Get primary CPU abi: " + info);
            isArm64 = (info != null && info.startsWith("arm64"));
        } catch (Exception e) {
            Logger.d(TAG,"Get primary CPU abi failed, use default");
        }

        return isArm64;
    }

    void addMetaFileParser(MetaFileParser parser) {
        metaFileParsers.add(parser);
    }

    /**
     * Matches with PluginInfo.equals, which honours "*" wildcards, so a config entry from
     * createWildcard(name) marks every version of that plugin; a null config list means no plugin
     * is fast-loaded.
     */
    private boolean needFastLoad(PluginDetailInfo detailInfo) {
        boolean needed = false;
        List<PluginInfo> infoList =
                (List<PluginInfo>) CustomizedConfig.getInstance().getConfig(ConfigType.FastLoadPlugin);
        if (infoList != null) {
            PluginInfo pluginInfo = detailInfo.toInfo();
            for (PluginInfo info : infoList) {
                if (info.equals(pluginInfo)) {
                    needed = true;
                    break;
                }
            }
        }

        return needed;
    }

    /**
     * Parser-major order: every meta file goes to the first parser before the second starts. A
     * missing meta folder, as when the apk held no matching xml or extraction was skipped, means
     * nothing is parsed.
     */
    private void parseMetaFile(PluginDetailInfo detailInfo) {
        File metaRootDir = fileHelper.getInstalledPluginMetaDir(detailInfo);
        if (metaRootDir.exists()) {
            File[] files = metaRootDir.listFiles();
            if ((files == null) || (files.length == 0)) {
                return;
            }

            for (MetaFileParser parser : metaFileParsers) {
                for (File f : files) {
                    Logger.v(TAG, "Begin to parse meta file " + f.getName() + " by parser "
                            + parser.name());
                    parser.parse(f.getAbsolutePath(), detailInfo.getPluginName());
                }
            }
        }
    }

    private void parsePluginFile(PluginDetailInfo detailInfo) {
        if (needFastLoad(detailInfo)) {
            Logger.d(TAG, "Fast load config is found, no need settle plugin: " + detailInfo.getPluginName());
            return;
        }

        long settleTime = System.currentTimeMillis();
        // Extraction must finish before parsing, because parseMetaFile reads the meta folder that
        // settlePluginFile fills.
        settlePluginFile(detailInfo);
        parseMetaFile(detailInfo);
        long finishedTime = System.currentTimeMillis();
        Logger.v(TAG, "Plugin file has been settled: " + detailInfo.getPluginName()
                + ", last " + (finishedTime - settleTime) + " ms");
    }

    void settlePluginFiles(final OnSettleListener listener) {
        ThreadUtil.runOnNewBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<PluginClassLoader> classloaderList = new ArrayList<>();
                // Sized to the worker count plus this coordinating thread, which also calls
                // waitOthers below.
                final Barrier barrier = new Barrier(activatedPlugins.size() + 1);
                Logger.v(TAG, "begin to settle plugin files");

                // One thread per plugin, so several plugins extract and build loaders in parallel.
                for (final PluginDetailInfo plugin : activatedPlugins.values()) {
                    ThreadUtil.runOnNewBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            parsePluginFile(plugin);

                            PluginClassLoader classLoader = createPluginClassLoader(plugin, application);
                            // Workers append concurrently and ArrayList is not thread-safe, so
                            // each add holds the list's lock.
                            synchronized (classloaderList) {
                                classloaderList.add(classLoader);
                            }

                            // Reached after this plugin's loader is in the list, so the
                            // coordinator never passes the barrier with a loader missing.
                            barrier.waitOthers();
                        }
                    });
                }

                barrier.waitOthers();
                Logger.v(TAG, "All plugin file has been settled");

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener always runs on the UI thread, whichever thread finished
                        // last.
                        listener.onSettled(classloaderList);
                    }
                });
            }
        });
    }
}
