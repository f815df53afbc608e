/*
 * Plain data record for one interaction; every field carries @Expose, so all of them take part in
 * Gson handling that requires the annotation.
 */
package uk.co.selbevel.lebistrotpierre.model;

import com.google.gson.annotations.Expose;

public class Interaction extends SCVObject {
    @Expose
    public String TYPE;
    @Expose
    public String VENUE;
    @Expose
    public String CARD;
    @Expose
    public String DESC;
    @Expose
    public int POINTS;
    @Expose
    public double SPEND;
    @Expose
    public String TIMESTAMP;

    public Interaction() {

    }
}
