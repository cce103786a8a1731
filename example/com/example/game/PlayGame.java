/*
 * Runs one Robolectric test with a single activity as the context for SDK start-up, sign-in, the
 * order table and the event call, in that order. Results are printed rather than asserted, so the
 * test fails only if a call throws.
 */
package com.example.game;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dratavex.database.UserDBOpenHelper;
import com.elrotec.framework.foundation.Framework;
import com.google.android.gms.b.a.a;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's first minutes with the library, under Robolectric: start the SDK, sign in, look at the
 * framework, keep an order and send one event. Each call's answer is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    @Test
    public void play() {
        // setup() takes the activity through create, start and resume, so it is a live context for
        // every call below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Commplatform sdk = Commplatform.getInstance();

        // Id, key and context all ride on this AppInfo, which Init receives together with a
        // setting of 0.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("10001");
        appInfo.setAppKey("demo-key");
        appInfo.setCtx(activity);
        sdk.Init(0, appInfo, new CallbackListener<Integer>() {
            @Override
            public void callback(int result, Integer data) {
                System.out.println("Init gave " + result);
            }
        });
        // Login's listener takes a single code, so it is written as a lambda, unlike Init's
        // two-argument callback.
        sdk.Login(activity, code -> System.out.println("Login gave " + code));

        System.out.println("Framework status:");
        Framework.getInstance().status();

        // Getting the writable database lets the helper create order_info first, since the insert
        // below needs that table.
        SQLiteDatabase db = new UserDBOpenHelper(activity).getWritableDatabase();
        // _id, status and create_time are left out, so _id is assigned automatically, status takes
        // its default of 0 and create_time stays null. A second insert of "order-1" into the same
        // database breaks the UNIQUE rule on serial and throws.
        db.execSQL("INSERT INTO order_info (serial, product_id, product_name, price, count) VALUES (?, ?, ?, ?, ?)",
                new Object[] {"order-1", "gem_pack", "Gem pack", 0.99, 1});
        // Try-with-resources closes the cursor before the database is closed below. Indexes 0, 1
        // and 2 follow the column order of the SELECT.
        try (Cursor orders = db.rawQuery("SELECT serial, product_name, status FROM order_info", null)) {
            while (orders.moveToNext()) {
                System.out.println("Order " + orders.getString(0) + ": " + orders.getString(1)
                        + ", status " + orders.getInt(2));
            }
        }
        db.close();

        a measurement = a.a(activity, null, null, "app", null);
        Bundle params = new Bundle();
        params.putInt("level", 2);
        measurement.a("app", "level_up", params);
        System.out.println("Events logged by the game: " + measurement.c("app"));
    }
}
