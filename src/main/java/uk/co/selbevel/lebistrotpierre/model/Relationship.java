/*
 * Gson-exposed record of a reference and a type, with opt-out and profiling-consent flags. Every
 * flag starts true and the consent channel starts as "App - Android" until overwritten.
 */
package uk.co.selbevel.lebistrotpierre.model;

import com.google.gson.annotations.Expose;

public class Relationship {

    @Expose
    public String REF;
    @Expose
    public String TYPE;

    @Expose
    public boolean EMAIL_OPTOUT  = true;
    @Expose
    public boolean POSTAL_OPTOUT = true;
    @Expose
    public boolean MOBILE_OPTOUT = true;
    @Expose
    public boolean PHONE_OPTOUT  = true;

    @Expose
    public boolean CONSENT_PROFILING  = true;
    @Expose
    public String CONSENT_CHANNEL  = "App - Android";

}
