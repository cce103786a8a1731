package com.elrotec.plugable.api.game.callback;

/**
 * Receives the result of an asynchronous call to the game plugin: a code and a value.
 */
public interface GamePluginCallback<T> {
    /**
     * Every asynchronous plugin call answers through this, with a code and a value of type T.
     */
    void onResult(int code, T value);
}
