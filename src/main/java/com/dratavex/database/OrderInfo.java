package com.dratavex.database;

/**
 * The order table that UserDBOpenHelper creates: one row per payment the game asks for.
 */
public class OrderInfo {

    public static final String TABLE_NAME = "order_info";

    /**
     * IF NOT EXISTS lets this run on every open without error. serial is UNIQUE, so there is one
     * row per serial, and status is 0 unless given.
     */
    public static final String CREATE_TABLE_STR = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "serial TEXT NOT NULL UNIQUE, "
            + "product_id TEXT, "
            + "product_name TEXT, "
            + "price REAL, "
            + "count INTEGER, "
            + "status INTEGER NOT NULL DEFAULT 0, "
            + "create_time INTEGER)";

    private OrderInfo() {
    }
}
