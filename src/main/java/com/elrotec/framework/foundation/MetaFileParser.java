package com.elrotec.framework.foundation;

/**
 * Reads one kind of meta XML file that a plugin ships; PluginSettler hands each extracted meta
 * file to every registered parser.
 */
interface MetaFileParser {
    String name();

    /**
     * Called for every extracted meta file, with the plugin that shipped it.
     */
    void parse(String metaFile, String pluginName);
}
