/*
 * Groups three one-method listener interfaces, two for sign-in and one for payment; each receives
 * an int code, and one sign-in listener also receives a result Bundle.
 */
package com.sdk.commplatform;

import android.os.Bundle;

/**
 * Listeners of the sign-in and payment calls.
 */
public class MiscCallbackListener {

    public interface OnLoginProcessListener {
        void finishLoginProcess(int code);
    }

    public interface OnClientLoginProcessListener {
        void finishLoginProcess(int code, Bundle data);
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
