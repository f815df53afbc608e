/*
 * Adds one CARD string to the inherited CODE and DETAIL status fields.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

public class CustomerAssignCardResponse extends BaseResponse {

	@Expose
	public String CARD;

}
