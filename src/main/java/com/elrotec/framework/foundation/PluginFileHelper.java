/*
 * Resolves the on-disk locations used for plugins, all below an app-private "odin" directory
 * obtained from Application.getDir. Installed apks sit directly in "deified", and each installed
 * plugin also gets a folder there named after its raw name, holding "lib" and "meta" subfolders;
 * pending apks sit in "pending". The base, installed and pending directories are created on first
 * request and cached in fields, so later calls reuse the same File objects. Per-plugin and
 * per-file paths are built fresh on each call and are not created on disk here.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.Context;

import com.elrotec.framework.utils.FileUtil;

import java.io.File;

/**
 * The helper for get file by some conventional rule.
 * <p>
 * The installed plugin PATH is YOUR_PATH/odin/deified -> deified includes
 * installed plugin apk file.
 *             ...-----/meta -> meta includes meta xml file.
 *             ...-----/lib  -> lib includes plugin's arm32 or arm64 dynamic linking library.
 * <p>
 * The pending plugin path is YOUR_PATH/odin/pending
 */
class PluginFileHelper {
    public static final String FILE_SEPARATOR = "/";
    private static final String INSTALLED_LIBS_SUB_DIR = "lib";
    private static final String INSTALLED_METAFILES_SUB_DIR = "meta";
    private static final String INSTALLED_PLUGIN_PLACE_DIR = "deified";
    private static final String PENDING_PLUGIN_PLACE_DIR = "pending";
    private static final String PLUGIN_PLACE_BASE_DIR = "odin";

    private Application application = null;
    private File pluginBaseDir = null;
    private File installedPluginDir = null;
    private File pendingPluginDir = null;
    private File intermediatePluginDir = null;

    PluginFileHelper(Application app) {
        application = app;
    }

    /**
     * getDir and the directory check run only on the first call; later calls return the cached
     * File.
     */
    private File getPluginBaseDir() {
        if (pluginBaseDir == null) {
            pluginBaseDir = application.getDir(PLUGIN_PLACE_BASE_DIR, Context.MODE_PRIVATE);
            FileUtil.makeSureFullDirExisted(pluginBaseDir);
        }

        return pluginBaseDir;
    }

    /**
     * Returns dir unchanged when it is non-null, otherwise builds base/place and creates it; the
     * caller must store the result back into its own field, as the getters below do, or the lookup
     * and creation repeat on every call.
     */
    private File getPluginInnerDir(File dir, String place) {
        if (dir == null) {
            dir = new File(getPluginBaseDir(), place);
            FileUtil.makeSureFullDirExisted(dir);
        }

        return dir;
    }

    File getInstalledPluginDir() {
        installedPluginDir = getPluginInnerDir(installedPluginDir, INSTALLED_PLUGIN_PLACE_DIR);
        return installedPluginDir;
    }

    File getInstalledPluginFileByFullName(String fullName) {
        return new File(getInstalledPluginDir(), fullName);
    }

    /**
     * Appends ".apk" the same way PluginDetailInfo.fetch builds a full name, so raw name
     * "odin_plugin_x_1x2x3" maps to deified/odin_plugin_x_1x2x3.apk.
     */
    File getInstalledPluginFileByRawName(String rawName) {
        return getInstalledPluginFileByFullName(rawName + ".apk");
    }

    File getInstalledPluginLibDir(PluginDetailInfo detailInfo) {
        return new File(getInstalledPluginRootDir(detailInfo), INSTALLED_LIBS_SUB_DIR);
    }

    File getInstalledPluginMetaDir(PluginDetailInfo detailInfo) {
        return new File(getInstalledPluginRootDir(detailInfo), INSTALLED_METAFILES_SUB_DIR);
    }

    /**
     * Uses the raw name without ".apk", so the folder sits beside the apk in deified instead of
     * colliding with it; PluginSettler treats the folder's existence as proof the plugin was
     * already extracted.
     */
    File getInstalledPluginRootDir(PluginDetailInfo detailInfo) {
        return new File(getInstalledPluginDir(), detailInfo.getRawName());
    }

    File getPendingPluginDir() {
        pendingPluginDir = getPluginInnerDir(pendingPluginDir, PENDING_PLUGIN_PLACE_DIR);

        return pendingPluginDir;
    }

    File getPendingPluginFileByFullName(String fullName) {
        return new File(getPendingPluginDir(), fullName);
    }
}
