/*
 * Shows the venues both as a searchable list and as map pins, with slide animations to switch
 * between the two. Venues start from the Preferences cache sorted by name. loadVenues then
 * refreshes them from the API on create and on pull-to-refresh, and writes the result to the
 * cache, the adapter and the map. updateMap draws the pins when the map finishes loading and after
 * each successful fetch, and does nothing while the map is not ready. The locate button runs
 * GetCurrentLocationAsync, which shows a copy of the list sorted by distance from the device; a
 * second press restores the name order.
 */
package uk.co.selbevel.lebistrotpierre.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.selbevel.lebistrotpierre.APIConnectionAsync;
import uk.co.selbevel.lebistrotpierre.FontCacheHelper;
import uk.co.selbevel.lebistrotpierre.NearbyVenueComparator;
import uk.co.selbevel.lebistrotpierre.R;
import uk.co.selbevel.lebistrotpierre.adapters.LocationsAdapter;
import uk.co.selbevel.lebistrotpierre.model.Venue;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.VenuesResponse;

/**
 * The map callback feeds the pins, TextWatcher drives the search filter, and the Google API client
 * callbacks are implemented but left empty.
 */
public class LocationsActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextWatcher {

    private static int REQUEST_CHECK_SETTINGS = 404;

    /**
     * Master list in name order; the nearby view works on a copy, so this order survives.
     */
    private ArrayList<Venue> _venues = new ArrayList<>();
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LocationsAdapter _adapter;
    private GoogleApiClient mGoogleApiClient;
    private ImageButton _btn_locateUser;
    /**
     * Holds the last fix from GetCurrentLocationAsync and is reset to null when a lookup finds
     * none.
     */
    private Location mCurrentLocation;
    /**
     * Declares its own preferences, hiding the one BaseActivity creates; all code in this class
     * reads and writes this instance.
     */
    private Preferences preferences;
    /**
     * True while the list shows the distance-sorted copy; the locate button reads it to choose
     * between the two views.
     */
    private Boolean _isShowingNearby = false;

    /**
     * Null until onMapReady runs; updateMap checks for that.
     */
    private GoogleMap _map;
    private SupportMapFragment _mapFragment;
    /**
     * Lets a marker tap find its venue; updateMap fills it.
     */
    private Map<Marker,Venue> markerVenueMap = new HashMap<>();
    private ListView _lv_locations;
    private EditText et_locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locations);

        preferences = new Preferences(this);

        // The client is only built here; the connection is made in onStart and dropped in onStop.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        _mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later, through onMapReady.
        _mapFragment.getMapAsync(this);

        Typeface voltaireSerif = FontCacheHelper.getFont(getAssets(),"VoltaireSerif-Regular.otf");
        FontCacheHelper.getFont(getAssets(),"Folio_Light.ttf");

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final LinearLayout ll_listContainer = (LinearLayout)findViewById(R.id.ll_listContainer);
        _lv_locations = (ListView)findViewById(R.id.lv_locations);
        et_locations = (EditText)findViewById(R.id.et_locations);

        if (et_locations != null){
            et_locations.setHint("Find a bistrot");
            et_locations.addTextChangedListener(this);
            et_locations.setTextColor(ContextCompat.getColor(this,R.color.leBistrotBlack));
            // Losing focus hides the keyboard, so the clearFocus calls in the tab handlers and
            // onResume also dismiss it.
            et_locations.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus){
                        hideSoftKeyboard(LocationsActivity.this, et_locations);
                    }
                }
            });
        }

        _btn_locateUser = (ImageButton)findViewById(R.id.btn_locateUser);
        _btn_locateUser.getDrawable().setColorFilter(ContextCompat.getColor(this,R.color.leBistrotBaseBlue), PorterDuff.Mode.SRC_ATOP);
        _btn_locateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A first press looks up the location asynchronously, and the icon and flag change
                // only once a fix arrives in onPostExecute. A second press restores the
                // name-ordered list and the blue icon.
                if (!_isShowingNearby) {
                    GetCurrentLocationAsync mGetCurrentLocationAsync = new GetCurrentLocationAsync();
                    mGetCurrentLocationAsync.execute();
                } else {
                    _adapter.setLocations(_venues);
                    _btn_locateUser.setImageResource(R.drawable.ic_my_location_white_24dp);
                    _btn_locateUser.getDrawable().setColorFilter(ContextCompat.getColor(LocationsActivity.this,R.color.leBistrotBaseBlue), PorterDuff.Mode.SRC_ATOP);
                    _isShowingNearby = false;
                }

            }
        });

        final Button btn_search = (Button)findViewById(R.id.btn_search);
        if (btn_search != null){
            // The list tab starts out selected.
            btn_search.setSelected(true);
        }

        final Button btn_map = (Button)findViewById(R.id.btn_map);
        final LinearLayout ll_mapContainer = (LinearLayout)findViewById(R.id.ll_mapContainer);
        if (btn_search != null){
            btn_search.setTypeface(voltaireSerif);
            btn_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Which container is visible decides what takes touches; the animations only
                    // move the containers on screen.
                    ll_mapContainer.setVisibility(View.GONE);

                    Animation anim = AnimationUtils.loadAnimation(LocationsActivity.this,R.anim.slide_from_left_to_center);
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clearing the finished animation leaves the list at its laid-out
                            // place, which is on screen.
                            ll_listContainer.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    ll_listContainer.startAnimation(anim);

                    Animation mapAnim = AnimationUtils.loadAnimation(LocationsActivity.this,R.anim.slide_from_center_to_right);
                    mapAnim.setFillEnabled(true);
                    mapAnim.setFillAfter(true);
                    mapAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ll_mapContainer.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    ll_mapContainer.startAnimation(mapAnim);

                    btn_map.setSelected(false);
                    btn_search.setSelected(true);
                    // The search field is shown only in list mode.
                    et_locations.setVisibility(View.VISIBLE);

                    if (et_locations.hasFocus()){
                        et_locations.clearFocus();
                    }
                }
            });
        }

        if (btn_map != null){
            btn_map.setTypeface(voltaireSerif);
            btn_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ll_mapContainer.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(LocationsActivity.this,R.anim.slide_from_right_to_center);
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);
                    ll_mapContainer.startAnimation(anim);

                    Animation animListContainer = AnimationUtils.loadAnimation(LocationsActivity.this,R.anim.slide_from_center_to_left);
                    animListContainer.setFillEnabled(true);
                    animListContainer.setFillAfter(true);
                    // These animations are never cleared, so fill-after holds the list off screen
                    // and the map in place until the list tab is pressed.
                    ll_listContainer.startAnimation(animListContainer);

                    et_locations.setVisibility(View.GONE);

                    btn_map.setSelected(true);

                    if (btn_search != null){
                        btn_search.setSelected(false);
                    }

                    if (et_locations.hasFocus()){
                        et_locations.clearFocus();
                    }
                }
            });
        }

        _adapter = new LocationsAdapter(this);

        // Starts from the cached venues, sorted by name, so the list has content before the
        // network fetch in loadVenues returns.
        _venues = preferences.getVenues();
        Collections.sort(_venues, new AlphabeticalVenueComparator());
        _adapter.setLocations(_venues);

        _swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
        if (_swipeRefreshLayout != null) {
            _swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.leBistrotAccentOrange);
            _swipeRefreshLayout.setColorSchemeResources(R.color.leBistrotNeutralWhite);
            _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Each pull fetches again from the API; the spinner is stopped in loadVenues,
                    // either in its callback or in its offline branch.
                    loadVenues(_adapter);
                }
            });
        }

        _lv_locations.setAdapter(_adapter);
        _lv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Venue selectedVenue = _adapter.getItem(position);
                Intent venueIntent = new Intent(LocationsActivity.this, VenueActivity.class);
                // The no-animation flag and overridePendingTransition(0, 0) together turn off the
                // opening transition; the marker tap handler does the same.
                venueIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                venueIntent.putExtra("selectedVenue",selectedVenue);
                startActivity(venueIntent);
                overridePendingTransition(0,0);
            }
        });

        loadVenues(_adapter);
    }

    @Override
    protected void onStart() {
        // Connecting here lets location lookups run; GetCurrentLocationAsync returns null while
        // the client is not connected.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus also hides the keyboard, through the focus listener set in onCreate.
        if (et_locations.hasFocus()){
            et_locations.clearFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            finish();
            // The screen underneath stays put while this one slides off to the right;
            // onBackPressed uses the same exit.
            overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Loads up the venues from the online API
     */
    private void loadVenues(final LocationsAdapter adapter){
        // Unlike BaseActivity.loadVenues, this always fetches. When offline it shows the alert and
        // stops the refresh spinner.
        if (isNetworkAvailable()) {
            APIConnectionAsync getVenuesAsync = new APIConnectionAsync("venues/full","GET", new APIConnectionAsync.OnResponseCompletionListener() {
                @Override
                public void onResponseCompletion(BaseResponse response) {
                    if (response != null) {
                        try {
                            if (response.CODE == 200) {
                                if (response instanceof VenuesResponse){
                                    VenuesResponse venuesResponse = (VenuesResponse)response;
                                    // The new list replaces _venues and is then sorted, cached,
                                    // shown and pinned, in that order. A non-200 reply changes
                                    // nothing but still stops the spinner.
                                    _venues = venuesResponse.VENUES;
                                    Collections.sort(_venues, new AlphabeticalVenueComparator());
                                    preferences.setVenues(_venues);
                                    adapter.setLocations(_venues);
                                    updateMap(_map, _venues);
                                }
                            }

                            _swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e) {
                            // we have an error
                            e.printStackTrace();
                        }
                    }
                }
            });

            getVenuesAsync.execute();
        } else {
            showNoInternetAlert();
            _swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Once the map is stored, later fetches draw pins directly; venues that were already
        // present are drawn by the load callback below.
        _map = map;
        _map.getUiSettings().setZoomControlsEnabled(true);
        _map.getUiSettings().setMyLocationButtonEnabled(true);
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                updateMap(_map, _venues);

            }
        });

        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning true consumes the tap, so the default info window and camera move do
                // not happen. A marker that is not in the map falls back to the default behaviour.
                Venue selectedVenue = markerVenueMap.get(marker);
                if (selectedVenue != null) {
                    Intent venueIntent = new Intent(LocationsActivity.this, VenueActivity.class);
                    venueIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    venueIntent.putExtra("selectedVenue",selectedVenue);
                    startActivity(venueIntent);
                    overridePendingTransition(0,0);
                    return true;
                }

                return false;
            }
        });

        _map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });


    }

    private void updateMap(GoogleMap map, ArrayList<Venue> venues) {

        try {

            if (map != null) {
                // An empty list leaves the existing pins and the camera as they are.
                if (venues.size() > 0) {
                    // Removes the previous pins so that a refresh does not draw duplicates.
                    map.clear();
                    LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                    for (Venue venue : venues) {
                        LatLng position = new LatLng(venue.getPOSTAL_LAT(), venue.getPOSTAL_LON());
                        BitmapDescriptor bmd = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
                        Marker marker = map.addMarker(new MarkerOptions().position(position).title(venue.NAME));
                        marker.setIcon(bmd);
                        // add the marker to the bounds
                        bounds.include(position);
                        markerVenueMap.put(marker, venue);
                    }
                    // Fits the camera to every venue with 20 pixels of padding. This bounds update
                    // needs a laid-out map, which is why it runs from onMapLoaded; any exception
                    // is printed and swallowed.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 20));
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Both branches pass the current text, empty or not, to the adapter's filter, which runs
        // asynchronously.
        if (TextUtils.isEmpty(editable.toString())){
            _adapter.getFilter().filter("");
        } else {
            _adapter.getFilter().filter(editable.toString());
        }

        _lv_locations.setAdapter(_adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_from_center_to_right);
    }

    /**
     * The connection callbacks do nothing; the location code checks isConnected when it runs
     * instead.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Looks up the device location off the main thread, then switches the list to nearby order on
     * the main thread.
     */
    private class GetCurrentLocationAsync extends AsyncTask<Void,Void,Location> {

        /**
         * Set by getLastLocation or later by the update listener; it stays null when permission is
         * missing or the client is disconnected.
         */
        private Location _location;


        public GetCurrentLocationAsync(){

        }


        @Override
        protected Location doInBackground(Void... voids) {

            // Asks for permission only when neither fine nor coarse location is granted; that run
            // returns null, so nothing changes on screen.
            if (ActivityCompat.checkSelfPermission(LocationsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(LocationsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(LocationsActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);

            } else {

                if (mGoogleApiClient.isConnected()) {

                    // When there is no last known fix, low-power updates start, delivered on the
                    // main looper since this thread has none. The first update is stored in
                    // _location and stops the updates, but by then this method has already
                    // returned null.
                    if ((_location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)) == null) {
                        LocationRequest mLocationRequest = new LocationRequest();
                        // Updates come every 10 s, and at most every 5 s, at low power.
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                _location = location;
                                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            }
                        }, Looper.getMainLooper());
                    }
                }
            }

            return _location;



        }

        @Override
        protected void onPostExecute(Location location) {
            super.onPostExecute(location);

            // With no fix, the list and the button keep their current state.
            if (location == null){
                mCurrentLocation = null;
            } else {
                mCurrentLocation = location;
                // Shallow copy: sorting it leaves _venues in name order, but DISTANCE is written
                // onto the same Venue objects.
                ArrayList<Venue> nearbyVenues = new ArrayList<>(_venues);
                // A point as the decimal separator whatever the device's locale, so that
                // parseDouble reads the text back.
                DecimalFormat distanceFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.UK));
                for (Venue v : nearbyVenues){
                    // distance in metres, stored as miles to one decimal place
                    float dist[] = new float[1];
                    Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), v.getPOSTAL_LAT(), v.getPOSTAL_LON(), dist);
                    // Metres times 0.000621371 gives miles, and "#.#" rounds that to one decimal
                    // place. For example, 2500 m gives 1.553, stored as 1.6, and 1609 m gives
                    // 0.99978, formatted as "1" and stored as 1.0.
                    v.DISTANCE = Double.parseDouble(distanceFormat.format(dist[0] * 0.000621371));
                }

                Collections.sort(nearbyVenues, new NearbyVenueComparator());
                // The sorted copy and the fix go to the adapter, and the white navigation icon
                // marks nearby mode.
                _adapter.setLocations(nearbyVenues,mCurrentLocation);
                _isShowingNearby = true;
                _btn_locateUser.setImageResource(R.drawable.ic_navigation_white_24dp);
                _btn_locateUser.getDrawable().setColorFilter(ContextCompat.getColor(LocationsActivity.this,android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public class AlphabeticalVenueComparator implements Comparator<Venue> {

        @Override
        public int compare(Venue v1, Venue v2){
            // String.compareTo is case-sensitive and compares character codes, so "Zed" sorts
            // before "apple".
            return v1.NAME.compareTo(v2.NAME);
        }
    }
}
