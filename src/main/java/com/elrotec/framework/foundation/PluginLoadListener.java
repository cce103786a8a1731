package com.elrotec.framework.foundation;

/**
 * Told once by PluginCenter.load, on the UI thread, after the plugins have been installed, settled
 * and handed to the observers.
 */
interface PluginLoadListener {
    /**
     * Runs on the UI thread, so it must not block.
     */
    void onLoadFinished();
}
