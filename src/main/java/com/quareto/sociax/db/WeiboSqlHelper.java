/*
 * Owns the drafts database through one shared helper, with a table in which each draft is a JSON
 * text under an id that SQLite assigns.
 */
package com.quareto.sociax.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The posts written on this device and not sent yet (drafts), each kept as its JSON record. */
public class WeiboSqlHelper extends SQLiteOpenHelper {
    private static WeiboSqlHelper instance;

    private WeiboSqlHelper(Context context) {
        super(context, "weibo.db", null, 1);
    }

    public static synchronized WeiboSqlHelper getInstance(Context context) {
        // The application context is kept, so the single instance never holds on to a screen.
        if (instance == null) instance = new WeiboSqlHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT means the ids of deleted drafts are never handed out again.
        db.execSQL("CREATE TABLE weibo_draft (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
