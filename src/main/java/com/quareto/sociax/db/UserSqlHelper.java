/*
 * Keeps the users who logged in on this device in a SQLite database behind one shared helper. Each
 * user row holds the uid, the user's JSON record and an is_login flag. addUser, updateUser and
 * updateUserFace write the record, and getLoginedUser reads back the row flagged 1. A second table
 * only remembers account names, through hasUname and addSiteUser. At most one row stays flagged as
 * long as flags are set only through addUser, which clears every flag first.
 */
package com.quareto.sociax.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quareto.sociax.t4.model.ModelUser;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;
import com.quareto.sociax.thinksnsbase.exception.DataInvalidException;
import com.quareto.sociax.thinksnsbase.exception.UserDataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users who logged in on this device (each user's record with its tokens; the one logged in
 * now is marked) and the account names used here.
 */
public class UserSqlHelper extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static UserSqlHelper instance;

    private UserSqlHelper(Context context) {
        super(context, "users.db", null, 1);
    }

    public static synchronized UserSqlHelper getInstance(Context context) {
        // The application context is kept instead of the caller's, so the helper does not hold on
        // to a screen.
        if (instance == null) instance = new UserSqlHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the key, so storing a user again replaces his row; data holds the JSON from
        // ModelUser.toJSON.
        db.execSQL("CREATE TABLE user (uid INTEGER PRIMARY KEY, data TEXT, is_login INTEGER)");
        db.execSQL("CREATE TABLE site_user (uname TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the user; with isLogin it becomes the one logged in. */
    public void addUser(ModelUser user, boolean isLogin) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing every flag first keeps a single logged-in row once the new one is stored
        // flagged.
        if (isLogin) db.execSQL("UPDATE user SET is_login = 0");
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("data", user.toJSON().toString());
        values.put("is_login", isLogin ? 1 : 0);
        // CONFLICT_REPLACE swaps the whole row, so storing a known uid with isLogin false also
        // clears his flag.
        db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the user's newer record over the one kept; whether he is the one logged in stays as it was. */
    public static void updateUser(ModelUser user) {
        ContentValues values = new ContentValues();
        values.put("data", user.toJSON().toString());
        // Only data changes, so is_login is untouched; a uid with no row updates nothing and no
        // row is added.
        getInstance(BaseApplication.getContext()).getWritableDatabase()
                .update("user", values, "uid = ?", new String[]{String.valueOf(user.getUid())});
    }

    /** Stores the user's new face in the record kept. */
    public void updateUserFace(ModelUser user) {
        // The stored record is read and merged rather than replaced, so only face changes and the
        // rest of the JSON stays as it was.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM user WHERE uid = ?", new String[]{String.valueOf(user.getUid())});
        try {
            // No stored row for this uid, so nothing is written.
            if (!cursor.moveToFirst()) return;
            ContentValues values = new ContentValues();
            values.put("data", new JSONObject(cursor.getString(0)).put("face", user.getFace()).toString());
            getWritableDatabase().update("user", values, "uid = ?", new String[]{String.valueOf(user.getUid())});
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /** The user logged in on this device, or null; UserDataInvalidException when its record can't be read. */
    public ModelUser getLoginedUser() throws UserDataInvalidException {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM user WHERE is_login = ?", new String[]{"1"});
        try {
            return cursor.moveToFirst() ? new ModelUser(new JSONObject(cursor.getString(0))) : null;
        } catch (JSONException | DataInvalidException e) {
            // A malformed JSON record and a record ModelUser rejects are both reported as this one
            // exception, with the cause's message.
            throw new UserDataInvalidException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    /** Nobody is logged in any more. */
    public void clearLoginUser() {
        getWritableDatabase().execSQL("UPDATE user SET is_login = 0");
    }

    public boolean hasUname(String uname) {
        // Exact match on the key; only whether a row exists is read.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM site_user WHERE uname = ?", new String[]{uname});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addSiteUser(String uname) {
        ContentValues values = new ContentValues();
        values.put("uname", uname);
        // CONFLICT_IGNORE makes storing a name already kept do nothing instead of failing.
        getWritableDatabase().insertWithOnConflict("site_user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
