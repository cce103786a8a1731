/*
 * Process-wide singleton that boots the plugin system and then serves lookups. init, run on the
 * main thread, verifies reflection helpers and locates the Application. It then rewires the app's
 * PathClassLoader so that its parent becomes an Interceptor, with a CustomizedInterceptor above
 * that when classes are configured. One PluginClassFinder is shared by the interceptor and the
 * proxies, and plugins are then loaded asynchronously. Until the load callback marks init
 * finished, service lookup, context conversion, plugin info and interception calls return null or
 * false, or do nothing; callers waiting on init are queued and each is told the result once.
 */
package com.elrotec.framework.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elrotec.framework.config.ConfigType;
import com.elrotec.framework.config.CustomizedConfig;
import com.elrotec.framework.hack.AssertionArrayException;
import com.elrotec.framework.hack.SysHacks;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;
import com.elrotec.framework.utils.PersistenceUtil;
import com.elrotec.framework.utils.ReflectionUtil;
import com.elrotec.framework.utils.ThreadUtil;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;
import com.stub.StubApp;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Framework {
    
    public interface OnCommitPluginListener {
        
        void onCommitResult(boolean success);
        
    }
    
    public interface OnInitListener {
        
        void onInit(boolean success);
        
    }
    
    public interface OnServiceFindListener {
        
        void onFind(Object service);
        
        void onNotFind();
        
    }
    
    private static final String TAG = "Framework";
    
    /**
     * initState moves from UNINITED to PROCESSING only after the synchronous setup succeeds, and
     * to FINISHED when plugins have loaded. Every early failure leaves it UNINITED, so init can be
     * called again.
     */
    private static final int INIT_STATE_FINISHED = 0;
    
    private static final int INIT_STATE_PROCESSING = 1;
    
    private static final int INIT_STATE_UNINITED = -1;
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final Framework instance = new Framework();
    
    private Application application;
    
    private CustomizedInterceptor customizedInterceptor;
    
    private Interceptor interceptor;
    
    private int initState = INIT_STATE_UNINITED;
    
    /**
     * Listeners passed to init wait here until a result exists; notifyInitResult empties the list
     * each time it runs.
     */
    private final List<OnInitListener> initListeners =
            new ArrayList<OnInitListener>();
    
    private PluginCenter pluginCenter;
    
    private ServiceCenter serviceCenter;
    
    private Framework() {}
    
    /**
     * The application context is first passed through StubApp.getOrigApplicationContext. If that
     * is not an Application, the current one is read from ActivityThread through SysHacks, which
     * is why initHackTool must succeed first. Returns false when that fallback yields null or the
     * reflective call throws.
     */
    private boolean extractApplication(Context startContext) {
        boolean result = true;
        Context appContext = StubApp.getOrigApplicationContext(
                startContext.getApplicationContext());
        if (appContext instanceof Application) {
            application = (Application) appContext;
        }
        else {
            Logger.v(TAG,
                    "Cannot get application from context, try get from activity thread");
            try {
                application = (Application) SysHacks.ActivityThread_currentApplication
                        .invoke(SysHacks.ActivityThread.getmClass());
                
                if (application == null) {
                    result = false;
                }
            }
            catch (InvocationTargetException e) {
                Logger.e(TAG, "Extract application from system failed:", e);
                result = false;
            }
        }
        
        return result;
    }
    
    private Interceptor generateInterceptor() {
        Interceptor result;
        // getPathClassLoader is evaluated twice, once for this check and once for the value below;
        // both calls walk the same chain.
        if (application == null
                || getPathClassLoader(application.getClassLoader()) == null) {
            Logger.w(TAG,
                    "generate interceptor failed, no application or PathClassLoader found.");
            result = null;
        }
        else {
            ClassLoader pathCl =
                    getPathClassLoader(application.getClassLoader());
            
            // the interceptor is placed between the PathClassLoader and its parent
            result = new Interceptor(pathCl.getParent());
            // The child is recorded so that injectInterceptor knows whose parent field to
            // overwrite.
            result.setChildClassLoader(pathCl);
        }
        
        return result;
    }
    
    public static Framework getInstance() {
        return instance;
    }
    
    /**
     * Walks up the parent chain to find the first PathClassLoader.
     * 
     * @param loader
     * @return the PathClassLoader found, or null if there is none
     */
    private ClassLoader getPathClassLoader(ClassLoader loader) {
        ClassLoader result = null;
        
        if (loader == null) {
            // do nothing
        }
        else if (loader instanceof PathClassLoader) {
            Logger.d(TAG, "Get PathClassLoader success: " + loader);
            result = loader;
        }
        else {
            // Recurses upward: for a chain A -> PathClassLoader P -> boot loader, A fails the test
            // and the call on P returns P. Running past the top, where the parent is null, returns
            // null.
            result = getPathClassLoader(loader.getParent());
        }
        
        return result;
    }
    
    private boolean initHackTool() {
        boolean result = true;
        try {
            SysHacks.defineAndVerify();
        }
        catch (AssertionArrayException e) {
            Logger.e(TAG, "Init reflection tool failed: ", e);
            result = false;
        }
        
        return result;
    }
    
    private boolean injectInterceptor(Interceptor interceptor) {
        boolean result = true;
        if (interceptor == null) {
            result = false;
            Logger.w(TAG, "Inject interceptor failed, no interceptor");
        }
        else {
            try {
                // Overwrites the private parent field of the PathClassLoader with the interceptor,
                // so the app loader now delegates first to the interceptor and only through the
                // interceptor's own parent to the original one. If either reflection exception is
                // thrown, the chain is left as it was and false is returned.
                ReflectionUtil.setFieldValue(interceptor.getChildClassLoader(),
                        "parent", interceptor,
                        true);
            }
            catch (IllegalAccessException e) {
                result = false;
                Logger.e(TAG, "Inject interceptor failed, illegal access");
            }
            catch (NoSuchFieldException e) {
                result = false;
                Logger.e(TAG, "Inject interceptor failed, no such field");
            }
        }
        
        return result;
    }
    
    private void interceptClassesInner(List<String> interceptClasses) {
        Logger.d(TAG, "Add intercept classes: " + interceptClasses);
        if (interceptor == null) {
            Logger.d(TAG,
                    "Add intercept classes failed, no interceptor found. ");
            return;
        }
        
        // Created once and inserted between the interceptor and its parent by rewriting the
        // interceptor's parent field, giving PathClassLoader -> Interceptor ->
        // CustomizedInterceptor -> original parent. It reuses the interceptor's class finder, so
        // setClassFinder must already have run.
        if (customizedInterceptor == null) {
            Logger.d(TAG, "Create and install customized interceptor");
            customizedInterceptor =
                    new CustomizedInterceptor(interceptor.getParent());
            customizedInterceptor.setChildClassLoader(interceptor);
            customizedInterceptor.setClassFinder(interceptor.getClassFinder());
            
            try {
                ReflectionUtil.setFieldValue(
                        customizedInterceptor.getChildClassLoader(),
                        "parent",
                        customizedInterceptor, true);
            }
            catch (IllegalAccessException e) {
                // A reflection failure is only logged; the instance stays assigned, so later calls
                // add names to it without trying to insert it again.
                Logger.e(TAG,
                        "Install customized interceptor failed, illegal access");
            }
            catch (NoSuchFieldException e) {
                Logger.e(TAG,
                        "Install customized interceptor failed, no such field");
            }
        }
        
        customizedInterceptor.addInterceptClasses(interceptClasses);
    }
    
    private void loadPlugin(PluginClassFinder classFinder,
            PluginLoadListener listener) {
        // The service parser and the class finder are attached to the PluginCenter before load is
        // called, so both are in place for that load; the listener is handed to load for its
        // completion callback.
        ServiceMappingFileParser serviceParser = new ServiceMappingFileParser();
        serviceParser.setOnServiceListener(serviceCenter);
        
        pluginCenter = new PluginCenter(application);
        pluginCenter.addObserver(classFinder);
        pluginCenter.addMetaFileParser(serviceParser);
        pluginCenter.load(listener);
    }
    
    private void notifyInitResult(boolean result) {
        // Copies and clears before calling out, so a listener that calls init again adds to a
        // fresh list instead of changing the one being iterated, and each queued listener is
        // notified only once.
        final List<OnInitListener> listeners = new ArrayList<OnInitListener>();
        listeners.addAll(initListeners);
        initListeners.clear();
        
        for (OnInitListener listener : listeners) {
            listener.onInit(result);
        }
    }
    
    @AvailableAfterVersion("0.9.1")
    public boolean checkPluginFormatValidation(File filePath) {
        boolean result = true;
        // Only the file name is passed to PluginDetailInfo.fetch; a null result marks the format
        // as invalid.
        PluginDetailInfo info = PluginDetailInfo.fetch(filePath.getName(), true);
        if (info == null) {
            result = false;
            Logger.i(TAG, "Plugin file format is not valid: " +
                    filePath.getName());
        }
        
        return result;
    }
    
    public void commitPendingPlugin(File filePath) {
        commitPendingPlugin(filePath, null);
    }
    
    @AvailableAfterVersion("0.9.0")
    public void commitPendingPlugin(final File filePath,
            final OnCommitPluginListener listener) {
        // Before init has finished this does nothing, and the listener is not called. A missing
        // file reports false directly. Otherwise the listener is adapted to PluginCenter's
        // callback, or null is passed when there is no listener.
        if (initState == INIT_STATE_FINISHED) {
            if (!filePath.exists()) {
                Logger.v(TAG, "Plugin file not exist, no need commit: " +
                        filePath.getName());
                if (listener != null) {
                    listener.onCommitResult(false);
                }
            }
            else {
                pluginCenter.commitPendingPlugin(filePath,
                        listener == null ? null
                                : new PluginCenter.CommitListener() {
                                    @Override
                                    public void onResult(boolean result) {
                                        listener.onCommitResult(result);
                                    }
                                });
            }
        }
    }
    
    @AvailableAfterVersion("0.9.1")
    public void config(ConfigType type, Object conf) {
        CustomizedConfig.getInstance().setConfig(type, conf);
    }
    
    public Context convertForPlugin(Context context) {
        Context result = null;
        // Returns null until init has finished. A context that is already a PluginContextWrapper
        // is returned as is, so wrappers are never nested.
        if (initState != INIT_STATE_FINISHED) {
            result = null;
        }
        else if (context instanceof PluginContextWrapper) {
            result = context;
        }
        else {
            result = new PluginContextWrapper(context);
        }
        
        return result;
    }
    
    public Object findService(String serviceName) {
        return findService(null, serviceName);
    }
    
    public Object findService(String serviceName, int index) {
        return findService(null, serviceName, index);
    }
    
    public Object findService(String packageName, String serviceName) {
        return findService(packageName, serviceName, 0);
    }
    
    /**
     * All synchronous overloads end here, with a missing package name becoming null and a missing
     * index becoming 0; for example, findService("x") calls findService(null, "x", 0). Before init
     * has finished the result is null, which the listener and isServiceAvailable variants report
     * as not found.
     */
    public Object findService(String packageName, String serviceName,
            int index) {
        if (initState != INIT_STATE_FINISHED) {
            return null;
        }
        
        return serviceCenter.findService(packageName, serviceName, index);
    }
    
    public void findService(String serviceName,
            OnServiceFindListener listener) {
        findService(null, serviceName, listener);
    }
    
    public void findService(String serviceName, OnServiceFindListener listener,
            int index) {
        findService(null, serviceName, listener, index);
    }
    
    public void findService(String packageName, String serviceName,
            OnServiceFindListener listener) {
        findService(packageName, serviceName, listener, 0);
    }
    
    public void findService(String packageName, String serviceName,
            OnServiceFindListener listener, int index) {
        Object service = findService(packageName, serviceName, index);
        // With a listener, exactly one of onFind or onNotFind fires; with a null listener the
        // lookup still runs but nothing is reported.
        if (service != null && listener != null) {
            listener.onFind(service);
        }
        else if (service == null && listener != null) {
            listener.onNotFind();
        }
    }
    
    public List<PluginInfo> getLoadedPluginInfo() {
        List<PluginInfo> result;
        // Null, not an empty list, signals that init has not finished; otherwise each activated
        // plugin's detail record is converted to a PluginInfo.
        if (initState != INIT_STATE_FINISHED) {
            result = null;
        }
        else {
            result = new ArrayList<PluginInfo>();
            for (PluginDetailInfo info : pluginCenter.getActivatedPluginInfo()) {
                result.add(info.toInfo());
            }
        }
        
        return result;
    }
    
    public InputStream getLoadedPluginStream(PluginInfo pluginInfo) {
        return initState == INIT_STATE_FINISHED
                ? pluginCenter.getInstalledPluginStream(pluginInfo)
                : null;
    }
    
    @AvailableAfterVersion("0.4.0")
    public String getVersion() {
        return "0.9.10";
    }
    
    public void init(Context context, final OnInitListener listener) {
        // The listener is queued before any check, so every path below reaches it through
        // notifyInitResult, including the already-finished and in-progress cases. A second call
        // made while plugins load just waits for the first run's result.
        initListeners.add(listener);
        
        Logger.d(TAG, "Init process go go go!");
        
        if (initState == INIT_STATE_PROCESSING) {
            Logger.d(TAG, "Another init process is running, notify result later");
            return;
        }
        
        if (initState == INIT_STATE_FINISHED) {
            Logger.d(TAG, "Init process already finished");
            notifyInitResult(true);
            return;
        }
        
        if (context == null) {
            Logger.e(TAG, "Cannot init framework, context is null");
            notifyInitResult(false);
            return;
        }
        
        if (!ThreadUtil.isMainThread()) {
            Logger.e(TAG, "Init process must run on main thread");
            notifyInitResult(false);
            return;
        }
        
        // startTime is captured only to log how long the whole init takes, including the
        // asynchronous plugin load.
        final long startTime = System.currentTimeMillis();
        ThreadUtil.prepareForRun();
        
        // create reflection tool
        if (!initHackTool()) {
            Logger.e(TAG, "Create reflection tool failed, init process terminated");
            notifyInitResult(false);
            return;
        }
        
        // extract application object
        if (!extractApplication(context)) {
            Logger.e(TAG, "Create reflection tool failed, init process terminated");
            notifyInitResult(false);
            return;
        }
        
        // Setup that needs the Application follows extraction: PersistenceUtil here, then the
        // interceptor, which is built from the application's class loader.
        PersistenceUtil.init(application);
        
        interceptor = generateInterceptor();
        // A null interceptor also makes injectInterceptor return false, so a missing
        // PathClassLoader aborts init at this point.
        if (!injectInterceptor(interceptor)) {
            Logger.e(TAG, "Install interceptor failed, init process terminated");
            notifyInitResult(false);
            return;
        }
        
        // init framework parts
        final PluginClassFinder classFinder = new PluginClassFinder();
        // The same finder instance goes to the interceptor, ProxyBase and ProxyManager, and later
        // observes the PluginCenter, so every exposed-class lookup goes through one object.
        interceptor.setClassFinder(classFinder);
        ProxyBase.classFinder = classFinder;
        ProxyManager.classFinder = classFinder;
        
        Context pluginContext = new PluginContextWrapper(application);
        serviceCenter = new ServiceCenter(pluginContext, classFinder);
        // serviceCenter is notified of each exposed class the interceptor serves from a plugin.
        interceptor.setObserver(serviceCenter);
        
        // Classes set through config(ConfigType.InterceptClass, ...) before init are applied here.
        // This runs while initState is still UNINITED, unlike the public interceptClass methods,
        // which require FINISHED. The cast is unchecked, so the configured value must be a List of
        // class names.
        List<String> interceptClasses = (List<String>) CustomizedConfig
                .getInstance().getConfig(ConfigType.InterceptClass);
        if (interceptClasses != null) {
            interceptClassesInner(interceptClasses);
        }
        
        // Set only after every synchronous step has succeeded, just before the asynchronous load
        // starts.
        initState = INIT_STATE_PROCESSING;
        
        // load plugins
        loadPlugin(classFinder, new PluginLoadListener() {
            
            @Override
            public void onLoadFinished() {
                Logger.d(TAG,
                        "Load plugin(s) finished, init process is success, last "
                                + (System.currentTimeMillis() - startTime) +
                                " ms");
                // The state becomes FINISHED before listeners are notified, so a listener can use
                // findService and the other guarded calls right away.
                initState = INIT_STATE_FINISHED;
                Logger.attachService();
                notifyInitResult(true);
            }
            
        });
    }
    
    @AvailableAfterVersion("0.7.1")
    public void interceptClass(String interceptClass) {
        // Ignored before init has finished; classes needed earlier must be supplied through config
        // instead.
        if (initState == INIT_STATE_FINISHED) {
            List<String> interceptedList = new ArrayList<String>();
            interceptedList.add(interceptClass);
            interceptClassesInner(interceptedList);
        }
    }
    
    @AvailableAfterVersion("0.7.0")
    public void interceptClasses(List<String> interceptClasses) {
        if (initState == INIT_STATE_FINISHED && interceptClasses != null) {
            interceptClassesInner(interceptClasses);
        }
    }
    
    @AvailableAfterVersion("0.9.8")
    public boolean isInitialized() {
        return initState == INIT_STATE_FINISHED;
    }
    
    public boolean isServiceAvailable(String serviceName) {
        return isServiceAvailable(serviceName, 0);
    }
    
    public boolean isServiceAvailable(String serviceName, int index) {
        // False before init has finished, because the lookup then returns null.
        return findService(serviceName, index) != null;
    }
    
    public boolean isServiceAvailable(String packageName, String serviceName) {
        return isServiceAvailable(packageName, serviceName, 0);
    }
    
    public boolean isServiceAvailable(String packageName, String serviceName,
            int index) {
        return findService(packageName, serviceName, index) != null;
    }
    
    @AvailableAfterVersion("0.9.6")
    public void startActivity(Context context, Intent intent) {
        if (context == null) {
            Logger.w(TAG,
                    "Activity can not be started, original context is null.");
            return;
        }
        
        if (intent == null) {
            Logger.w(TAG, "Activity can not be started, intent is null.");
            return;
        }
        
        // A null proxy intent means the original intent is started unchanged on the given context;
        // the same fallback applies in the two methods below.
        Intent newIntent = ProxyActivityBase.generateProxyIntent(context, intent);
        if (newIntent == null) {
            context.startActivity(intent);
        }
        else {
            context.startActivity(newIntent);
        }
    }
    
    @AvailableAfterVersion("0.9.6")
    public void startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        if (activity == null) {
            Logger.w(TAG,
                    "Activity can not be started for result, original activity is null.");
            return;
        }
        
        if (intent == null) {
            Logger.w(TAG, "Activity can not be started for result, intent is null.");
            return;
        }
        
        Intent newIntent = ProxyActivityBase.generateProxyIntent(activity,
                intent);
        if (newIntent == null) {
            activity.startActivityForResult(intent, requestCode);
        }
        else {
            activity.startActivityForResult(newIntent, requestCode);
        }
    }
    
    @AvailableAfterVersion("0.9.6")
    public void startService(Context context, Intent intent) {
        if (context == null) {
            Logger.w(TAG, "Service can not be started, original context is null.");
            return;
        }
        
        if (intent == null) {
            Logger.w(TAG, "Service can not be started, intent is null.");
            return;
        }
        
        Intent newIntent = ProxyServiceBase.generateProxyIntent(context,
                intent);
        if (newIntent == null) {
            context.startService(intent);
        }
        else {
            context.startService(newIntent);
        }
    }
    
    @AvailableAfterVersion("0.9.3")
    public void status() {
        Logger.d(TAG, "Framework status begin to output");
        
        Logger.d(TAG,
                "Version: " + getVersion() + ", init state: " + initState +
                        ", application: " + application);
        
        // Walks the parent chain from the framework's own loader up to the root, producing a line
        // such as "Classloader chain: P -> I -> B" that shows whether the interceptors are in
        // place.
        ClassLoader frameworkLoader = getClass().getClassLoader();
        String frameworkLoaderString =
                "Classloader chain: " + frameworkLoader;
        while (frameworkLoader.getParent() != null) {
            frameworkLoader = frameworkLoader.getParent();
            frameworkLoaderString =
                    frameworkLoaderString + " -> " + frameworkLoader;
        }
        Logger.d(TAG, frameworkLoaderString);
        
        if (customizedInterceptor != null) {
            customizedInterceptor.status();
        }
        
        if (pluginCenter != null) {
            pluginCenter.status();
        }
        
        if (serviceCenter != null) {
            serviceCenter.status();
        }
        
        Logger.d(TAG, "Framework status end output");
    }
    
    protected boolean substituteClassLoader(ClassLoader classLoader) {
        boolean result = true;
        try {
            // Reaches the LoadedApk through the application's mBase.mPackageInfo and replaces its
            // mClassLoader, so application must already have been set by init. Returns false when
            // either field cannot be read or written.
            Object loadedApk = ReflectionUtil.getFieldValue(application,
                    "mBase.mPackageInfo", true);
            ReflectionUtil.setFieldValue(loadedApk,
                    "mClassLoader", classLoader,
                    true);
        }
        catch (IllegalAccessException e) {
            result = false;
            Logger.e(TAG, "Substitute classloader failed, illegal access");
        }
        catch (NoSuchFieldException e) {
            result = false;
            Logger.e(TAG, "Substitute classloader failed, no such field");
        }
        
        return result;
    }
    
}
