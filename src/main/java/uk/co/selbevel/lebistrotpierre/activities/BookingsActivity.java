/*
 * Shows the venues stored in preferences, sorted by NAME, through a LocationsAdapter. Tapping a
 * venue with a non-empty BOOKINGURL opens WebActivity on that URL with a slide-in transition; any
 * other venue produces an alert asking the user to phone instead. The Up button finishes the
 * screen with the reverse slide.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.adapters.LocationsAdapter;
import uk.co.selbevel.lebistrotpierre.model.Venue;

/**
 * BOOKINGS ACTIVITY
 *
 * Lists the stored venues A-Z and opens the booking page of the one picked
 */
public class BookingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns null when no action bar is set, so the Up arrow is
        // configured only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ArrayList<Venue> venues = preferences.getVenues();
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a venue with a null
        // NAME throws NullPointerException here.
        Collections.sort(venues, new Comparator<Venue>() {
            @Override
            public int compare(Venue v1, Venue v2) {
                return v1.NAME.compareTo(v2.NAME);
            }
        });

        // Final so the click listener can read items back from it.
        final LocationsAdapter adapter = new LocationsAdapter(this);
        adapter.setLocations(venues);

        ListView lv_locations = (ListView) findViewById(R.id.lv_locations);
        lv_locations.setAdapter(adapter);
        lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the tapped position indexes the adapter
                // directly.
                Venue venue = adapter.getItem(position);
                // A null URL and an empty one both lead to the alert.
                if (venue.BOOKINGURL != null && venue.BOOKINGURL.length() > 0) {
                    Intent webIntent = new Intent(BookingsActivity.this, WebActivity.class);
                    webIntent.putExtra(WebActivity.WebURLKey, venue.BOOKINGURL);
                    startActivity(webIntent);
                    // Called right after startActivity so the transition applies to that launch.
                    overridePendingTransition(R.anim.slide_from_right_to_center, R.anim.stay);
                } else {
                    alert("Sorry", String.format("Tables at %s can't be booked online. Please call the bistrot.", venue.NAME));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The reverse of the opening pair slides this screen back out to the right.
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
