package com.elrotec.framework.config;

/**
 * Keys of the settings that CustomizedConfig holds; each one has a rule registered there.
 */
public enum ConfigType {
    /**
     * PluginInfo values; a matching plugin is not settled when it loads.
     */
    FastLoadPlugin,
    /**
     * Class names served from the plugins by the customized interceptor.
     */
    InterceptClass,
    /**
     * Boolean; when TRUE each listed built-in plugin file is opened before it is accepted.
     */
    CheckBuildInPluginExistence,
    /**
     * Boolean; when TRUE a restored proxy activity restarts the app if the framework is not ready.
     */
    RestartWhenActivityReinitialized,
    /**
     * String; the package whose R$raw class lists the raw plugins.
     */
    PackageNameForRawPlugin
}
