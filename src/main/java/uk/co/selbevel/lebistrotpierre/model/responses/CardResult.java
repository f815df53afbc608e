/*
 * A card record with a key, a status, a double currency amount and integer points, mapped by Gson
 * on top of SCVObject.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import uk.co.selbevel.lebistrotpierre.model.SCVObject;

public class CardResult extends SCVObject {

	@Expose
	public String KEY;

	@Expose
	public String STATUS;

	@Expose
	public double CURRENCY;

	@Expose
	public int POINTS;

}
