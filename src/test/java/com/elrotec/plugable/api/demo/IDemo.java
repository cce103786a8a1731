package com.elrotec.plugable.api.demo;

import com.elrotec.framework.foundation.ExposedService;

/**
 * An exposed plugin interface for the tests: two named services at version 1.
 */
@ExposedService(name = {"demo", "demoWithContext"},
        impl = {"com.elrotec.framework.foundation.ServiceCenterTest$Plain",
                "com.elrotec.framework.foundation.ServiceCenterTest$WithContext"},
        version = 1)
public interface IDemo {
}
