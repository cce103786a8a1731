package com.elrotec.framework.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads and writes fields and finds methods by name, searching the superclasses as well, since
 * fields such as ClassLoader.parent are declared above the runtime class.
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    private static Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        // Walks up to Object. The first class that declares the name wins, so a subclass field
        // hides one of the same name above it.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // parameterTypes must match exactly. An overload taking wider types is not found.
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Follows a dotted path of field names, e.g. "mBase.mPackageInfo" reads target.mBase and then
     * its mPackageInfo. With forceAccess, private fields are made accessible first.
     */
    public static Object getFieldValue(Object target, String path, boolean forceAccess)
            throws IllegalAccessException, NoSuchFieldException {
        Object value = target;
        for (String name : path.split("\\.")) {
            // A null link partway along the path is reported as a missing field, not as a
            // NullPointerException.
            if (value == null) {
                throw new NoSuchFieldException(name + " of null in " + path);
            }
            Field field = getDeclaredField(value.getClass(), name);
            if (forceAccess) {
                field.setAccessible(true);
            }
            // Without forceAccess, a private field throws IllegalAccessException here.
            value = field.get(value);
        }
        return value;
    }

    public static void setFieldValue(Object target, String name, Object value, boolean forceAccess)
            throws IllegalAccessException, NoSuchFieldException {
        // Takes a single field name, not a dotted path as getFieldValue does.
        Field field = getDeclaredField(target.getClass(), name);
        if (forceAccess) {
            field.setAccessible(true);
        }
        field.set(target, value);
    }
}
