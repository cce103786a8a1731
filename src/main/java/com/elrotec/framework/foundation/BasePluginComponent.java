/*
 * Common base for plugin components: a ContextWrapper created with no base context, later given
 * one, plus slots for the host proxy and an extras Bundle that are set from outside.
 */
package com.elrotec.framework.foundation;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

public class BasePluginComponent<T> extends ContextWrapper {
    
    private Bundle extraBundle;
    
    protected T proxyComponent;
    
    protected BasePluginComponent() {
        super(null);
    }
    
    protected Bundle getExtras() {
        return extraBundle;
    }
    
    /**
     * ContextWrapper.attachBaseContext throws if a base is already set, so this succeeds once per
     * instance.
     */
    public void setBaseContext(Context base) {
        attachBaseContext(base);
    }
    
    public void setExtras(Bundle extras) {
        extraBundle = extras;
    }
    
    public void setProxy(T proxy) {
        proxyComponent = proxy;
    }
    
}
