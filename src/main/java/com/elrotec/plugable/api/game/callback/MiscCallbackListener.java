package com.elrotec.plugable.api.game.callback;

/**
 * Listeners of the game plugin that are not GamePluginCallbacks.
 */
public class MiscCallbackListener {

    public interface OnPayProcessListener {
        /**
         * Gets only a result code, with no value, unlike GamePluginCallback.
         */
        void finishPayProcess(int code);
    }
}
