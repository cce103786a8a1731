package com.elrotec.framework.foundation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an exposed plugin interface: name[i] is a service name served by the class impl[i], at
 * the given version. Without names, impl[0] serves the interface's default name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExposedService {
    /**
     * Matched by index with impl, so impl needs an entry for every name given. RUNTIME retention
     * keeps it readable by reflection.
     */
    String[] name() default {};

    String[] impl() default {};

    int version() default 0;
}
