/*
 * Merges the given plugin paths and the host APK into one AssetManager, wraps it in this Resources
 * subclass, keeps it in a static field and swaps it into the application through AndroidHack, so
 * lookups through the application see plugin and host resources together. getResource returns null
 * until inject has reached the assignment. Any failure in inject is caught and logged.
 */
package com.elrotec.framework.foundation;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.elrotec.framework.hack.AndroidHack;
import com.elrotec.framework.hack.SysHacks;
import com.elrotec.framework.plugable.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

public class MixedResources extends Resources {

    private static final String TAG = "MixedResource";
    /**
     * Set by inject and read by PluginContextWrapper, which falls back to the base context's
     * resources while it is null.
     */
    private static MixedResources resource = null;

    /**
     * The Resources held by the application's base context before the swap; null until inject
     * reads it.
     */
    private Resources originResource = null;

    private MixedResources(AssetManager assets, DisplayMetrics metrics,
                           Configuration config) {
        super(assets, metrics, config);
    }

    public static MixedResources getResource() {
        return resource;
    }

    public static void inject(Application context, Collection<String> pathList) {
        try {
            // The AssetManager is created empty by reflection, so it holds only the paths added
            // below.
            AssetManager am = AssetManager.class.newInstance();
            // Step 1: use AssetManager.addAssetPath() to integrate plugin
            Method addPath = am.getClass().getMethod("addAssetPath",
                    String.class);
            Iterator<String> it = pathList.iterator();
            while (it.hasNext()) {
                String path = it.next();
                addPath.invoke(am, path);
            }
            // Step 2: add original path
            addPath.invoke(am, context.getApplicationInfo().sourceDir);

            // Step 3: set integrated AssetManger
            MixedResources mixedResource = new MixedResources(am, context
                    .getResources().getDisplayMetrics(), context.getResources()
                    .getConfiguration());
            // The instance is published before originResource is read, so if a later step throws,
            // getResource still returns it with originResource null.
            resource = mixedResource;
            mixedResource.originResource = SysHacks.ContextImpl_mResources.get(context
                    .getBaseContext());
            AndroidHack.injectResources(context, mixedResource);
        } catch (InstantiationException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (InvocationTargetException e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        } catch (Exception e) {
            Logger.e(TAG, "Mixed host resource and plugin resource failed:", e);
        }
    }

    @Override
    public Configuration getConfiguration() {
        // Once captured, the host's original Resources supply the configuration, so this instance
        // follows it. While originResource is null, the configuration given at construction is
        // used.
        if (originResource != null) {
            return originResource.getConfiguration();
        } else {
            return super.getConfiguration();
        }
    }
}
