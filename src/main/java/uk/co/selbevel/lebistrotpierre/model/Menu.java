/*
 * Represents one menu entry that is filled from JSON through its @Expose fields, passed between
 * Android components as a Parcelable, and stored as a row of the SQLite "menu" table. The
 * column-name constants feed both the CREATE TABLE text and the ContentValues built in insert and
 * update, so a column keeps one name in both places. Rows are keyed by ID, and ID is the only
 * selection that update and delete use.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.sql.SQLColumn;

public class Menu extends SCVObject implements Parcelable, SCVObject.SQLInterface {

    public static final String TABLE_NAME = "menu";

    /**
     * These names are used both to build the schema and to fill ContentValues, so changing one
     * here changes both.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_IMAGEURL = "imageUrl";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_SORTORDER = "sortOrder";

    @Expose
    public int ID;
    @Expose
    public String NAME;
    @Expose
    public String DESCRIPTION;
    @Expose
    public String IMAGEURL;
    @Expose
    public String URL;
    @Expose
    public int SORTORDER;

    public Menu() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them (ID, IMAGEURL, NAME, URL,
     * DESCRIPTION, SORTORDER). Reordering either side shifts every later field.
     */
    protected Menu(Parcel in) {
        ID = in.readInt();
        IMAGEURL = in.readString();
        NAME = in.readString();
        URL = in.readString();
        DESCRIPTION = in.readString();
        SORTORDER = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(IMAGEURL);
        dest.writeString(NAME);
        dest.writeString(URL);
        dest.writeString(DESCRIPTION);
        dest.writeInt(SORTORDER);
    }

    /**
     * Joins the column definitions from getSQLColumns with ", " inside "CREATE TABLE menu (...);",
     * so the table's column order follows the list order.
     */
    public static String getCreateTableSQL() {
        return String.format("CREATE TABLE %s (%s);",
                TABLE_NAME,
                TextUtils.join(", ", Menu.getSQLColumns()));
    }

    public static ArrayList<String> getSQLColumns() {
        ArrayList<String> columns = new ArrayList<>();

        columns.add(new SQLColumn(COLUMN_NAME_ID, "INTEGER PRIMARY KEY").toSQL());
        columns.add(new SQLColumn(COLUMN_NAME_NAME, "TEXT").toSQL());
        columns.add(new SQLColumn(COLUMN_NAME_DESCRIPTION, "TEXT").toSQL());
        columns.add(new SQLColumn(COLUMN_NAME_IMAGEURL, "TEXT").toSQL());
        columns.add(new SQLColumn(COLUMN_NAME_URL, "TEXT").toSQL());
        columns.add(new SQLColumn(COLUMN_NAME_SORTORDER, "INTEGER").toSQL());

        return columns;
    }

    /**
     * Writes every column, including ID. Does nothing when the database is null.
     */
    public void insert(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_ID, this.ID);
            values.put(COLUMN_NAME_NAME, this.NAME);
            values.put(COLUMN_NAME_DESCRIPTION, this.DESCRIPTION);
            values.put(COLUMN_NAME_IMAGEURL, this.IMAGEURL);
            values.put(COLUMN_NAME_URL, this.URL);
            values.put(COLUMN_NAME_SORTORDER, this.SORTORDER);

            try {
                // SQLiteDatabase.insert returns -1 on failure, for example when the ID already
                // exists as the primary key. The result is only logged and any thrown exception is
                // only printed, so the caller is not told whether the row was stored.
                long newRowId = sqLiteDatabase.insert(TABLE_NAME, null, values);
                Log.d("TXD/API", "newRowId: " + newRowId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets every column except ID on the row whose id equals this.ID, so ID itself never changes.
     * Does nothing on a null database, and exceptions from the update call are not caught here.
     */
    public void update(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_NAME, this.NAME);
            values.put(COLUMN_NAME_DESCRIPTION, this.DESCRIPTION);
            values.put(COLUMN_NAME_IMAGEURL, this.IMAGEURL);
            values.put(COLUMN_NAME_URL, this.URL);
            values.put(COLUMN_NAME_SORTORDER, this.SORTORDER);

            // Which row to update, based on the ID
            String selection = COLUMN_NAME_ID + " = ?";
            // The ID is passed as a bound argument instead of being concatenated into the
            // selection text.
            String[] selectionArgs = {String.valueOf(this.ID)};

            sqLiteDatabase.update(
                    TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);
        }
    }

    /**
     * Removes the row matching this.ID. A missing row just deletes nothing, and exceptions are
     * printed rather than thrown.
     */
    public void delete(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            try {
                String selection = COLUMN_NAME_ID + " = ?";
                String[] selectionArgs = {String.valueOf(this.ID)};
                sqLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lets Android rebuild Menu objects and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

}
