package com.elrotec.framework.foundation;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrotec.framework.versionsafe.AvailableAfterVersion;

public class BasePluginActivity extends BasePluginComponent<ProxyActivityBase> {
    
    /**
     * Returns whatever the proxy activity's own dispatch returns for this event.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxyComponent.dispatchKeyEvent(event);
    }
    
    public View findViewById(int id) {
        return proxyComponent.findViewById(id);
    }
    
    public void finish() {
        proxyComponent.finish();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FragmentManager getFragmentManager() {
        return proxyComponent.getFragmentManager();
    }
    
    @AvailableAfterVersion("0.5.0")
    public Intent getIntent() {
        return proxyComponent.getIntent();
    }
    
    public Window getWindow() {
        return proxyComponent.getWindow();
    }
    
    public WindowManager getWindowManager() {
        return proxyComponent.getWindowManager();
    }
    
    @AvailableAfterVersion("0.7.0")
    public boolean isFinishing() {
        return proxyComponent.isFinishing();
    }
    
    /**
     * Default no-op; this and the other empty lifecycle hooks below do nothing unless a subclass
     * overrides them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        
    }
    
    protected void onDestroy() {
        
    }
    
    /**
     * Returning false reports the key press as not handled unless a subclass overrides this.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    protected void onPause() {
        
    }
    
    @AvailableAfterVersion("0.6.7")
    @TargetApi(Build.VERSION_CODES.M)
    protected void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        
    }
    
    protected void onRestart() {
        
    }
    
    protected void onResume() {
        
    }
    
    @AvailableAfterVersion("0.9.5")
    public void onSaveInstanceState(Bundle outState) {
        
    }
    
    protected void onStart() {
        
    }
    
    protected void onStop() {
        
    }
    
    @AvailableAfterVersion("0.6.7")
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode) {
        proxyComponent.requestPermissions(permissions, requestCode);
    }
    
    public boolean requestWindowFeature(int featureId) {
        return proxyComponent.requestWindowFeature(featureId);
    }
    
    /**
     * Final, so subclasses cannot change the routing: the action is handed to the proxy activity's
     * runOnUiThread.
     */
    public final void runOnUiThread(Runnable action) {
        proxyComponent.runOnUiThread(action);
    }
    
    public void setContentView(int layoutResID) {
        proxyComponent.setContentView(layoutResID);
    }
    
    public void setRequestedOrientation(int requestedOrientation) {
        proxyComponent.setRequestedOrientation(requestedOrientation);
    }
    
    @AvailableAfterVersion("0.6.7")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setResult(int resultCode) {
        proxyComponent.setResult(resultCode);
    }
    
    @AvailableAfterVersion("0.6.7")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setResult(int resultCode, Intent data) {
        proxyComponent.setResult(resultCode, data);
    }
    
    @Override
    @AvailableAfterVersion("0.7.0")
    public void setTheme(int resid) {
        proxyComponent.setTheme(resid);
    }
    
    @Override
    public void startActivity(Intent intent) {
        // When generateProxyIntent yields null, the caller's intent is started unchanged;
        // otherwise the rewritten intent is started. In both cases the start goes through the host
        // activity.
        Intent newIntent = ProxyActivityBase.generateProxyIntent(
                proxyComponent, intent);
        if (newIntent == null) {
            proxyComponent.startActivity(intent);
        }
        else {
            proxyComponent.startActivity(newIntent);
        }
    }
    
    @AvailableAfterVersion("0.5.0")
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same null fallback as startActivity; requestCode is passed through unchanged.
        Intent newIntent = ProxyActivityBase.generateProxyIntent(
                proxyComponent, intent);
        if (newIntent == null) {
            proxyComponent.startActivityForResult(intent, requestCode);
        }
        else {
            proxyComponent.startActivityForResult(newIntent, requestCode);
        }
    }
    
    @AvailableAfterVersion("0.5.0")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        // Same null fallback, with options forwarded untouched alongside requestCode.
        Intent newIntent = ProxyActivityBase.generateProxyIntent(
                proxyComponent, intent);
        if (newIntent == null) {
            proxyComponent.startActivityForResult(intent, requestCode, options);
        }
        else {
            proxyComponent.startActivityForResult(newIntent, requestCode,
                    options);
        }
    }
    
    @Override
    public ComponentName startService(Intent service) {
        // Unlike the activity launches, the proxy intent is built from this component's base
        // context, the one given through setBaseContext, not from the proxy. The start itself
        // still goes through the proxy, and a null result falls back to the original intent.
        Intent newIntent = ProxyServiceBase.generateProxyIntent(getBaseContext(),
                service);
        if (newIntent == null) {
            return proxyComponent.startService(service);
        }
        else {
            return proxyComponent.startService(newIntent);
        }
    }
    
}
