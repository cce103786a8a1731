package com.google.android.gms.b.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.l;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the wrapped measurement implementation.
 */
public class a {

    /**
     * The wrapped implementation that every call is forwarded to.
     */
    private final l a;

    /**
     * Builds the underlying instance from the given arguments and wraps it through that instance's
     * own a() factory.
     */
    public static a a(
            Context context, String action, String url, String origin, Bundle data) {
        return l
                .a(context, action, url, origin, data)
                .a();
    }

    public a(l delegate) {
        this.a = delegate;
    }

    public void a(String origin, String name, Bundle params) {
        a.a(origin, name, params);
    }

    public void a(String origin, String name, Object userId) {
        // Always passes true as the trailing flag, so callers of this overload cannot choose
        // false.
        a.a(origin, name, userId, true);
    }

    public Map<String, Object> a(
            String origin, String name, boolean includeInternal) {
        return a.a(origin, name, includeInternal);
    }

    public void a(Bundle conditionalUserProperty) {
        a.a(conditionalUserProperty);
    }

    public void b(String action, String url, Bundle data) {
        a.b(action, url, data);
    }

    public List<Bundle> a(String action, String url) {
        return a.a(action, url);
    }

    public String c() {
        return a.c();
    }

    public String d() {
        // Method names do not line up: d() forwards to b(), e() to d(), f() to g(), a() to e() and
        // b() to f().
        return a.b();
    }

    public long e() {
        return a.d();
    }

    public void a(String userId) {
        a.a(userId);
    }

    public void b(String origin) {
        a.b(origin);
    }

    /**
     * Same forwarded method as c(Bundle) but with true, and the result is returned; c(Bundle)
     * passes false and discards it.
     */
    public Bundle b(Bundle defaultEventParameters) {
        return a.a(defaultEventParameters, true);
    }

    public void c(Bundle defaultEventParameters) {
        a.a(defaultEventParameters, false);
    }

    public int c(String origin) {
        return a.c(origin);
    }

    public void a(Activity activity, String screenName, String screenClassPath) {
        a.a(activity, screenName, screenClassPath);
    }

    public String f() {
        return a.g();
    }

    public String a() {
        return a.e();
    }

    public String b() {
        return a.f();
    }
}
