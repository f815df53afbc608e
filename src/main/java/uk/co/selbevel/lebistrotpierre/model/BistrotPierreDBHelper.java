package uk.co.selbevel.lebistrotpierre.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BistrotPierreDBHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "BistrotPierre.db";

    public BistrotPierreDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs one statement per call
        for (String statement : getCreateTablesSQL().split(";"))
            db.execSQL(statement);
    }
    /**
     * Only the menu table is dropped. onCreate then runs every table's create statement again,
     * including for tables that were kept.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the menu table and recreate the schema
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * Downgrades take the same drop-and-recreate path as upgrades.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private static final String COMMA_SEP = ",";
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS menu";

    /**
     * Joins both create statements, each ending in ";" and separated by a space, into one string.
     */
    private String getCreateTablesSQL() {
        String result = "";
        result += Menu.getCreateTableSQL() + " ";
        result += Venue.getCreateTableSQL();
        return result;
    }
}
