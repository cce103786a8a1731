package com.stub;

import android.content.Context;

/**
 * Stand-in for the app-packing tool's class that Framework.extractApplication calls. An app that
 * is not packed has no other application context, so the one handed in is given back.
 */
public class StubApp {

    private StubApp() {
    }

    public static Context getOrigApplicationContext(Context context) {
        return context;
    }
}
