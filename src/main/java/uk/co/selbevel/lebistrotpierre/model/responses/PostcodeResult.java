/*
 * One address record from a postcode lookup, with location, administrative and delivery-point
 * fields; getAddressLines builds a display list from the three address lines and the post town.
 */
package uk.co.selbevel.lebistrotpierre.model.responses;

import java.util.ArrayList;

public class PostcodeResult {

	public String postcode;

	public int eastings;
	public int northings;
	public String country;
	public String administrative_county;
	public String traditional_county;
	public String district;
	public String ward;
	public String postcode_type;
	public String su_organisation_indicator;

	public double latitude;
	public double longitude;

	public String postal_county;
	public String post_town;
	public String dependant_locality;
	public String double_dependant_locality;
	public String thoroughfare;
	public String dependant_thoroughfare;

	public String building_number;
	public String building_name;
	public String sub_building_name;
	public int udprn;
	public String po_box;
	public String delivery_point_suffix;
	public String line_1;
	public String line_2;
	public String line_3;

	public String premise;
	public String postcode_inward;
	public String postcode_outward;

	public String organisation_name;
	public String department_name;
	public String county;

	/**
	 * Returns a new list in the order line_1, line_2, line_3, post_town, skipping null or empty
	 * values; e.g. line_1 "A", line_2 null, line_3 "" and post_town "T" give ["A", "T"].
	 */
	public ArrayList<String> getAddressLines ()
	{
		ArrayList<String> addressLines = new ArrayList<String>();

		try
		{
			// Checking null before length() keeps an absent field from being added or from
			// throwing.
			if(line_1 != null && line_1.length() > 0) addressLines.add(line_1);
			if(line_2 != null && line_2.length() > 0) addressLines.add(line_2);
			if(line_3 != null && line_3.length() > 0) addressLines.add(line_3);

			if(post_town != null && post_town.length() > 0) addressLines.add(post_town);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return addressLines;
	}

}
