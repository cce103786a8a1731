/*
 * Plugin-side service base whose callbacks return neutral defaults (no binder, START_NOT_STICKY,
 * no rebind request) for subclasses to override, while stopSelf is forwarded to the host
 * ProxyServiceBase.
 */
package com.elrotec.framework.foundation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BasePluginService extends BasePluginComponent<ProxyServiceBase> {
    
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public void onDestroy() {
        
    }
    
    public void onRebind(Intent intent) {
        
    }
    
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }
    
    public boolean onUnbind(Intent intent) {
        return false;
    }
    
    public final void stopSelf() {
        proxyComponent.stopSelf();
    }
    
}
