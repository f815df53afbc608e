/*
 * Holds a venue's details: address parts, coordinates as text, contact and social links, booking
 * link, manager, open state and distance. It is filled from JSON through @Expose fields and passed
 * between components as a Parcelable. Helper getters turn the coordinate strings into doubles and
 * collect the non-empty address parts in postal order. Its SQL schema has a single REF text
 * column.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.sql.SQLColumn;

public class Venue extends SCVObject implements Parcelable, SCVObject.SQLInterface {

    public static final String TABLE_NAME   = "venue";

    /**
     * Private, so only this class's schema uses it. Its value matches the name of the REF field.
     */
    private static final String COLUMN_NAME_REF = "REF";

    @Expose
    public String REF;
    @Expose
    public String NAME;
    @Expose
    public String IMAGEURL;
    @Expose
    public String POSTAL_LINE1;
    @Expose
    public String POSTAL_LINE2;
    @Expose
    public String POSTAL_LINE3;
    @Expose
    public String POSTAL_TOWN;
    @Expose
    public String POSTAL_COUNTY;
    @Expose
    public String POSTAL_POSTCODE;
    @Expose
    public String POSTAL_LAT;
    @Expose
    public String POSTAL_LON;
    @Expose
    public String PHONE;
    @Expose
    public String EMAIL;
    @Expose
    public String WEBSITE;
    @Expose
    public String FACEBOOK;
    @Expose
    public String TWITTER;
    @Expose
    public String BOOKINGURL;
    @Expose
    public String MANAGER;
    /**
     * Boxed Boolean, so it can be null (unknown) as well as true or false, and the parcel code
     * keeps all three states.
     */
    @Expose
    public Boolean OPEN;

    /**
     * A primitive double, so it is 0.0 when never set.
     */
    @Expose
    public double DISTANCE;

    /**
     * Parses POSTAL_LAT and returns the number, or 0 when the text is not a number. For example
     * "51.38" gives 51.38 and "abc" gives 0.0, so 0 also stands for no usable latitude.
     */
    public double getPOSTAL_LAT() {

        double dLat;
        try {
            dLat = Double.parseDouble(this.POSTAL_LAT);
        } catch (java.lang.NumberFormatException ex) {
            dLat = 0d;
        }

        if (dLat != 0d) {
            return dLat;
        } else {
            return 0d;
        }

    }

    /**
     * Works like getPOSTAL_LAT but for POSTAL_LON: "-2.36" gives -2.36, and text that is not a
     * number gives 0.0.
     */
    public double getPOSTAL_LON() {

        double dLon;
        try {
            dLon = Double.parseDouble(this.POSTAL_LON);
        } catch (java.lang.NumberFormatException ex) {
            dLon = 0d;
        }

        if (dLon != 0d) {
            return dLon;
        } else {
            return 0d;
        }

    }

    public ArrayList<String> getAddressLines() {


        ArrayList<String> array = new ArrayList<String>();

        try {

            if (this.POSTAL_LINE1 != null && this.POSTAL_LINE1.length() > 0) {
                array.add(this.POSTAL_LINE1);
            }
            if (this.POSTAL_LINE2 != null && this.POSTAL_LINE2.length() > 0) {
                array.add(this.POSTAL_LINE2);
            }
            if (this.POSTAL_LINE3 != null && this.POSTAL_LINE3.length() > 0) {
                array.add(this.POSTAL_LINE3);
            }
            if (this.POSTAL_TOWN != null && this.POSTAL_TOWN.length() > 0) {
                array.add(this.POSTAL_TOWN);
            }
            if (this.POSTAL_COUNTY != null && this.POSTAL_COUNTY.length() > 0) {
                array.add(this.POSTAL_COUNTY);
            }
            if (this.POSTAL_POSTCODE != null && this.POSTAL_POSTCODE.length() > 0) {
                array.add(this.POSTAL_POSTCODE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return array;

    }

    /**
     * Fields must be read in the order writeToParcel writes them, so any change to one list needs
     * the same change to the other.
     */
    protected Venue(Parcel in) {
        REF = in.readString();
        byte OPENval = in.readByte();
        // Decodes the three-state byte: 0x02 is null, 0x00 is false, and any other value is true.
        OPEN = OPENval == 0x02 ? null : OPENval != 0x00;
        POSTAL_TOWN = in.readString();
        MANAGER = in.readString();
        NAME = in.readString();
        IMAGEURL = in.readString();
        POSTAL_LINE1 = in.readString();
        POSTAL_LINE2 = in.readString();
        POSTAL_LINE3 = in.readString();
        POSTAL_POSTCODE = in.readString();
        POSTAL_COUNTY = in.readString();
        POSTAL_LON = in.readString();
        POSTAL_LAT = in.readString();
        WEBSITE = in.readString();
        FACEBOOK = in.readString();
        TWITTER = in.readString();
        PHONE = in.readString();
        EMAIL = in.readString();
        DISTANCE = in.readDouble();
        BOOKINGURL = in.readString();
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(REF);
        // Encodes OPEN as one byte so that null survives the round trip: 0x02 for null, 0x01 for
        // true, 0x00 for false.
        if (OPEN == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (OPEN ? 0x01 : 0x00));
        }
        dest.writeString(POSTAL_TOWN);
        dest.writeString(MANAGER);
        dest.writeString(NAME);
        dest.writeString(IMAGEURL);
        dest.writeString(POSTAL_LINE1);
        dest.writeString(POSTAL_LINE2);
        dest.writeString(POSTAL_LINE3);
        dest.writeString(POSTAL_POSTCODE);
        dest.writeString(POSTAL_COUNTY);
        dest.writeString(POSTAL_LON);
        dest.writeString(POSTAL_LAT);
        dest.writeString(WEBSITE);
        dest.writeString(FACEBOOK);
        dest.writeString(TWITTER);
        dest.writeString(PHONE);
        dest.writeString(EMAIL);
        dest.writeDouble(DISTANCE);
        dest.writeString(BOOKINGURL);
    }

    /**
     * Produces "CREATE TABLE venue (...);" from getSQLColumns, which defines only the REF text
     * column.
     */
    public static String getCreateTableSQL() {
        return String.format("CREATE TABLE %s (%s);",
                TABLE_NAME,
                TextUtils.join(", ", Venue.getSQLColumns()));
    }

    public static ArrayList<String> getSQLColumns() {
        ArrayList<String> columns = new ArrayList<String>();

        columns.add(new SQLColumn(COLUMN_NAME_REF, "TEXT").toSQL());

        return columns;
    }

    public void insert(SQLiteDatabase database) {

    }

    public void update(SQLiteDatabase database) {

    }

    public void delete(SQLiteDatabase database) {

    }

    /**
     * Rebuilds Venue objects and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
