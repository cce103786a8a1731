package com.elrotec.framework.hack;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.framework.foundation.MixedResources;
import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Instrumentation put in after the resources merge. Before an activity is created it wraps the
 * activity's base context in a ContextImplHook, so the activity reads the merged resources; the
 * rest of the work is left to the original instrumentation.
 */
public class InstrumentationHook extends Instrumentation {

    private static final String TAG = "InstrumentationHook";

    private final Instrumentation base;

    private final Context context;

    private final Application application;

    /**
     * Takes over the state of the original instrumentation (its thread, contexts and monitors), so
     * the calls it does not override work as they did.
     */
    public InstrumentationHook(Instrumentation base, Context context, Application application) {
        this.base = base;
        this.context = context;
        this.application = application;
        try {
            // Only Instrumentation's own declared fields are copied. Static ones belong to the
            // class, not the instance, so they are skipped.
            for (Field field : Instrumentation.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(base));
                }
            }
        } catch (IllegalAccessException e) {
            // A failed copy is only logged. The overridden methods still reach base.
            Logger.e(TAG, "Copy instrumentation state failed:", e);
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Wraps only while merged resources exist, and only once. A base context that is already a
        // ContextImplHook is left alone, so repeated calls do not stack wrappers.
        if (MixedResources.getResource() != null
                && !(activity.getBaseContext() instanceof ContextImplHook)) {
            try {
                // mBase is declared on a superclass, which ReflectionUtil searches. The swap must
                // come before base's call so that onCreate already sees the merged resources.
                ReflectionUtil.setFieldValue(activity, "mBase",
                        new ContextImplHook(activity.getBaseContext()), true);
            } catch (Exception e) {
                Logger.e(TAG, "Hook activity context failed:", e);
            }
        }
        // Always passed on, even when wrapping failed, so the activity is still created.
        base.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Context getTargetContext() {
        return application;
    }
}
