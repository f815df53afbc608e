/*
 * Status response with a KEY string and a Customer INFO object created up front, so INFO starts
 * non-null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import uk.co.selbevel.lebistrotpierre.model.Customer;

public class CustomerResponse extends BaseResponse {

	@Expose
	public String KEY;

	@Expose
	public Customer INFO = new Customer();

}
