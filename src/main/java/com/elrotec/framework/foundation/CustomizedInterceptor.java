/*
 * A class loader that serves an explicit set of class names from plugins and delegates everything
 * else to its parent. Names are added through addInterceptClasses. For a listed name, loadClass
 * asks the PluginClassFinder and falls back to normal parent delegation when no finder is set or
 * the finder returns null. The child loader is only stored here, for Framework to use when it
 * rewires that loader's parent field.
 */
package com.elrotec.framework.foundation;

import com.elrotec.framework.plugable.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CustomizedInterceptor extends ClassLoader {
    
    private static final String TAG = "CustomizedInterceptor";
    
    private ClassLoader childClassLoader;
    
    /**
     * Used as a set: key and value are the same name, so adding a duplicate just overwrites its
     * entry.
     */
    private final Map<String, String> interceptClassMap =
            new HashMap<String, String>();
    
    private PluginClassFinder classFinder = null;
    
    public CustomizedInterceptor(ClassLoader parent) {
        super(parent);
    }
    
    void addInterceptClasses(List<String> interceptClasses) {
        if (interceptClasses == null) {
            return;
        }
        
        for (String interceptClass : interceptClasses) {
            interceptClassMap.put(interceptClass, interceptClass);
        }
        
        Logger.d(TAG, "After modified, current intercept classes are: " +
                interceptClassMap.values());
    }
    
    ClassLoader getChildClassLoader() {
        return childClassLoader;
    }
    
    @Override
    protected Class<?> loadClass(String className,
            boolean resolve) throws ClassNotFoundException {
        Class<?> clazz = null;
        if (classFinder != null && className != null &&
                interceptClassMap.containsKey(className)) {
            Logger.v(TAG, "Customized interceptor begin to intercept class: " +
                    className);
            // The resolve flag is not applied to a class returned by the finder.
            clazz = classFinder.findExposedClass(className, null);
            if (clazz != null) {
                return clazz;
            }
        }
        
        // delegate to parent class loader
        return super.loadClass(className, resolve);
    }
    
    void setChildClassLoader(ClassLoader childCl) {
        childClassLoader = childCl;
    }
    
    void setClassFinder(PluginClassFinder finder) {
        classFinder = finder;
    }
    
    void status() {
        Logger.d(TAG, "Customized intercept classes: " +
                interceptClassMap.keySet());
    }
    
}
