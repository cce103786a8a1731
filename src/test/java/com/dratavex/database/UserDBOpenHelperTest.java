/*
 * Checks under Robolectric that opening UserDBOpenHelper for writing creates the MotoOrder.db file
 * and both of its tables. It also checks that an order row written with bound arguments reads back
 * unchanged, with status taking its column default.
 */
package com.dratavex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDBOpenHelperTest {

    @Test
    public void freshInstallCreatesBothTablesAndOrdersReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Getting a writable database is what makes the helper create the file and its tables, so
        // the file check has to come after this call.
        SQLiteDatabase db = new UserDBOpenHelper(app).getWritableDatabase();
        assertTrue(app.getDatabasePath("MotoOrder.db").exists());

        // Only rows whose type is table and whose name is one of the two are counted, so the count
        // is 2 only when both tables exist.
        try (Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name IN (?, ?)",
                new String[] {"table", "order_info", "user_config"})) {
            assertTrue(tables.moveToFirst());
            assertEquals(2, tables.getInt(0));
        }

        // The product name holds a quote and SQL text; because it is passed as a bound argument,
        // it is stored literally, which the read-back confirms. status is left out of the insert.
        db.execSQL("INSERT INTO order_info (serial, product_id, product_name, price, count, create_time) "
                + "VALUES (?, ?, ?, ?, ?, ?)", new Object[] {"order-1", "gem", "Gems'; DROP", 0.99, 5, 1L});
        db.execSQL("INSERT INTO user_config (key, value) VALUES (?, ?)", new Object[] {"channel", "7"});
        try (Cursor order = db.rawQuery("SELECT product_name, price, count, status FROM order_info WHERE serial = ?",
                new String[] {"order-1"})) {
            assertTrue(order.moveToFirst());
            assertEquals("Gems'; DROP", order.getString(0));
            // A delta of 0 demands an exact match, which works because 0.99 is written and read
            // back as the same double.
            assertEquals(0.99, order.getDouble(1), 0);
            assertEquals(5, order.getInt(2));
            // status was never inserted, so the 0 read here is the table's default for that
            // column.
            assertEquals(0, order.getInt(3));
        }
        db.close();
    }
}
