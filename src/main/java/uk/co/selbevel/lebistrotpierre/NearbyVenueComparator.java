/*
 * Comparator that sorts venues by ascending DISTANCE through Double.compare, which puts NaN
 * distances after all numbers.
 */
package uk.co.selbevel.lebistrotpierre;

import java.util.Comparator;

import uk.co.selbevel.lebistrotpierre.model.Venue;

/**
 * Orders venues by DISTANCE, nearest first.
 */
public class NearbyVenueComparator implements Comparator<Venue> {

    @Override
    public int compare(Venue v1, Venue v2) {
        return Double.compare(v1.DISTANCE, v2.DISTANCE);
    }
}
