package com.sdk.commplatform;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fills the plain values of SDK and plugin model objects and compares them by name, so each test
 * of a conversion checks every field that it carries.
 */
public final class Models {

    private Models() {
    }

    /**
     * Only these five types are filled and compared. Any other type, such as float, Integer,
     * Bundle or an array, is skipped, so a test sets and checks it by hand.
     */
    private static boolean plain(Class<?> type) {
        return type == String.class || type == int.class || type == long.class
                || type == double.class || type == boolean.class;
    }

    /**
     * A given n gives "v3", 3, 1003L or 3.5 for n = 3. A boolean is always true, so only a copy
     * that loses a true is caught.
     */
    private static Object value(Class<?> type, int n) {
        if (type == String.class) {
            return "v" + n;
        } else if (type == int.class) {
            return n;
        } else if (type == long.class) {
            return 1000L + n;
        } else if (type == double.class) {
            return n + 0.5;
        }
        return true;
    }

    /**
     * Gives each plain public field and each setter of a plain value its own value.
     */
    public static <T> T filled(T object) throws Exception {
        // One counter runs through both fields and setters, so no two members get the same value
        // and a copy that swaps two of them fails.
        int n = 1;
        for (Field field : object.getClass().getFields()) {
            // Static fields are skipped so that constants shared by every instance are left alone.
            if (plain(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                field.set(object, value(field.getType(), n++));
            }
        }
        // Deprecated setters are left at their defaults.
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1
                    && plain(method.getParameterTypes()[0]) && !method.isAnnotationPresent(Deprecated.class)) {
                method.invoke(object, value(method.getParameterTypes()[0], n++));
            }
        }
        return object;
    }

    /**
     * Every plain public field and getter of from has the same value in to.
     */
    public static void assertCopied(Object from, Object to) throws Exception {
        // The target needs a public field of each name, or getField throws NoSuchFieldException.
        // Extra fields in to go unchecked.
        for (Field field : from.getClass().getFields()) {
            if (plain(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                assertEquals(field.getName(), field.get(from), to.getClass().getField(field.getName()).get(to));
            }
        }
        // getClass() returns a Class, which is not plain, so it is never compared. Boolean getters
        // named "is..." are not compared either.
        for (Method method : from.getClass().getMethods()) {
            if (method.getName().startsWith("get") && method.getParameterCount() == 0
                    && plain(method.getReturnType())) {
                assertEquals(method.getName(), method.invoke(from),
                        to.getClass().getMethod(method.getName()).invoke(to));
            }
        }
    }
}
