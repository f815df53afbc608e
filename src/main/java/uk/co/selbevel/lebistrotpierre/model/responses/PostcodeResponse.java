/*
 * Holds a postcode lookup's code, message and PostcodeResult list; getErrorMessage maps code 4040
 * to a no-results message and every other code to a generic one.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import java.util.ArrayList;

public class PostcodeResponse {

	public int code;
	public String message;
	public ArrayList<PostcodeResult> result = new ArrayList<PostcodeResult>();

	public String getErrorMessage ()
	{
		String errorMessage;

		switch(code)
		{
			case 4040:
				errorMessage = "Unfortunately, no results were found for postcode '$POSTCODE$'.\n\nPlease enter the address manually.";
				break;
			default:
				// Any other code, e.g. 500, appears as (P500); neither message replaces the
				// $POSTCODE$ token.
				errorMessage = String.format("An unknown error has occurred while attempting to lookup postcode '$POSTCODE$' (P%s).\n\nPlease enter the address manually.", code);
				break;
		}

		return errorMessage;
	}

}
