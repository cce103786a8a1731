/*
 * Gives plugin code the injected MixedResources and its assets when they exist, otherwise the base
 * context's own. Activity and service starts are first offered to ProxyActivityBase and
 * ProxyServiceBase for rewriting into proxy intents, and the caller's intent is used when they
 * return null.
 */
package com.elrotec.framework.foundation;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

class PluginContextWrapper extends ContextWrapper {

    PluginContextWrapper(Context base) {
        super(base);
    }

    @Override
    public AssetManager getAssets() {
        // Checked on every call, so a wrapper created before inject switches to the mixed
        // resources once they exist.
        if (MixedResources.getResource() == null) {
            return super.getAssets();
        } else {
            return MixedResources.getResource().getAssets();
        }
    }

    @Override
    public Resources getResources() {
        if (MixedResources.getResource() == null) {
            return super.getResources();
        } else {
            return MixedResources.getResource();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The proxy intent is built against the base context, not this wrapper.
        Intent newIntent = ProxyActivityBase.generateProxyIntent(getBaseContext(),
                intent);
        if (newIntent == null) {
            super.startActivity(intent);
        } else {
            super.startActivity(newIntent);
        }
    }

    @Override
    public ComponentName startService(Intent intent) {
        Intent newIntent = ProxyServiceBase.generateProxyIntent(getBaseContext(),
                intent);
        if (newIntent == null) {
            return super.startService(intent);
        } else {
            return super.startService(newIntent);
        }
    }
}
