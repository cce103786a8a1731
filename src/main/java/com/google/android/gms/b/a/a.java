/*
 * Public facade over an instance of l. The static factory obtains that instance through l's own
 * static a and the a() call on its result. Each instance method passes its arguments on to one l
 * method, sometimes under a different name or with a fixed boolean added.
 */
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
    private final l delegate;

    public static a a(
            Context context, String action, String url, String origin, Bundle data) {
        return l
                .a(context, action, url, origin, data)
                .a();
    }

    public a(l delegate) {
        this.delegate = delegate;
    }

    public void a(String origin, String name, Bundle params) {
        delegate.a(origin, name, params);
    }

    public void a(String origin, String name, Object value) {
        // Always passes true as the fourth argument, so callers cannot choose that flag.
        delegate.a(origin, name, value, true);
    }

    public Map<String, Object> a(
            String origin, String name, boolean includeInternal) {
        return delegate.a(origin, name, includeInternal);
    }

    public void a(Bundle conditionalUserProperty) {
        delegate.a(conditionalUserProperty);
    }

    public void b(String action, String url, Bundle data) {
        delegate.b(action, url, data);
    }

    public List<Bundle> a(String action, String url) {
        return delegate.a(action, url);
    }

    public String c() {
        return delegate.c();
    }

    /**
     * Forwards to delegate.b(); names on the two sides do not match one to one.
     */
    public String d() {
        return delegate.b();
    }

    public long e() {
        return delegate.d();
    }

    public void a(String userId) {
        delegate.a(userId);
    }

    public void b(String origin) {
        delegate.b(origin);
    }

    /**
     * This method and c(Bundle) share delegate.a(Bundle, boolean). This one passes true and
     * returns the result; c passes false and discards it.
     */
    public Bundle b(Bundle defaultEventParameters) {
        return delegate.a(defaultEventParameters, true);
    }

    public void c(Bundle defaultEventParameters) {
        delegate.a(defaultEventParameters, false);
    }

    public int c(String origin) {
        return delegate.c(origin);
    }

    public void a(Activity activity, String screenName, String screenClassPath) {
        delegate.a(activity, screenName, screenClassPath);
    }

    /**
     * f, a() and b() map to g, e and f on the delegate.
     */
    public String f() {
        return delegate.g();
    }

    public String a() {
        return delegate.e();
    }

    public String b() {
        return delegate.f();
    }
}
