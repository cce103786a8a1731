/*
 * Keeps static reflective handles on ActivityThread and ContextImpl, which AndroidHack reads after
 * defineAndVerify has filled them. defineAndVerify passes one shared list through every define
 * call instead of stopping at the first failure. A class that fails gives a null owner, and each
 * handle defined on that owner then adds its own entry. The nested wrappers keep the Method or
 * Field already made accessible, so later calls repeat no lookup.
 */
package com.elrotec.framework.hack;

import android.app.Instrumentation;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflective handles on the hidden system classes the framework works through. They stay null
 * until defineAndVerify resolves them.
 */
public class SysHacks {

    /**
     * AndroidHack passes this class as the receiver when it calls the static
     * currentActivityThread.
     */
    public static HackedClass ActivityThread;

    public static HackedMethod ActivityThread_currentActivityThread;

    public static HackedMethod ActivityThread_currentApplication;

    /**
     * Typed with Instrumentation, so get returns one without a cast at the call site.
     */
    public static HackedField<Instrumentation> ActivityThread_mInstrumentation;

    public static HackedField<Resources> ContextImpl_mResources;

    private SysHacks() {
    }

    /**
     * Resolves every handle; those that cannot be resolved are named together in the exception,
     * and the ones that could be resolved stay usable.
     */
    public static void defineAndVerify() throws AssertionArrayException {
        // Every define call below appends to this list, so one exception can name every failure.
        List<String> failures = new ArrayList<String>();

        ActivityThread = HackedClass.define("android.app.ActivityThread", failures);
        // Kept local because only the mResources handle needs it.
        HackedClass contextImpl = HackedClass.define("android.app.ContextImpl", failures);

        // If ActivityThread did not resolve, each handle on it also fails. The list then holds
        // "android.app.ActivityThread", "method currentActivityThread", "method
        // currentApplication" and "field mInstrumentation", four entries in all.
        ActivityThread_currentActivityThread = HackedMethod.define(ActivityThread,
                "currentActivityThread", failures);
        ActivityThread_currentApplication = HackedMethod.define(ActivityThread,
                "currentApplication", failures);
        ActivityThread_mInstrumentation = HackedField.define(ActivityThread,
                "mInstrumentation", Instrumentation.class, failures);
        ContextImpl_mResources = HackedField.define(contextImpl, "mResources",
                Resources.class, failures);

        if (!failures.isEmpty()) {
            throw new AssertionArrayException(failures);
        }
    }

    public static class HackedClass {

        private final Class<?> mClass;

        private HackedClass(Class<?> clazz) {
            mClass = clazz;
        }

        /**
         * A null return is what the method and field define calls treat as an unresolved owner.
         */
        static HackedClass define(String name, List<String> failures) {
            try {
                return new HackedClass(Class.forName(name));
            } catch (ClassNotFoundException e) {
                failures.add(name);
                return null;
            }
        }

        public Class<?> getmClass() {
            return mClass;
        }
    }

    public static class HackedMethod {

        private final Method method;

        private HackedMethod(Method method) {
            this.method = method;
        }

        /**
         * getDeclaredMethod with only a name finds a zero-argument method declared on the class
         * itself, not an inherited one.
         */
        static HackedMethod define(HackedClass owner, String name, List<String> failures) {
            if (owner != null) {
                try {
                    Method method = owner.getmClass().getDeclaredMethod(name);
                    method.setAccessible(true);
                    return new HackedMethod(method);
                } catch (NoSuchMethodException e) {
                    // reported below
                }
            }
            // Reached both when the owner is null and when the method is not found.
            failures.add("method " + name);
            return null;
        }

        /**
         * The receiver is ignored for a static method. A failure to call it is reported as an
         * InvocationTargetException as well.
         */
        public Object invoke(Object receiver, Object... args) throws InvocationTargetException {
            try {
                // An InvocationTargetException thrown by the target passes through unchanged, and
                // an access failure is wrapped into one. A handle that never resolved is null, so
                // calling through it throws NullPointerException.
                return method.invoke(receiver, args);
            } catch (IllegalAccessException e) {
                throw new InvocationTargetException(e);
            }
        }
    }

    public static class HackedField<T> {

        private final Field field;

        private final Class<T> type;

        private HackedField(Field field, Class<T> type) {
            this.field = field;
            this.type = type;
        }

        /**
         * The field's declared type must be the given type or a subtype. A field declared as
         * Object fails for Resources, because Resources is not assignable from Object.
         */
        static <T> HackedField<T> define(HackedClass owner, String name, Class<T> type,
                List<String> failures) {
            if (owner != null) {
                try {
                    Field field = owner.getmClass().getDeclaredField(name);
                    if (type.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        return new HackedField<T>(field, type);
                    }
                } catch (NoSuchFieldException e) {
                    // reported below
                }
            }
            // Also reached when the field exists but its type does not match.
            failures.add("field " + name);
            return null;
        }

        public T get(Object receiver) throws IllegalAccessException {
            // cast throws ClassCastException for a value of another type and lets null through.
            return type.cast(field.get(receiver));
        }

        public void set(Object receiver, T value) throws IllegalAccessException {
            field.set(receiver, value);
        }
    }
}
