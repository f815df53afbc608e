/*
 * Data record for a loyalty card; digitalCard starts at 1 unless it is set otherwise.
 */
package uk.co.selbevel.lebistrotpierre.model;

import com.google.gson.annotations.Expose;

public class LoyaltyCard extends SCVObject {
    @Expose
    public String card;

    @Expose
    public String CustomInput1;

    @Expose
    public int digitalCard = 1;

    public LoyaltyCard() {

    }
}
