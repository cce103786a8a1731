package com.elrotec.framework.versionsafe;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the framework version from which a type or method is available; callers check it with
 * VersionSafeTool.checkAvailability.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AvailableAfterVersion {
    // CLASS retention keeps this in the class files but not at run time, so reflection cannot read
    // it.
    String value();
}
