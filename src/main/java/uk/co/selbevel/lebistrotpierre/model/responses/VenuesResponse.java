/*
 * Status response holding a list of Venue objects; the list starts empty rather than null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.Venue;

public class VenuesResponse extends BaseResponse {

	@Expose
	public ArrayList<Venue> VENUES = new ArrayList<Venue>();

}
