/*
 * Keeps a registry from service names to service records and hands out service objects on request.
 * Records come from two sources: classes carrying ExposedService, processed when reported through
 * onExposedClassFound or on a miss in findService, and service mapping entries delivered through
 * onParsed. A record replaces one under the same name only with a strictly higher version, and an
 * interface's default name (its name with the com.elrotec.plugable.api prefix removed) may point
 * at the same record as an explicit name. findService checks that the record's interface and
 * version fit the request, then creates the implementation on first use by trying a (Context,
 * PluginInfo) constructor, then (Context), then no arguments.
 */
package com.elrotec.framework.foundation;

import android.content.Context;

import com.elrotec.framework.plugable.Logger;
import com.elrotec.framework.utils.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务中心：登记暴露的服务信息，并在查找时按需创建服务实现实例
 */
class ServiceCenter implements Interceptor.InterceptObserver, ServiceMappingFileParser.OnServiceMappingParseListener {

    private static final String TAG = "ServiceCenter";

    /**
     * One record may be stored under both an explicit and a default name, so lookups through
     * either name share its instance.
     */
    private static class ServiceInfo {
        String name;
        String api;
        String impl;
        int version;
        String pluginName; // 所属插件的插件名
        /**
         * Created lazily by findService and kept for later calls; stays null while every
         * constructor attempt fails.
         */
        Object instance;

        String description() {
            return "{name: " + name + ", api: " + api + ", impl: " + impl + ", version: " + version + ", pluginName: " + pluginName + "}";
        }

        private static ServiceInfo newInstance(String name, String api, String impl, int version, String pluginName) {
            ServiceInfo instance = new ServiceInfo();
            instance.name = name;
            instance.api = api;
            instance.impl = impl;
            instance.version = version;
            instance.pluginName = pluginName;

            return instance;
        }
    }

    private Context context;

    private PluginClassFinder classFinder; // 动态类加载器

    /**
     * Maps service name to record; findService and onExposedClassFound change it only while
     * holding lock.
     */
    private final HashMap<String, ServiceInfo> service2ServiceInfo = new HashMap<String, ServiceInfo>();

    private final Object lock = new Object();

    ServiceCenter(Context context, PluginClassFinder classFinder) {
        this.context = context;
        this.classFinder = classFinder;
    }

    /**
     * The interface is resolved with the record's plugin name before the implementation is loaded;
     * records built from annotations carry a null plugin name.
     */
    private boolean generateServiceInstance(ServiceInfo info) {
        if (classFinder == null) {
            return false;
        }

        // check the existence of the interface in the container
        Class interfaceClass = classFinder.findExposedClass(info.api, info.pluginName);
        if (interfaceClass == null) {
            Logger.v(TAG, "Generate service instance failed, not found exposed class: " + info.api + ", plugin: " + info.pluginName);
            return false;
        }

        PluginClassFinder.FindResultBundle bundle = classFinder.findClassBundle(info.impl, info.pluginName);
        if (null == bundle) {
            Logger.v(TAG, "Generate service instance failed, not found impl class: " + info.impl + ", plugin: " + info.pluginName);
            return false;
        }
        Class implClass = bundle.clazz;
        PluginDetailInfo detailInfo = bundle.extra;

        // Short-circuit order tries the richest constructor first: if a class has both (Context,
        // PluginInfo) and (Context), only the first is used, and the no-argument form is the last
        // resort.
        return tryConstructorV3(info, implClass, detailInfo) || tryConstructorV2(info, implClass) || tryConstructorV1(info, implClass);
    }

    private String getDefaultServiceName(String api) {
        // Strips the package prefix and keeps the leading dot, e.g. com.elrotec.plugable.api.Foo
        // gives ".Foo". It has the same form as the name made by getStrictShortName, so
        // registration and lookup agree.
        return api.replace("com.elrotec.plugable.api", "");
    }

    private String getInterfaceFullName(String interfaceName) {
        // "Foo" and ".Foo" both give com.elrotec.plugable.api.Foo.
        return "com.elrotec.plugable.api" + getStrictShortName(interfaceName);
    }

    private String getStrictShortName(String className) {
        if (!className.startsWith(".")) {
            return "." + className;
        }

        return className;
    }

    /**
     * 处理新发现的暴露类，并提取其中的服务信息
     *
     * @param exposedClass 具有暴露标识的类
     */
    private void processExposedClass(Class exposedClass) {
        ExposedService exposedService = (ExposedService) exposedClass.getAnnotation(ExposedService.class);
        if (exposedService == null) {
            Logger.v(TAG, "No annotation found from exposed class: " + exposedClass.getName());

            return;
        }

        // The single version applies to every name and impl pair the annotation declares.
        String[] names = exposedService.name();
        String[] impls = exposedService.impl();
        int version = exposedService.version();

        // 注解中没有实现类时不注册服务
        if ((impls == null) || (impls.length == 0)) {
            Logger.d(TAG, "Cannot find impl from annotation, class: " + exposedClass.getName());
            return;
        }

        // 默认情况下，对暴露接口来说，默认 service name 为 interface 全称去掉接口包名前缀
        String defaultServiceName = getDefaultServiceName(exposedClass.getName());
        // names & impls 一一对应，多个 service_info 可以对应一个 api_interface
        if ((names == null) || (names.length == 0)) { // 若服务名称为空，则用默认 service name
            // With no names, only impls[0] is registered, and any further impls are ignored.
            registerService(ServiceInfo.newInstance(defaultServiceName, exposedClass.getName(), impls[0], version, null), null);
        } else { // 若服务名称不空，则除默认的 service name，还很可能有其它的服务名，建立多对多关系
            // Pairs stop at the shorter array: names {"a", "b"} with impls {"X"} register only "a"
            // to X, plus the default name for that first pair.
            for (int index = 0; (index < names.length) && (index < impls.length); index++) {
                registerService(
                        ServiceInfo.newInstance(names[index], exposedClass.getName(), impls[index], version, null),
                        index == 0 ? defaultServiceName : null); // 只为第一个服务名建立默认 service 关系
            }
        }
    }

    /**
     * Nothing is written when the entry under the same name has an equal or higher version. For
     * example, a second version-2 record for "a" is dropped, and its default name is left
     * untouched too.
     */
    private void registerService(ServiceInfo serviceInfo, String defaultServiceName) {
        if (serviceInfo == null) {
            return;
        }

        // 只有新版本服务，才能覆盖老版本服务
        ServiceInfo oldInfo = service2ServiceInfo.get(serviceInfo.name);
        if ((oldInfo == null) || (oldInfo.version < serviceInfo.version)) {
            Logger.v(TAG, "Register service: " + serviceInfo.name + ", api: " + serviceInfo.api + ", impl: " + serviceInfo.impl + ", version: " + serviceInfo.version);
            service2ServiceInfo.put(serviceInfo.name, serviceInfo);

            // HashMap accepts a null key, so this lookup runs even when defaultServiceName is
            // null; the check below then skips the write.
            ServiceInfo oldDefault = service2ServiceInfo.get(defaultServiceName);
            if ((defaultServiceName != null) && ((oldDefault == null) || (oldDefault.version < serviceInfo.version))) {
                Logger.v(TAG, "Register service: " + defaultServiceName + ", api: " + serviceInfo.api + ", impl: " + serviceInfo.impl + ", version: " + serviceInfo.version);
                // The default name is written only when the entry also beats the one stored under
                // it, so it never points to an older version than the one stored.
                service2ServiceInfo.put(defaultServiceName, serviceInfo);
            }
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; instantiation or access
     * failures give false.
     */
    private boolean tryConstructorV1(ServiceInfo serviceInfo, Class implClass) {
        try {
            Logger.d(TAG, "Try constructor v1: " + implClass.getName());
            serviceInfo.instance = implClass.newInstance();
            return true;
        } catch (InstantiationException e) {
            Logger.d(TAG, "Constructor v1 negative, instantiation drop");
        } catch (IllegalAccessException e) {
            Logger.d(TAG, "Constructor v1 negative, illegal access");
        }

        return false;
    }

    private boolean tryConstructorV2(ServiceInfo serviceInfo, Class implClass) {
        Class[] parameters = new Class[]{Context.class};

        try {
            Logger.d(TAG, "Try constructor v2: " + implClass.getName());

            // getConstructor finds only public constructors, so a non-public (Context) constructor
            // counts as missing and the next form is tried.
            Constructor constructor = implClass.getConstructor(parameters);
            serviceInfo.instance = constructor.newInstance(context);
            return true;
        } catch (NoSuchMethodException e) {
            Logger.d(TAG, "Constructor v2 negative, no such method");
        } catch (InvocationTargetException e) {
            Logger.d(TAG, "Constructor v2 negative, invoke target drop");
        } catch (InstantiationException e) {
            Logger.d(TAG, "Constructor v2 negative, instantiation drop");
        } catch (IllegalAccessException e) {
            Logger.d(TAG, "Constructor v2 negative, illegal access");
        }

        return false;
    }

    private boolean tryConstructorV3(ServiceInfo serviceInfo, Class implClass, PluginDetailInfo detailInfo) {
        Class[] parameters = new Class[]{Context.class, PluginInfo.class};

        try {
            Logger.d(TAG, "Try constructor v3: " + implClass.getName());

            Constructor constructor = implClass.getConstructor(parameters);
            // detailInfo must not be null; a NullPointerException here is not caught.
            serviceInfo.instance = constructor.newInstance(context, detailInfo.toInfo());
            return true;
        } catch (NoSuchMethodException e) {
            Logger.d(TAG, "Constructor v3 negative, no such method");
        } catch (InvocationTargetException e) {
            Logger.d(TAG, "Constructor v3 negative, invoke target drop");
        } catch (InstantiationException e) {
            Logger.d(TAG, "Constructor v3 negative, instantiation drop");
        } catch (IllegalAccessException e) {
            Logger.d(TAG, "Constructor v3 negative, illegal access");
        }

        return false;
    }

    /**
     * 根据输入服务名称与接口名称查找对应的服务实例
     *
     * @param serviceName   服务名称，若名称为空，则使用接口名称对应的默认服务名
     * @param interfaceName 接口名称，不能为空
     * @param version       版本号
     * @return 服务实例，可能为空
     */
    Object findService(String serviceName, String interfaceName, int version) {
        if (StringUtil.isEmpty(interfaceName)) {
            // 接口名称不能为空
            Logger.i(TAG, "Find service failed, interface name cannot be null");
            return null;
        }

        String finalServiceName = serviceName;
        if (StringUtil.isEmpty(serviceName)) {
            finalServiceName = getStrictShortName(interfaceName);
            Logger.d(TAG, "Service name is empty, find default service: " + finalServiceName);
        }

        String finalInterfaceName = getInterfaceFullName(interfaceName);
        synchronized (lock) {
            ServiceInfo serviceInfo = service2ServiceInfo.get(finalServiceName); // 获取输入服务信息
            if (serviceInfo == null) {
                // 查找动态类容器
                Class exposedClass = classFinder.findExposedClass(finalInterfaceName, null);
                if (exposedClass == null) {
                    Logger.i(TAG, "Find service failed, cannot found exposed class: " + finalInterfaceName);
                    return null;
                }

                processExposedClass(exposedClass);

                // try again
                serviceInfo = service2ServiceInfo.get(finalServiceName);
                if (serviceInfo == null) {
                    Logger.i(TAG, "Find service failed, cannot found service info: " + finalServiceName);
                    return null;
                }
            }

            if (!serviceInfo.api.equals(finalInterfaceName)) {
                // 如果输入的接口名称与服务接口名称不一致，则认为找不到对应服务
                Logger.i(TAG, "Find service failed, service interface not match input: " + finalInterfaceName);
                return null;
            }
            // A record of version 3 serves requests for versions up to 3; a request for 4 returns
            // null.
            if (serviceInfo.version < version) { // 如果版本号过低，则认为找不到对应服务
                Logger.i(TAG, "Find service failed, service version too old, service: " + finalServiceName + ", need: " + version + ", found: " + serviceInfo.version);
                return null;
            }

            if (serviceInfo.instance == null) {
                // The result is not checked: if no constructor works, instance stays null, null is
                // returned, and the next call tries again.
                generateServiceInstance(serviceInfo); // lazy instantiation
            }

            return serviceInfo.instance;
        }
    }

    @Override
    public void onExposedClassFound(Class exposedClass) {
        // Holds the same lock as findService, so an annotation is not processed while a lookup
        // reads or fills the map.
        synchronized (lock) {
            processExposedClass(exposedClass);
        }
    }

    @Override
    public void onParsed(ServiceMappingFileParser.ServiceMapping mapping) {
        // Mapping entries keep their plugin name, which generateServiceInstance uses to resolve
        // the interface and the implementation.
        String defaultServiceName = getDefaultServiceName(mapping.api);
        if (StringUtil.isEmpty(mapping.service)) {
            registerService(ServiceInfo.newInstance(defaultServiceName, mapping.api, mapping.impl, mapping.version, mapping.pluginName), null);
        } else {
            // An explicit name claims the default name only when nothing is stored there yet,
            // whatever the versions. For api com.elrotec.plugable.api.Foo, a first mapping for
            // service "a" also fills ".Foo", and a later one for "b" does not.
            boolean alreadyExists = (null != service2ServiceInfo.get(defaultServiceName));
            registerService(ServiceInfo.newInstance(mapping.service, mapping.api, mapping.impl, mapping.version, mapping.pluginName), alreadyExists ? null : defaultServiceName);
        }
    }

    /**
     * Logs each map entry; a record stored under two names is printed twice.
     */
    void status() {
        Logger.d(TAG, "Service center status begin to output");

        for (Map.Entry<String, ServiceInfo> entry : service2ServiceInfo.entrySet()) {
            Logger.d(TAG, entry.getKey() + " -> " + entry.getValue().description());
        }

        Logger.d(TAG, "Service center status end output");
    }
}
