/*
 * Base for the model classes. It brings in the _ID and _COUNT names from BaseColumns, and
 * SQLInterface declares per-object insert, update and delete against a database.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SCVObject implements BaseColumns {

    public interface SQLInterface {
        void insert(SQLiteDatabase database);
        void update(SQLiteDatabase database);
        void delete(SQLiteDatabase database);
    }

}
