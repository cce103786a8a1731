/*
 * Picks the proxy class that stands in for a plugin Activity or Service named by an Intent. It
 * finds the proxy by walking up the plugin class's superclasses until a known base class name
 * matches. Activity bases map to fixed proxies. A service base takes a numbered ProxyService class
 * from a pool filled at construction; the proxy is recorded under the service's class name and
 * returned by releaseProxyService. classFinder must be set before getProxyClass(Intent) is used.
 */
package com.elrotec.framework.proxy;

import android.content.ComponentName;
import android.content.Intent;

import com.elrotec.framework.foundation.PluginClassFinder;
import com.elrotec.framework.foundation.ProxyServiceBase;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 管理Activity以及Service的代理，请不要自行使用此类。
 */
public class ProxyManager {

    // Private Constants
    private static final String FAKE_CLASS_PROXY_ACTIVITY = "com.elrotec.framework.foundation.BasePluginActivity";
    private static final String FAKE_CLASS_PROXY_FRAGMENT_ACTIVITY = "com.elrotec.framework.extend.support.BasePluginFragmentActivity";
    private static final String FAKE_CLASS_PROXY_SERVICE = "com.elrotec.framework.foundation.BasePluginService";
    private static final String TAG = "ProxyManager";
    /**
     * Serial numbers 1 to 99 are probed, so at most 99 service proxies can be registered.
     */
    private static final int maxTryTimes = 100;

    // Private data
    private static ProxyManager instance = new ProxyManager();

    /**
     * Resolves plugin class names. While it is null, getProxyClass(Intent) fails inside its try
     * block and returns null.
     */
    public static PluginClassFinder classFinder = null;

    private Map<String, Class<?>> proxyActivityMaps = null;
    /**
     * Pool of idle service proxies; a class is out of the pool while a service is recorded against
     * it.
     */
    private Stack<Class> proxyServices = null;
    private Map<String, Class<?>> runningProxyServiceIndex = null;

    // Constructor
    private ProxyManager() {
        proxyServices = new Stack<Class>();
        proxyActivityMaps = new HashMap<String, Class<?>>();
        runningProxyServiceIndex = new HashMap<String, Class<?>>();

        registerProxyServices();
        registerProxyActivities();
    }

    private Class allocProxyService(Class<?> actualServiceClass) {
        if (proxyServices.empty()) {
            Logger.w(TAG, "There is no idle proxy service left, service cannot start");
            return null;
        }
        Class proxyClass = proxyServices.pop();
        // Recording the proxy lets a later Intent for the same service reuse it without popping
        // another; a second entry for the same name overwrites the first.
        runningProxyServiceIndex.put(actualServiceClass.getName(), proxyClass);
        Logger.v(TAG, "Alloc proxy service: " + proxyClass + ", actual service: " + actualServiceClass.getName());
        return proxyClass;
    }

    private Class<?> createProxyClass(String name) {
        Class clazz = null;
        try {
            // A missing class yields null rather than an exception. A null map value then counts
            // as no match, and the superclass walk continues.
            clazz = Class.forName(name);
        } catch (ClassNotFoundException ignored) {
        }

        return clazz;
    }

    public static ProxyManager getInstance() {
        return instance;
    }

    private Class getProxyClass(Class<?> originalClass, Class<?> actualServiceClass) {
        Class proxyClass;
        if (originalClass == null || originalClass == Object.class) {
            Logger.v(TAG, "Getting proxy class process finished: " + originalClass);
            proxyClass = null;
        } else {
            // Matching uses class names, not Class identity. Example: a plugin MainActivity
            // extending BasePluginActivity misses here, recurses to BasePluginActivity, and gets
            // the ProxyActivity class.
            proxyClass = proxyActivityMaps.get(originalClass.getName());
            if (proxyClass == null) {
                // Reaching the base service class allocates from the pool. actualServiceClass
                // passes unchanged through the recursion, so the proxy is recorded under the
                // plugin's own class name.
                if (FAKE_CLASS_PROXY_SERVICE.equals(originalClass.getName())) {
                    proxyClass = allocProxyService(actualServiceClass);
                } else {
                    proxyClass = getProxyClass(originalClass.getSuperclass(), actualServiceClass);
                }
            }
        }
        return proxyClass;
    }

    private Class getRunningProxyService(String classname) {
        return runningProxyServiceIndex.get(classname);
    }

    private void registerProxyActivities() {
        proxyActivityMaps.put(FAKE_CLASS_PROXY_FRAGMENT_ACTIVITY, createProxyClass("com.elrotec.framework.extend.support.ProxyFragmentActivity"));
        proxyActivityMaps.put(FAKE_CLASS_PROXY_ACTIVITY, createProxyClass("com.elrotec.framework.proxy.ProxyActivity"));
    }

    private void registerProxyServices() {
        tryRegisterProxyService(1);
    }

    private void tryRegisterProxyService(int serialNo) {
        if (serialNo < maxTryTimes) {
            try {
                Class<?> clazz = Class.forName("com.elrotec.framework.proxy.ProxyService" + serialNo);
                // Recursing before pushing registers only a run of consecutive numbers from 1 and
                // pushes the highest first. With ProxyService1 to ProxyService3 present, probing 4
                // fails, then 3, 2 and 1 are pushed, so ProxyService1 is on top and allocated
                // first.
                tryRegisterProxyService(serialNo + 1);
                proxyServices.push(clazz);
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    public Class getProxyClass(Intent intent) {
        if (intent == null) {
            Logger.i(TAG, "Get proxy class, intent is null, no need to proxy.");
            return null;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            Logger.i(TAG, "Get proxy class, componentName is null, no need to proxy.");
            return null;
        }
        String destClassName = componentName.getClassName();
        if (destClassName == null) {
            Logger.i(TAG, "Get proxy class, destClassName is null, no need to proxy.");
            return null;
        }
        try {
            Logger.d(TAG, "Get proxy class, destClassName is " + destClassName);
            // A service that already holds a proxy gets the same one back, so starting it again
            // does not use up another proxy.
            Class proxyClass = getRunningProxyService(destClassName);
            if (proxyClass != null) {
                Logger.v(TAG, "Proxy service still running, result: " + proxyClass);

            } else {
                Class pluginClass = classFinder.findAllClass(destClassName, null);
                if (pluginClass == null) {
                    Logger.i(TAG, "Get proxy class, no class found,  no need to proxy.");
                    return null;
                }

                proxyClass = getProxyClass(pluginClass, pluginClass);
                Logger.d(TAG, "Get proxy class, result: " + proxyClass);
            }
            return proxyClass;
        } catch (Exception ex) {
            Logger.e(TAG, "Get proxy class, exception occurs: ", ex);
            return null;
        }
    }

    public void releaseProxyService(ProxyServiceBase proxyService) {
        Logger.v(TAG, "Release proxy service: " + proxyService);
        String actualServiceClassName = proxyService.getActualServiceClassName();
        // The index entry is removed only when the proxy knows its actual service name, but its
        // class goes back to the pool either way.
        if (!StringUtil.isEmpty(actualServiceClassName)) {
            runningProxyServiceIndex.remove(actualServiceClassName);
        }
        proxyServices.push(proxyService.getClass());
    }
}
