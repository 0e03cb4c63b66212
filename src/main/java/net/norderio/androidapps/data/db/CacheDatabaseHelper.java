/*
 * Creates and versions the SQLite cache database that holds filters, categories, post types,
 * medals and past searches. SQLiteOpenHelper calls onCreate for a new database, and calls
 * onUpgrade with the old and new numbers when DATABASE_VERSION is above the stored version.
 */
package net.norderio.androidapps.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.util.CrashReporter;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ltmAppDB";
    public static final int DATABASE_VERSION = 6;

    public CacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per value within a filter, so a filter's header row
        // (negative value) and its option rows can share the filter name.
        db.execSQL("CREATE TABLE filters (`filter` VARCHAR(255) NOT NULL,"
                + "`value` INTEGER,"
                + "`description` VARCHAR(255),"
                + "`image` VARCHAR(255),"
                + "PRIMARY KEY(filter, value));");

        db.execSQL("CREATE TABLE categories (`id` INTEGER PRIMARY KEY,"
                + "`name` VARCHAR(255),"
                + "`image` VARCHAR(255));");

        db.execSQL("CREATE TABLE posttypes (`id` INTEGER PRIMARY KEY,"
                + "`name` VARCHAR(255),"
                + "`publishable_templates` VARCHAR(255),"
                + "`icon` VARCHAR(255),"
                + "`share_text` VARCHAR(255));");

        db.execSQL("CREATE TABLE medals (`id` INTEGER PRIMARY KEY,"
                + "`name` VARCHAR(255),"
                + "`description` VARCHAR(255),"
                + "`image` VARCHAR(255));");

        // The _id, suggest_text_1 and suggest_intent_data names match the columns Android's search
        // suggestions read from a cursor.
        db.execSQL("CREATE TABLE searches (`_id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`suggest_text_1` VARCHAR(255),"
                + "`suggest_intent_data` VARCHAR(255));");
    }

    /**
     * Left empty so that opening with a lower version keeps the existing tables instead of raising
     * SQLiteOpenHelper's default exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ignore
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CrashReporter.logMessage(Log.INFO, "SQLite onUpgrade " + oldVersion + " " + newVersion);
        // Only a database at version 4 gets the filters table here; an upgrade from 5 creates
        // nothing at this step.
        if (oldVersion == 4) {
            db.execSQL("CREATE TABLE filters (`filter` VARCHAR(255) NOT NULL,"
                    + "`value` INTEGER,"
                    + "`description` VARCHAR(255),"
                    + "`image` VARCHAR(255),"
                    + "PRIMARY KEY(filter, value));");
        }
        // Any upgrade ending at 6 drops posttypes, losing its cached rows, recreates it in the
        // current layout and stores 0 as types_version.
        if (newVersion == 6) {
            db.execSQL("DROP TABLE posttypes");
            db.execSQL("CREATE TABLE posttypes (`id` INTEGER PRIMARY KEY,"
                    + "`name` VARCHAR(255),"
                    + "`publishable_templates` VARCHAR(255),"
                    + "`icon` VARCHAR(255),"
                    + "`share_text` VARCHAR(255));");
            SharedPreferences prefs = AppApplication.getInstance().getSharedPreferences("versions", Context.MODE_PRIVATE);
            prefs.edit().putInt("types_version", 0).apply();
        }
    }

}
