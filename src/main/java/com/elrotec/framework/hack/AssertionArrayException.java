package com.elrotec.framework.hack;

import java.util.List;

/**
 * Thrown by SysHacks.defineAndVerify when one or more reflective handles cannot be resolved; the
 * message names each of them.
 */
public class AssertionArrayException extends Exception {

    public AssertionArrayException(List<String> failures) {
        // The list's toString names every failure, e.g. "[method currentApplication, field
        // mResources]".
        super("Hack assertion failed: " + failures);
    }
}
