/*
 * Hosts a plugin activity inside a real, declared Activity. generateProxyIntent turns an Intent
 * aimed at a plugin class into one aimed at the proxy class that ProxyManager picks, and onCreate
 * later reads that Intent back through a ProxyBase to build the plugin object. Once onCreate has
 * wired the plugin to this activity, each lifecycle callback runs the platform's own handling
 * first and then forwards the same call by name to the plugin through ProxyBase. Resources and
 * assets come from MixedResources whenever it has one.
 */
package com.elrotec.framework.foundation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;
import com.elrotec.framework.versionsafe.AvailableAfterVersion;

/**
 * 代理 Activity 基类，所有代理 Activity 应继承该基类，避免自行实现带来的问题
 */
public class ProxyActivityBase extends Activity {

    private static final String TAG = "ProxyActivityBase";

    /**
     * One ProxyBase serves each proxy activity and holds the plugin instance and its method cache
     * for the activity's whole life.
     */
    private ProxyBase base = new ProxyBase();

    /**
     * 产生代理 Activity 所需的 Intent 实例
     *
     * @param context    调用 startActivity（或其它类似方法）的 Context
     * @param targetIntent 要启动的目标 Activity 对应的 Intent
     * @return 输入 targetIntent 对应的代理 Activity 的 Intent
     */
    public static Intent generateProxyIntent(Context context, Intent targetIntent) {
        // Null means no proxy class is mapped for the target, so the caller gets null instead of
        // an Intent.
        Class proxyClass = ProxyManager.getInstance().getProxyClass(targetIntent);
        if (proxyClass == null) {
            return null;
        }

        Intent proxyIntent = ProxyBase.generateProxyIntent(context, targetIntent, proxyClass);
        // On Android, starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            // Calling context is not an Activity, replace the launch flags
            proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return proxyIntent;
    }

    @Override
    public AssetManager getAssets() {
        // MixedResources.getResource() is read again on every call, so a value set after this
        // activity was created takes effect on the next lookup.
        return MixedResources.getResource() == null ? super.getAssets() : MixedResources.getResource().getAssets();
    }

    @Override
    public Resources getResources() {
        return MixedResources.getResource() == null ? super.getResources() : MixedResources.getResource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        base.onLifeCycleMethod("onActivityResult", new Class[]{int.class, int.class, Intent.class}, new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        base.onLifeCycleMethod("onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // False means the activity is being restored while the framework is not initialized and
        // the restart option is on. The launch activity has already been started and this one
        // finished, so no plugin is created and later forwarded callbacks only log.
        boolean consistence = ProxyBase.checkActivityConsistence(this, savedInstanceState);
        if (consistence) {
            Object remoteComponent = base.generateRemoteComponent(getIntent());
            if (remoteComponent == null) {
                Logger.w(TAG, "Cannot create plugin activity, remote component is null");
                return;
            }
            Logger.d(TAG, "Proxy activity created, remote component: " + base.getRemoteClassName() + ", proxy: " + getClass());

            // If the class resolves but is not a BasePluginActivity, the object stays in
            // base.remoteComponent, so later callbacks are still forwarded to it by name.
            if (!(base.remoteComponent instanceof BasePluginActivity)) {
                Logger.w(TAG, "Cannot create activity, remote component is not kind of BasePluginActivity");
                return;
            }
            BasePluginActivity remoteActivity = (BasePluginActivity) base.remoteComponent;
            // Proxy, base context and extras are set before onCreate is forwarded, so the plugin's
            // onCreate can already use them.
            remoteActivity.setProxy(this);
            remoteActivity.setBaseContext(this);
            remoteActivity.setExtras(base.extraBundle);

            base.onLifeCycleMethod("onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        base.onLifeCycleMethod("onDestroy", null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity's own onKeyDown is not called, so only the plugin handles the key. A missing
        // method, a failed call or a null result gives false (not consumed).
        Object resultObj = base.onLifeCycleMethod("onKeyDown", new Class[]{int.class, KeyEvent.class}, new Object[]{keyCode, event});
        return (null != resultObj) && (boolean) resultObj;
    }

    @Override
    protected void onPause() {
        super.onPause();
        base.onLifeCycleMethod("onPause", null, null);
    }

    /**
     * The platform delivers this callback only from Android M on, where runtime permissions exist.
     */
    @AvailableAfterVersion("0.6.7")
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        base.onLifeCycleMethod("onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, new Object[]{requestCode, permissions, grantResults});
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        base.onLifeCycleMethod("onRestart", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        base.onLifeCycleMethod("onResume", null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        base.onLifeCycleMethod("onSaveInstanceState", new Class[]{Bundle.class}, new Object[]{outState});
    }

    @Override
    protected void onStart() {
        super.onStart();
        base.onLifeCycleMethod("onStart", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        base.onLifeCycleMethod("onStop", null, null);
    }
}
