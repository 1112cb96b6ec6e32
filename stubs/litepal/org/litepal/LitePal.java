// Stand-in for LitePal (org.litepal): own code written from this app's callers.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开应用的唯一数据库 litepal.db（应用的 databases 目录）,表由 DataSupport 按需创建。
 */
public class LitePal {

    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        // Always opens litepal.db at version 1 with empty create and upgrade hooks, whereas
        // LitePal reads the name, version and mapped classes from litepal.xml and creates those
        // tables itself.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return helper.getWritableDatabase();
    }
}
