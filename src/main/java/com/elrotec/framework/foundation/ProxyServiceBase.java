/*
 * Runs a plugin service inside a real, declared Service, much as the proxy activity does, but
 * creates its ProxyBase lazily on the first onStartCommand. Until then, bind, rebind, unbind and
 * destroy log a warning and return, so a plugin service must be started before it can be bound
 * through this proxy. onDestroy forwards to the plugin, hands this proxy back to ProxyManager and
 * drops the ProxyBase, so a later start builds a fresh plugin object.
 */
package com.elrotec.framework.foundation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.proxy.ProxyManager;

public class ProxyServiceBase extends Service {

    private static final String TAG = "ProxyService";

    private ProxyBase base = null;

    /**
     * Null means no proxy class is mapped; unlike the activity proxy, no launch flags are added
     * here.
     */
    public static Intent generateProxyIntent(Context context, Intent targetIntent) {
        Class proxyClass = ProxyManager.getInstance().getProxyClass(targetIntent);
        if (proxyClass == null) {
            return null;
        }

        return ProxyBase.generateProxyIntent(context, targetIntent, proxyClass);
    }

    public String getActualServiceClassName() {
        return base == null ? null : base.getRemoteClassName();
    }

    @Override
    public AssetManager getAssets() {
        return MixedResources.getResource() == null ? super.getAssets() : MixedResources.getResource().getAssets();
    }

    @Override
    public Resources getResources() {
        return MixedResources.getResource() == null ? super.getResources() : MixedResources.getResource();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (base == null) {
            Logger.w(TAG, "Service must be started before bind: " + this);

            return null;
        }

        // Null when the plugin has no onBind, or when its call fails without the exception being
        // rethrown.
        return (IBinder) base.onLifeCycleMethod("onBind", new Class[]{Intent.class}, new Object[]{intent});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (base == null) {
            Logger.w(TAG, "Service not successfully start, destroy nothing: " + this);

            return;
        }

        base.onLifeCycleMethod("onDestroy", null, null);
        ProxyManager.getInstance().releaseProxyService(this);

        // Clearing base makes the next onStartCommand build a new plugin object from its Intent.
        base = null;
    }

    @Override
    public void onRebind(Intent intent) {
        if (base == null) {
            Logger.w(TAG, "Service must be started before rebind: " + this);

            return;
        }

        base.onLifeCycleMethod("onRebind", new Class[]{Intent.class}, new Object[]{intent});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only the first start, or the first after a failed one, builds the plugin; later starts
        // reuse it and ignore the class name in their Intent.
        if (base == null) {
            base = new ProxyBase();
            if (base.generateRemoteComponent(intent) == null) {
                Logger.w(TAG, "Generate remote component failed, remote component is null");
                // Resetting base to null lets a later start retry creation.
                base = null;
                return Service.START_NOT_STICKY;
            }

            if (!(base.remoteComponent instanceof BasePluginService)) {
                Logger.w(TAG, "Generate remote component failed, remote component is not kind of BasePluginService");
                base = null;
                return Service.START_NOT_STICKY;
            }

            BasePluginService remoteService = (BasePluginService) base.remoteComponent;
            remoteService.setProxy(this);
            remoteService.setBaseContext(this);
            remoteService.setExtras(base.extraBundle);
        }

        Logger.d(TAG, "Proxy service started, remote component: " + base.getRemoteClassName() + ", proxy: " + getClass());
        base.onLifeCycleMethod("onStartCommand", new Class[]{Intent.class, int.class, int.class}, new Object[]{intent, flags, startId});
        // START_NOT_STICKY is returned on every path, so the system does not recreate this service
        // after killing it; the results of super and of the plugin's onStartCommand are not used.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (base == null) {
            Logger.w(TAG, "Service must be started before unbind: " + this);

            return false;
        }

        // A null result, when the plugin's onUnbind fails without the exception being rethrown,
        // counts as false.
        return Boolean.TRUE.equals(base.onLifeCycleMethod("onUnbind", new Class[]{Intent.class}, new Object[]{intent}));
    }
}
