/*
 * Status response carrying one CardResult, created up front so INFO starts non-null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

public class CustomerCardResponse extends BaseResponse {

	@Expose
	public CardResult INFO = new CardResult();

}
