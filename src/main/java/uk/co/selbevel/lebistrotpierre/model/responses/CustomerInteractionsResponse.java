/*
 * Status response holding a list of Interaction objects; the list starts empty rather than null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.Interaction;

public class CustomerInteractionsResponse extends BaseResponse {

	@Expose
	public ArrayList<Interaction> INTERACTIONS = new ArrayList<Interaction>();

}
