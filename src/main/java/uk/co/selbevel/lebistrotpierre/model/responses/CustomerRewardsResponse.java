/*
 * Status response holding a list of Reward objects; the list starts empty rather than null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.Reward;

public class CustomerRewardsResponse extends BaseResponse {

	@Expose
	public ArrayList<Reward> REWARDS = new ArrayList<Reward>();

}
