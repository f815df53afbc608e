/*
 * Status response holding a list of Menu objects; the list starts empty rather than null.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import uk.co.selbevel.lebistrotpierre.model.Menu;

public class MenusResponse extends BaseResponse {

	@Expose
	public ArrayList<Menu> MENUS = new ArrayList<Menu>();

}
