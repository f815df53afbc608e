/*
 * Shared status fields for Gson-mapped responses; CODE starts at zero unless overwritten.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

public class BaseResponse {

    @Expose
    public int CODE = 0;

	@Expose
	public String DETAIL;

}
