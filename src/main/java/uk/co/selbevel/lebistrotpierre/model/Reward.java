/*
 * Holds a reward's reference, name, description, points required, image and link URLs and sort
 * order. It is filled from JSON through @Expose fields and moved between components as a
 * Parcelable. Unlike Menu, it has no SQL methods.
 */
package uk.co.selbevel.lebistrotpierre.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Reward extends SCVObject implements Parcelable {

    @Expose
    public String REF;
    @Expose
    public String NAME;
    @Expose
    public String DESCRIPTION;
    @Expose
    public int POINTSREQUIRED;
    @Expose
    public String IMAGEURL;
    @Expose
    public String URL;
    @Expose
    public int SORTORDER;

    /**
     * Reads fields in the same order writeToParcel writes them (REF, SORTORDER, DESCRIPTION,
     * POINTSREQUIRED, IMAGEURL, URL, NAME). The two lists must change together.
     */
    protected Reward(Parcel in) {
        REF = in.readString();
        SORTORDER = in.readInt();
        DESCRIPTION = in.readString();
        POINTSREQUIRED = in.readInt();
        IMAGEURL = in.readString();
        URL = in.readString();
        NAME = in.readString();
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(REF);
        dest.writeInt(SORTORDER);
        dest.writeString(DESCRIPTION);
        dest.writeInt(POINTSREQUIRED);
        dest.writeString(IMAGEURL);
        dest.writeString(URL);
        dest.writeString(NAME);
    }
}
