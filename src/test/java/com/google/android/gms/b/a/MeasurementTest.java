/*
 * Drives one instance, made by the static factory from a started Robolectric activity, through
 * calls keyed by the name game and by the activity. After each step it asserts what the test
 * expects to read back.
 */
package com.google.android.gms.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    @Test
    public void eventsPropertiesAndScreensReadBackThroughTheWrapper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        a measurement = a.a(activity, "start", null, "app", null);
        // The value is read first so the later check depends only on the single call made in
        // between.
        int logged = measurement.c("game");

        Bundle params = new Bundle();
        params.putInt("level", 3);
        measurement.a("game", "level_up", params);
        assertEquals(logged + 1, measurement.c("game"));

        measurement.a("game", "favorite_hero", (Object) "knight");
        assertEquals(Collections.singletonMap("favorite_hero", "knight"),
                measurement.a("game", "favorite", false));
        // The cast sends null to the Object-value overload; uncast, Java would choose the more
        // specific Bundle overload used above.
        measurement.a("game", "favorite_hero", (Object) null);
        assertEquals(Collections.emptyMap(), measurement.a("game", "favorite", false));

        measurement.a(activity, "shop", null);
        assertEquals("shop", measurement.c());
        assertEquals(Activity.class.getName(), measurement.d());
        // Java evaluates the left operand first, so this expects the second call to return one
        // more than the first.
        assertEquals(measurement.e() + 1, measurement.e());
        assertSame(measurement.f(), measurement.f());
        assertNull(measurement.b(new Bundle()).get("level"));
    }
}
