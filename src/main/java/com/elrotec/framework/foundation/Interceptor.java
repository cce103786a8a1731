package com.elrotec.framework.foundation;

/**
 * Class loader put in as parent of the app PathClassLoader. Classes under the
 * com.elrotec.plugable.api prefix are served from plugins, and everything else goes to the original
 * parent.
 */
class Interceptor extends ClassLoader {
    
    public interface InterceptObserver {
        
        void onExposedClassFound(Class clazz);
        
    }
    
    private ClassLoader childClassLoader;
    
    private InterceptObserver observer = null;
    
    private PluginClassFinder classFinder = null;
    
    public Interceptor(ClassLoader parent) {
        super(parent);
    }
    
    private void notifyObserver(Class<?> clazz) {
        if (observer != null) {
            observer.onExposedClassFound(clazz);
        }
    }
    
    ClassLoader getChildClassLoader() {
        return childClassLoader;
    }
    
    PluginClassFinder getClassFinder() {
        return classFinder;
    }
    
    @Override
    protected Class<?> loadClass(String className,
            boolean resolve) throws ClassNotFoundException {
        Class<?> clazz = null;
        
        // find in plugin
        if (className.startsWith("com.elrotec.plugable.api") &&
                classFinder != null) {
            clazz = classFinder.findExposedClass(className, null);
            if (clazz != null) {
                // The observer, set to ServiceCenter in Framework, hears about each exposed class
                // that gets resolved.
                notifyObserver(clazz);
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
    
    void setObserver(InterceptObserver ob) {
        observer = ob;
    }
    
}
