/*
 * A bare list of card strings, without inherited CODE or DETAIL; starts empty.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class CustomerCardsResponse {

	@Expose
	public ArrayList<String> CARDS = new ArrayList<String>();

}
