/*
 * A column name and type pair; toSQL joins them with one space, so ("id", "INTEGER") gives "id
 * INTEGER".
 */
package uk.co.selbevel.lebistrotpierre.model.sql;

public class SQLColumn {

	public String name;
	public String type;

    public SQLColumn (String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String toSQL ()
    {
    	return String.format("%s %s", this.name, this.type);
    }

}
