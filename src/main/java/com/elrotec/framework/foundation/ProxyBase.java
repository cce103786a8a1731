/*
 * Does the reflective work that the proxy activity and the proxy service share. It packs the
 * plugin class name and extras into the proxy Intent, rebuilds the plugin object from that Intent
 * through the static class finder, and calls the plugin's lifecycle methods by name. Each method
 * found is cached on the instance after its first successful call. Exceptions from a forwarded
 * call are logged and swallowed, except that a RuntimeException is rethrown when its stack trace
 * holds a frame with the called method's name. generateRemoteComponent must run first: until
 * remoteComponent is set, every forwarded call returns null.
 */
package com.elrotec.framework.foundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.ReflectionUtil;
import com.elrotec.framework.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 代理组件基类
 * <p>
 * 一方面，ProxyBase 提供代理创建远程组件（Activity/Service），和反射调用远程组件生命周期回调方法的能力，
 * 另一方面，ProxyBase 将生命周期方法反射调用过程中的异常进行捕获和输出，并将生命周期方法自身抛出的运行时异常重新抛出
 */
public class ProxyBase {

    /**
     * These extra keys are written by generateProxyIntent and read back by
     * generateRemoteComponent.
     */
    private static final String EXTRA_CLASS = "extra.class";
    private static final String EXTRA_BUNDLE = "extra.bundle";

    private static final String TAG = "ProxyBase";

    /**
     * Static and shared by every ProxyBase; while it is null no plugin class can be resolved, and
     * generateRemoteComponent returns null.
     */
    static PluginClassFinder classFinder = null; // 动态类查找器

    private String remoteClassName = null; // 远程组件类名
    /**
     * Public so the proxies can type-check and cast the plugin after generateRemoteComponent has
     * filled it.
     */
    public Object remoteComponent = null; // 远程组件实例
    public Bundle extraBundle = null;

    /**
     * Keyed by method name only, so two overloads share one slot, and whichever succeeds first is
     * reused for later calls of that name.
     */
    private HashMap<String, Method> lifeCycleMethods = new HashMap<String, Method>();

    /**
     * Returns true except in one case: a saved state is present, the
     * RestartWhenActivityReinitialized config is TRUE and Framework reports it is not initialized.
     * Then it starts the package's launch activity, finishes the given one and returns false. A
     * missing config value counts as off.
     */
    public static boolean checkActivityConsistence(Activity context, Bundle savedState) {
        if (savedState != null) {
            // The activity is being restored; if the framework is not initialized, restart the launch activity and finish this one
            Boolean restart = (Boolean) CustomizedConfig.getInstance().getConfig(ConfigType.RestartWhenActivityReinitialized);
            if ((null != restart) && restart) {
                if (!Framework.getInstance().isInitialized()) {
                    Intent intent = context.getBaseContext().getPackageManager().getLaunchIntentForPackage(context.getBaseContext().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                    context.startActivity(intent);
                    context.finish();

                    Logger.w(TAG, "Activity re-initialized with inconformity");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 产生代理组件所需的 Intent 实例
     *
     * @param context    调用 startActivity（或其它类似方法）的 Context
     * @param targetIntent 要启动的目标组件对应的 Intent
     * @param proxyClass 代理组件类
     * @return 输入 targetIntent 对应的代理组件的 Intent
     */
    public static Intent generateProxyIntent(Context context, Intent targetIntent, Class proxyClass) {
        // getComponent() must be non-null, so the target Intent has to name an explicit class.
        // Only that class name and the extras are carried over; the target's action, data and
        // flags are not copied.
        String className = targetIntent.getComponent().getClassName();
        Bundle extraBundle = targetIntent.getExtras();

        Intent proxyIntent = new Intent();
        proxyIntent.setClass(context, proxyClass);
        proxyIntent.putExtra(EXTRA_CLASS, className);
        // A target with no extras stores a null bundle, which generateRemoteComponent reads back
        // as null.
        proxyIntent.putExtra(EXTRA_BUNDLE, extraBundle);

        return proxyIntent;
    }

    private static Class getComponentClass(String componentClassName) {
        // An empty name or an unset finder gives null; findAllClass is then called with a null
        // plugin name.
        if (classFinder == null || StringUtil.isEmpty(componentClassName)) {
            Logger.e(TAG, "Cannot get component class: " + componentClassName + ", classFinder: " + classFinder);
            return null;
        }

        Class componentClass = classFinder.findAllClass(componentClassName, null);
        if (componentClass == null) {
            Logger.e(TAG, "Cannot find component class: " + componentClassName);
            return null;
        }

        return componentClass;
    }

    private Method getRegisteredMethod(String methodName) {
        if (lifeCycleMethods != null && lifeCycleMethods.containsKey(methodName)) {
            return lifeCycleMethods.get(methodName);
        }

        return null;
    }

    /**
     * 根据异常信息判断是否需要重新抛出运行时异常
     *
     * @param exception  运行时异常实例
     * @param methodName 运行时异常发生的方法
     * @return 是否需要重新抛出运行时异常
     */
    private boolean needTransmitException(Exception exception, String methodName) {
        // 仅当异常堆栈中出现同名方法时才重新抛出
        StackTraceElement[] stackTrace = exception.getStackTrace();
        if (stackTrace == null) {
            Logger.v(TAG, "Cannot get stack trace from exception, method: " + methodName + ", class: " + remoteComponent.getClass().getName(), exception);
            return false;
        }

        // Only method names are compared, never classes. For example, when onResume is the
        // forwarded method, a RuntimeException whose trace contains any frame named onResume is
        // rethrown.
        for (int i = 0; i < stackTrace.length; i++) {
            if (stackTrace[i].getMethodName().equals(methodName)) {
                Logger.v(TAG, "Exception is throw from customized method: " + methodName + ", class: " + remoteComponent.getClass().getName(), exception);
                return true;
            }
        }

        return false;
    }

    private void registerMethod(String methodName, Method method) {
        if (lifeCycleMethods == null || method == null) {
            return;
        }

        if (!lifeCycleMethods.containsKey(methodName)) {
            lifeCycleMethods.put(methodName, method);
        }
    }

    /**
     * Checked exceptions and Errors wrapped in InvocationTargetException are never rethrown; they
     * are only logged by the caller.
     */
    private void smartTransmitException(Exception exception, String methodName) {
        // Method.invoke wraps what the lifecycle method throws, so the cause is what is judged.
        Throwable thrown = (exception instanceof InvocationTargetException) ? exception.getCause() : exception;
        if (thrown instanceof RuntimeException) {
            RuntimeException runtimeException = (RuntimeException) thrown;
            if (needTransmitException(runtimeException, methodName)) {
                throw runtimeException;
            }
        }
    }

    public Object generateRemoteComponent(Intent proxyIntent) {
        if (proxyIntent == null) {
            return null;
        }

        // Both extras are stored on this instance, so getRemoteClassName and extraBundle reflect
        // the last Intent passed in, even when creation below fails.
        remoteClassName = proxyIntent.getStringExtra(EXTRA_CLASS);
        extraBundle = proxyIntent.getBundleExtra(EXTRA_BUNDLE);

        Logger.d(TAG, "Begin to generate remote component, remoteClassName: " + remoteClassName + ", extraBundle: " + extraBundle);

        Class remoteComponentCls = getComponentClass(remoteClassName);
        if (remoteComponentCls == null) {
            Logger.e(TAG, "Generate remote component failed, remoteComponentCls is null.");
            return null;
        }

        try {
            // Class.newInstance needs an accessible no-argument constructor. When it fails,
            // remoteComponent keeps its earlier value, which is null for a new ProxyBase.
            remoteComponent = remoteComponentCls.newInstance(); // 获取远程类实例，并初始化
        } catch (InstantiationException e) {
            Logger.e(TAG, "Generate remote component failed, instantiation exception");
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Generate remote component failed, illegal access");
        }

        return remoteComponent;
    }

    public String getRemoteClassName() {
        return remoteClassName;
    }

    public Object onLifeCycleMethod(String methodName, Class[] parameters, Object[] args) {
        if (remoteComponent == null) {
            Logger.e(TAG, "No remote component created, can not execute life cycle method: " + methodName);
            return null;
        }

        Class[] rawParameters = new Class[0];
        Object[] rawArgs = new Object[0];
        // Parameters are used only when both arrays are non-null; otherwise the method is looked
        // up and called with no arguments.
        if ((parameters != null) && (args != null)) {
            rawParameters = parameters;
            rawArgs = args;
        }

        Method method = getRegisteredMethod(methodName);
        if (method != null) {
            try {
                // A cached method that throws is not removed, so the same Method is tried again on
                // the next call.
                return method.invoke(remoteComponent, rawArgs);
            } catch (Exception e) {
                Logger.w(TAG, "Invoke method [" + methodName + "] failed:", e);
                smartTransmitException(e, methodName);
            }
        } else {
            try {
                // This lookup runs on every call until one succeeds. A method the plugin lacks, or
                // one that throws, is never cached, so the reflection cost repeats each time.
                Method targetMethod = ReflectionUtil.getDeclaredMethod(remoteComponent.getClass(), methodName, rawParameters);
                targetMethod.setAccessible(true); // suppress java language check
                Object result = targetMethod.invoke(remoteComponent, rawArgs);

                // The method is registered only after invoke returns normally.
                registerMethod(methodName, targetMethod);
                return result;
            } catch (NoSuchMethodException e) { // Some method not needed to implement
                Logger.i(TAG, "Invoke method [" + methodName + "] failed, NoSuchMethodException in remote: " + remoteClassName);
            } catch (Exception e) { // Other exception
                Logger.i(TAG, "Invoke method [" + methodName + "] failed, exception in remote: " + remoteClassName + ", remoteComponent: " + remoteComponent, e);
                smartTransmitException(e, methodName);
            }
        }

        return null;
    }
}
