package com.elrotec.framework.hack;

import android.app.Application;
import android.app.Instrumentation;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;

/**
 * Swaps system objects of the running process through the handles of SysHacks, which must have
 * been resolved by SysHacks.defineAndVerify first.
 */
public class AndroidHack {

    private AndroidHack() {
    }

    /**
     * currentActivityThread is static, so the class object passed as receiver is ignored.
     */
    private static Object currentActivityThread() throws InvocationTargetException {
        return SysHacks.ActivityThread_currentActivityThread
                .invoke(SysHacks.ActivityThread.getmClass());
    }

    public static Instrumentation getInstrumentation()
            throws InvocationTargetException, IllegalAccessException {
        // Throws NullPointerException if defineAndVerify has not run, because the handles are
        // still null.
        return SysHacks.ActivityThread_mInstrumentation.get(currentActivityThread());
    }

    public static void injectInstrumentationHook(Instrumentation hook)
            throws InvocationTargetException, IllegalAccessException {
        // Replaces the instrumentation the whole process uses, so later activity launches go
        // through the hook.
        SysHacks.ActivityThread_mInstrumentation.set(currentActivityThread(), hook);
    }

    /**
     * The application reads its resources through its base context, so replacing them there
     * serves both.
     */
    public static void injectResources(Application application, Resources resources)
            throws IllegalAccessException {
        SysHacks.ContextImpl_mResources.set(application.getBaseContext(), resources);
    }
}
