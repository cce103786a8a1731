package com.sdk.commplatform;

/**
 * Told the result code of Commplatform.init.
 */
public interface OnInitCompleteListener {
    /**
     * Called with a code only; no data comes back with it.
     */
    void finishInitProcess(int code);
}
