/*
 * Collects plugin class loaders as PluginCenter activates them and looks classes up either across
 * all loaders in activation order or only in the loader of one named plugin. findExposedClass
 * keeps its hits in a cache keyed by class name.
 */
package com.elrotec.framework.foundation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginClassFinder implements PluginCenter.PluginObserver {

    /**
     * Pairs a found class with the detail info of the plugin whose loader found it.
     */
    static class FindResultBundle {
        Class clazz;
        PluginDetailInfo extra;
    }

    private List<PluginClassLoader> pluginClsLoaders = new ArrayList<>();
    private HashMap<String, Class> exposedClasses = new HashMap<>();

    private FindResultBundle findClassBundle(String className) {
        Class cls;
        FindResultBundle bundle;

        // The first loader in activation order that finds the class wins; if two plugins define
        // com.x.A, the one activated first is returned.
        for (PluginClassLoader loader: pluginClsLoaders) {
            cls = loader.searchClass(className);
            if (cls != null) {
                bundle = new FindResultBundle();
                bundle.clazz = cls;
                bundle.extra = loader.pluginDetailInfo;
                return bundle;
            }
        }

        return null;
    }

    public Class findAllClass(String className, String pluginName) {
        FindResultBundle ret = findClassBundle(className, pluginName);
        return ret == null ? null : ret.clazz;
    }

    FindResultBundle findClassBundle(String className, String pluginName) {
        FindResultBundle bundle;

        if (pluginName != null) {
            // Only the first loader whose plugin name matches is searched; if it lacks the class
            // the result is null even when a later loader has that name, and an unknown name also
            // yields null.
            for (PluginClassLoader loader: pluginClsLoaders) {
                if (!pluginName.equals(loader.pluginDetailInfo.getPluginName())) {
                    continue;
                }

                Class cls = loader.searchClass(className);
                if (cls != null) {
                    bundle = new FindResultBundle();
                    bundle.clazz = cls;
                    bundle.extra = loader.pluginDetailInfo;
                    return bundle;
                } else {
                    return null;
                }
            }

            return null;
        } else {
            // A null pluginName searches every loader.
            return findClassBundle(className);
        }
    }

    /**
     * Caches only hits, keyed by class name alone, so a later call with a different pluginName still
     * gets the first cached class.
     */
    Class findExposedClass(String className, String pluginName) {
        Class cls = exposedClasses.get(className);

        if (cls == null) {
            cls = findAllClass(className, pluginName);
            if (cls != null) {
                exposedClasses.put(className, cls);
            }
        }

        return cls;
    }

    @Override
    public void onPluginInstalled(PluginClassLoader classLoader) {
        // Arrival order decides which loader is searched first.
        pluginClsLoaders.add(classLoader);
    }
}
