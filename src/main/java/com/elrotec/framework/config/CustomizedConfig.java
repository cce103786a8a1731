/*
 * Keeps one shared registry that maps each ConfigType to a ConfigItem, whose rule checks and
 * shapes the values stored for it. The constructor registers rules for five types. getConfig and
 * setConfig look up the item, and for an unregistered type they log a warning and return null or
 * do nothing. A set runs checkValidation, then adaptForSet: scalar rules replace the stored value,
 * while list rules append each accepted value to one growing list.
 */
package com.elrotec.framework.config;

import com.elrotec.framework.foundation.PluginInfo;
import com.elrotec.framework.plugable.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomizedConfig {

    /**
     * Built eagerly, so registerConfigItemRules runs once when the class is initialized.
     */
    private static final CustomizedConfig instance = new CustomizedConfig();

    /**
     * A stored value starts as null in each item until the first accepted set.
     */
    private final Map<ConfigType, ConfigItem> configHolder = new HashMap<>();

    private static final String TAG = "CustomizedConfig";

    public static CustomizedConfig getInstance() {
        return instance;
    }

    private CustomizedConfig() {
        registerConfigItemRules();
    }

    private void registerConfigItemRules() {
        /**
         * All customized configured used by itself.
         *
         * You should register a specify config rule if you define a enum of ConfigType.
         */
        registerRule(ConfigType.FastLoadPlugin, new PluginInfoListConfigItemRule());
        registerRule(ConfigType.InterceptClass, new StringListConfigItemRule());
        registerRule(ConfigType.CheckBuildInPluginExistence, new BooleanConfigItemRule());
        registerRule(ConfigType.RestartWhenActivityReinitialized, new BooleanConfigItemRule());
        registerRule(ConfigType.PackageNameForRawPlugin, new StringConfigItemRule());
    }

    private void registerRule(final ConfigType configType, ConfigItemRule configItemRule) {
        // put replaces any earlier item for the same type, and that item's stored value is lost
        // with it.
        configHolder.put(configType, new ConfigItem(configType, configItemRule));
    }

    /**
     * Returns null both for an unregistered type and for a registered type that was never set. For
     * list types it returns the stored list object itself, so changes to it show in later gets.
     */
    public Object getConfig(ConfigType configType) {
        ConfigItem configItem = configHolder.get(configType);
        if (null == configItem) {
            Logger.w(TAG, "Config rule not registered, config type: " + configType);
            return null;
        }
        return configItem.get();
    }

    public void setConfig(ConfigType configType, Object value) {
        // Null is rejected before the lookup, so a value can never be cleared back to null through
        // this method.
        if (null == value) {
            Logger.w(TAG, "Config value is null, config type: " + configType);
            return;
        }

        ConfigItem configItem = configHolder.get(configType);
        if (null == configItem) {
            Logger.w(TAG, "Config rule not registered, config type: " + configType);
            return;
        }

        configItem.set(value);
    }

    // The rule of a config.
    private abstract class ConfigItemRule {
        protected Object adaptForGet(Object value) {
            return value;
        }

        /**
         * The default ignores currentValue, so a new value replaces the old one.
         */
        protected Object adaptForSet(Object newValue, Object currentValue) {
            return newValue;
        }

        /**
         * Runs before adaptForSet; false makes the item keep its old value and only log a warning.
         */
        protected abstract boolean checkValidation(Object value);
    }

    private class ConfigItem {
        private ConfigType type;
        private ConfigItemRule rule;
        private Object value;

        ConfigItem(ConfigType configType, ConfigItemRule configItemRule) {
            type = configType;
            rule = configItemRule;
        }

        Object get() {
            return rule.adaptForGet(value);
        }

        Object getValue() {
            return value;
        }

        void set(Object newValue) {
            if (!rule.checkValidation(newValue)) {
                // newValue is non-null here because setConfig already turned away null, so
                // getClass cannot throw.
                Logger.w(TAG, "Config value's type is not valid: " + newValue.getClass().getName() + ", config type: " + type);
                return;
            }

            value = rule.adaptForSet(newValue, value);
            // Logs the value passed in, not the stored result, which for list types is the whole
            // list.
            Logger.v(TAG, "Set config: " + type + " success, value: " + newValue);
        }
    }

    //configItemRule定义
    private class StringConfigItemRule extends ConfigItemRule {
        protected boolean checkValidation(Object value) {
            return value instanceof String;
        }
    }

    private class BooleanConfigItemRule extends ConfigItemRule {
        protected boolean checkValidation(Object value) {
            return value instanceof Boolean;
        }
    }

    private class StringListConfigItemRule extends ListConfigItemRuleBase<String> {
        /**
         * Checks a single element, not a list. setConfig(InterceptClass, "a") then
         * setConfig(InterceptClass, "b") stores ["a", "b"]. Passing a List fails this check and is
         * ignored.
         */
        protected boolean checkValidation(Object value) {
            return value instanceof String;
        }
    }

    private class PluginInfoListConfigItemRule extends ListConfigItemRuleBase<PluginInfo> {
        protected boolean checkValidation(Object value) {
            return value instanceof PluginInfo;
        }
    }

    private abstract class ListConfigItemRuleBase<T> extends ConfigItemRule {
        protected Object adaptForSet(Object newValue, Object currentValue) {
            // currentValue is null on the first set, which is when the list gets created.
            @SuppressWarnings("unchecked") List<T> list = (List<T>) currentValue;
            if (null == list) {
                list = new ArrayList<>();
            }

            // The unchecked cast holds because checkValidation has already confirmed the element
            // type.
            list.add((T) newValue);
            return list;
        }
    }
}
