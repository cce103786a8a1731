/*
 * Wraps a context so that assets and resources come from MixedResources' shared Resources, while
 * all other calls go to the wrapped context.
 */
package com.elrotec.framework.hack;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.elrotec.framework.foundation.MixedResources;

public class ContextImplHook extends ContextWrapper {

    public ContextImplHook(Context context) {
        super(context);
    }

    @Override
    public AssetManager getAssets() {
        // Takes the assets from the same shared Resources as getResources, so the two always
        // agree.
        return MixedResources.getResource().getAssets();
    }

    @Override
    public Resources getResources() {
        return MixedResources.getResource();
    }

}
