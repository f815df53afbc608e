/*
 * Immutable pair of a place identifier and its display text, set once in the constructor and only
 * read afterwards.
 */
package uk.co.selbevel.lebistrotpierre.model;

public class AutocompletePlace {
    private String placeID;
    private String placeDescription;

    public AutocompletePlace(String id, String description){
        this.placeID = id;
        this.placeDescription = description;
    }

    public String getPlaceID() {
        return placeID;
    }

    public String getPlaceDescription() {
        return placeDescription;
    }
}
