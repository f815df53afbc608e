/*
 * Carries a customer key, a push token and the device model, type and version as Gson-exposed
 * fields.
 */
package uk.co.selbevel.lebistrotpierre.model;

import com.google.gson.annotations.Expose;

public class PushToken extends SCVObject {
    @Expose
    public String CUSTOMERKEY;
    @Expose
    public String TOKEN;
    @Expose
    public String DEVICEMODEL;
    @Expose
    public String DEVICETYPE;
    @Expose
    public String DEVICEVERSION;
}
