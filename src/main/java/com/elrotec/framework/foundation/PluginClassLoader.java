package com.elrotec.framework.foundation;

import dalvik.system.DexClassLoader;

/**
 * Class loader of one installed plugin. searchClass looks in this plugin alone: the parent chain
 * leads back through the Interceptor to PluginClassFinder, so asking it would loop.
 */
class PluginClassLoader extends DexClassLoader {

    PluginDetailInfo pluginDetailInfo;

    PluginClassLoader(String sourcePath, String optimizePath, String libPath, ClassLoader parent) {
        super(sourcePath, optimizePath, libPath, parent);
    }

    /**
     * Returns null instead of throwing when this plugin lacks the class. findLoadedClass comes
     * first, so a class this loader already defined is not defined twice.
     */
    Class<?> searchClass(String className) {
        Class<?> clazz = findLoadedClass(className);
        if (clazz == null) {
            try {
                clazz = findClass(className);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
        }
        return clazz;
    }
}
