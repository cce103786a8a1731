package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the measurement implementation that com.google.android.gms.b.a.a wraps, which no
 * registry here serves. It keeps everything in memory for the life of the process: logged events,
 * user properties, conditional user properties, default event parameters and the current screen.
 * Only the members that the wrapper calls are here.
 */
public class l {

    private static l instance;

    private final String packageName;

    private final String origin;

    /**
     * A new random id each process, unlike Google Analytics for Firebase, whose app instance id
     * stays across launches until its data is reset.
     */
    private final String appInstanceId = UUID.randomUUID().toString();

    private final List<Bundle> events = new ArrayList<Bundle>();

    private final Map<String, Object> userProperties = new LinkedHashMap<String, Object>();

    private final Map<String, String> userPropertyOrigins = new HashMap<String, String>();

    private final List<Bundle> conditionalUserProperties = new ArrayList<Bundle>();

    private final Bundle defaultEventParameters = new Bundle();

    private long lastEventId;

    private String screenName;

    private String screenClass;

    private l(Context context, String origin, Bundle data) {
        this.packageName = context == null ? null : context.getPackageName();
        this.origin = origin;
        if (data != null) {
            defaultEventParameters.putAll(data);
        }
    }

    /**
     * The instance is made by the first call, whose context, origin and default event parameters
     * it keeps; later calls give the same instance.
     */
    public static synchronized l a(Context context, String action, String url, String origin,
            Bundle data) {
        if (instance == null) {
            instance = new l(context, origin, data);
        }
        return instance;
    }

    public com.google.android.gms.b.a.a a() {
        return new com.google.android.gms.b.a.a(this);
    }

    /**
     * Logs an event; the default event parameters are added to those it carries.
     */
    public synchronized void a(String origin, String name, Bundle params) {
        Bundle event = new Bundle(defaultEventParameters);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("origin", origin);
        event.putString("name", name);
        event.putLong("id", d());
        events.add(event);
    }

    /**
     * Number of events logged by the origin.
     */
    public synchronized int c(String origin) {
        int count = 0;
        for (Bundle event : events) {
            if (equal(origin, event.getString("origin"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets a user property, or removes it when the value is null or set is false.
     */
    public synchronized void a(String origin, String name, Object value, boolean set) {
        if (value == null || !set) {
            userProperties.remove(name);
            userPropertyOrigins.remove(name);
        } else {
            userProperties.put(name, value);
            userPropertyOrigins.put(name, origin);
        }
    }

    /**
     * The user properties set by the origin (any origin when null) whose names start with name
     * (any when null); names starting with "_" only when includeInternal.
     */
    public synchronized Map<String, Object> a(String origin, String name,
            boolean includeInternal) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            String key = entry.getKey();
            if ((origin == null || origin.equals(userPropertyOrigins.get(key)))
                    && (name == null || key.startsWith(name))
                    && (includeInternal || !key.startsWith("_"))) {
                result.put(key, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Sets the user id, kept as the internal user property "_id".
     */
    public void a(String userId) {
        a(origin, "_id", userId, true);
    }

    /**
     * Forgets the user properties that the origin set.
     */
    public synchronized void b(String origin) {
        for (String key : new ArrayList<String>(userProperties.keySet())) {
            if (equal(origin, userPropertyOrigins.get(key))) {
                userProperties.remove(key);
                userPropertyOrigins.remove(key);
            }
        }
    }

    /**
     * Sets a conditional user property, replacing the one with the same "name" and "origin".
     */
    public synchronized void a(Bundle conditionalUserProperty) {
        Bundle property = new Bundle(conditionalUserProperty);
        b(property.getString("name"), property.getString("origin"), null);
        conditionalUserProperties.add(property);
    }

    /**
     * Clears the conditional user property of that name and origin.
     */
    public synchronized void b(String name, String origin, Bundle clearEventParams) {
        for (Bundle property : new ArrayList<Bundle>(conditionalUserProperties)) {
            if (equal(name, property.getString("name"))
                    && equal(origin, property.getString("origin"))) {
                conditionalUserProperties.remove(property);
            }
        }
    }

    /**
     * The conditional user properties whose names start with name prefix and whose origin matches
     * (either may be null for any).
     */
    public synchronized List<Bundle> a(String name, String origin) {
        List<Bundle> result = new ArrayList<Bundle>();
        for (Bundle property : conditionalUserProperties) {
            String propertyName = property.getString("name");
            if ((name == null || (propertyName != null && propertyName.startsWith(name)))
                    && (origin == null || origin.equals(property.getString("origin")))) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    /**
     * Adds to the default event parameters; a key with a null value is removed. With
     * returnResult, a copy of the parameters now in force is given back.
     */
    public synchronized Bundle a(Bundle parameters, boolean returnResult) {
        if (parameters != null) {
            defaultEventParameters.putAll(parameters);
            for (String key : parameters.keySet()) {
                if (parameters.get(key) == null) {
                    defaultEventParameters.remove(key);
                }
            }
        }
        return returnResult ? new Bundle(defaultEventParameters) : null;
    }

    /**
     * Sets the current screen; without a class name, the activity's class is used.
     */
    public synchronized void a(Activity activity, String screenName, String screenClassPath) {
        this.screenName = screenName;
        this.screenClass = screenClassPath != null ? screenClassPath
                : activity == null ? null : activity.getClass().getName();
    }

    public synchronized String c() {
        return screenName;
    }

    public synchronized String b() {
        return screenClass;
    }

    public synchronized long d() {
        return ++lastEventId;
    }

    public String e() {
        return packageName;
    }

    public String f() {
        return origin;
    }

    public String g() {
        return appInstanceId;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
