/*
 * Lets the user draw areas, lines, circles and points on a Google map and shows their size in
 * metric or imperial units, using either map taps or device location fixes. A mode number in
 * selectedBut (1 area, 2 line, 3 circle, 4 point) decides which map-click listener is installed
 * and which list and measure method the shared handlers use. polyID indexes the selected shape in
 * that mode's list, and measureClick tells whether the next tap starts a shape or extends it.
 * Draggable handle markers in listArray mirror the selected shape's vertices, and dragging
 * rebuilds the shape from them in list order. After edits the changed shape list is passed to io,
 * and each mode switch calls cancel() to wipe the map before redrawing what io returns. Every
 * mode, listener and measure method uses map, so onMapReady must have run first.
 */
package com.cr.takemehome;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Measure extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, LocationListener {
    /**
     * Request code passed with each fine-location permission prompt in onMapReady, radiusGPS and
     * pointGPS.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 111;
    /**
     * Request code for the location-settings resolution dialog started from the settings check in
     * buildGoogleApiClient.
     */
    static final int REQUEST_LOCATION = 199;
    private AdView mAdView;
    EditText address;
    View view;
    IO io = new IO();
    /**
     * Draggable handle markers for the selected shape, in vertex order. The drag listener turns
     * their positions back into the shape's point list, so this order must match the shape's. For
     * a circle it holds the single centre marker; point-mode markers live in pointArray instead.
     */
    ArrayList<Marker> listArray = new ArrayList<>();
    ArrayList<Location> route = new ArrayList<>();
    /**
     * Shapes currently on the map, one list per mode; polyID indexes into the list that matches
     * selectedBut.
     */
    ArrayList<Polygon> polygonsArray = new ArrayList<>();
    ArrayList<Polyline> polylineArray = new ArrayList<>();
    ArrayList<Marker> pointArray = new ArrayList<>();
    ArrayList<Circle> circleArray = new ArrayList<>();
    Marker marker;
    /**
     * True shows metres and kilometres, false feet and miles; getmkm overwrites it from
     * preferences during onCreate.
     */
    Boolean mileskm = true;
    /**
     * Index of the selected shape in the list matching selectedBut. cancel and removePolygon set
     * it to -9999 to mean nothing is selected, and the shape click listeners set it from indexOf.
     */
    int polyID = 0;
    Double altitude = 0.0;
    /**
     * 1 means the next map tap or GPS fix starts a new shape; 2 means it appends to the shape at
     * polyID.
     */
    int measureClick = 1;
    FloatingActionButton mkmBut;
    FloatingActionsMenu menuBut;
    FloatingActionButton earthBut;
    FloatingActionsMenu menuBut2;
    FloatingActionButton gpsOffBut;
    /**
     * True while lineGPS is streaming fixes into a shape. gps() checks it so a second press does
     * not start another stream, and the tab listener and onDestroy check it so updates are
     * stopped.
     */
    boolean gpsOn = false;
    LocationRequest mLocationRequest;
    int number = 1;
    /**
     * Current tool: 1 area, 2 line, 3 circle, 4 point. It stays 0 until onMapReady calls area().
     */
    int selectedBut = 0;
    Context context;
    /**
     * Two-decimal formatter for every displayed measurement, so 1234.5 is shown as 1234.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * True while the hybrid satellite map is shown.
     */
    Boolean isMap = false;
    float zoom;
    LatLng latlong;
    FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap map;
    protected GoogleApiClient mGoogleApiClient;
    private LocationCallback mLocationCallback;
    protected static final String TAG = "basic-location-sample";
    /**
     * Point marker last highlighted by a tap in point mode, kept so the next tap can turn it back
     * to red.
     */
    Marker clickedMarker;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measure);

        // The launching screen passes the camera target as a two-element [latitude, longitude]
        // array plus a zoom, the same format openRoute sends. zoom falls back to 5 when absent. A
        // missing array makes the indexing throw, and that exception is swallowed here.
        try {
            double[] latlongArr = getIntent().getDoubleArrayExtra("latlong");
            latlong = new LatLng(latlongArr[0], latlongArr[1]);
            zoom = getIntent().getFloatExtra("zoom", 5f);
        } catch (Exception e) {

        }
        //hide navigation buttons
        try {
            // Immersive mode hides the navigation bar until the user swipes from the edge. The
            // system clears these flags once the bars are revealed, which is why onStart and
            // onResume apply them again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
        }
        try {
            // The focused view may be null this early. The methods that later receive it (area,
            // stopGPS, removePolygon) never read their View argument.
            view = this.getCurrentFocus();
            context = getBaseContext();
            mkmBut = findViewById(R.id.mkm);
            address = findViewById(R.id.edit_message);
            address.setText(R.string.clickmap);
            earthBut = this.findViewById(R.id.earth_button);

            // Two floating menus: menuBut holds the tool and map-type buttons, and menuBut2 holds
            // new, delete and GPS actions. Both are hidden while GPS recording runs.
            menuBut = this.findViewById(R.id.floatinMenu);
            menuBut2 = this.findViewById(R.id.floatinMenu2);
            // Stop button shown only while recording; pressing it calls stopGPS.
            gpsOffBut = this.findViewById(R.id.stop);
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.the_map)).getMapAsync(this);

            // Builds the Play services client and starts the location-settings check; onStart
            // connects the client.
            buildGoogleApiClient();
            // Needs mkmBut, found above, to set the unit button's title.
            getmkm();

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Request used by lineGPS while recording. It asks for high-accuracy fixes about every
            // 10 s, accepts them as often as every 1 s, and delivers them only after the device
            // has moved at least 10 m, which keeps standing-still jitter out of the recorded
            // shape.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000)
                    .setFastestInterval(1 * 1000) // 1 second, in milliseconds
                    .setSmallestDisplacement(10); //meters

            // Passes each batch of recorded fixes to gpsArDi. It is registered in lineGPS and
            // removed in stopGPS.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    gpsArDi(locationResult);
                }
            };


        } catch (Exception e) {
            e.printStackTrace();
        }

        //ads
        try {

            // Ad setup sits in its own try, so a failure there leaves the measuring screen usable.
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mAdView = findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        //select this screen's tab and switch screens on tab change
        TabLayout tabLayout = findViewById(R.id.tabsMes);
        // Tab index 1 is this screen. It is selected before the listener below is added, so this
        // call does not trigger onTabSelected. getTabAt returns null for a missing tab, which the
        // catch absorbs.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        try {
            tab.select();
        } catch (NullPointerException ex) {

        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Tabs are matched by their visible text. Leaving for Where stops any GPS
                    // recording first, so no updates keep arriving, then ends this activity with
                    // no transition animation.
                    if (tab.getText().equals("Where")) {
                        if (gpsOn) {
                            stopGPS(view);
                        }
                        Measure.super.finish();
                        overridePendingTransition(0, 0);
                    } else if (tab.getText().equals("Route")) {
                        Toast.makeText(context, R.string.aval, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            }
            // The client built in onCreate is connected on every start and paired with the
            // disconnect in onStop.
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    //hide navigation again when resumed
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onResume() {
        super.onResume();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Checked first so a client that is already disconnected is left alone.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception e) {
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // As on the Where tab, recording stops so the location callback is removed.
        if (gpsOn) {
            stopGPS(view);
        }
    }

    //standard code to call menu settings
    @Override public boolean onCreateOptionsMenu(Menu menuItem){
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menufile, menuItem);
        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.about:
                about();
                return true;
            case R.id.close:
                //go to the home screen
                try{
                    // Close brings up the launcher's home screen. This activity is not finished;
                    // its task only moves to the background.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain);
                }catch (Exception e){

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Asks the client to reconnect immediately after a suspension.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shown to the user as a lack of internet whatever the error code is; the code itself is
        // only logged.
        Toast.makeText(this, R.string.no_Internet, Toast.LENGTH_LONG).show();
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }


    @Override
    public void finish() {
        // Suppresses the exit animation whenever this activity finishes through this method.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map=googleMap;
            // Padding moves the built-in map controls and the camera centre 120 px below the top
            // edge.
            map.setPadding(0, 120, 0, 0);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlong, zoom));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The permission prompt is asynchronous, so setMyLocationEnabled runs before
                    // the user answers. Its SecurityException is caught, so addListeners() and
                    // area() still run; my-location stays off for this session.
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    try {
                        map.setMyLocationEnabled(true);
                    } catch (SecurityException ex) {
                    }
                } else {
                    map.setMyLocationEnabled(true);
                }
            } else {
                map.setMyLocationEnabled(true);
            }
            // Installs tap and drag handling, then opens in area mode: saved polygons are reloaded
            // and the area tap listener is armed.
            addListeners();
            area(view);
        } catch (Exception  ex) {
            System.out.println(ex);
        }
    }

    //toggle between satellite and normal map
    public void earthmap(View view) {
        // The button offers the other map type: after a switch to hybrid its title and icon point
        // back to the normal map, and the reverse after a switch to normal.
        try {
            menuBut.collapse();
            if (isMap) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                earthBut.setTitle(getString(R.string.Earth));
                earthBut.setIcon(R.drawable.sat);
                isMap=false;
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                earthBut.setTitle(getString(R.string.Map));
                earthBut.setIcon(R.drawable.map);
                isMap=true;
            }

        } catch (Exception e) {
        }

    }

    public void openRoute() {
        // Sends the current camera target and zoom in the same latlong and zoom extras that
        // onCreate reads, so the next screen opens on the same view. NO_ANIMATION matches the
        // instant tab switches.
        Intent intent = new Intent(this, Route.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        double[] paramOut = {map.getCameraPosition().target.latitude,
                map.getCameraPosition().target.longitude};
        intent.putExtra("latlong", paramOut);
        intent.putExtra("zoom", map.getCameraPosition().zoom);
        startActivity(intent);
    }

    //switches units, changes button title and re-measures the selected shape
    public void mkm(View view) {
        // Flips the unit flag and retitles the button. As in getmkm, the title names the unit now
        // in use.
        if (mileskm) {
            mileskm=false;
            mkmBut.setTitle(getString(R.string.ftmiles));
        } else {
            mileskm=true;
            mkmBut.setTitle(getString(R.string.mkms));
        }
        // polyID is -9999 when nothing is selected, so the check skips re-measuring.
        if (polyID>=0) {
            // Redraws the selected shape's text in the new units. Points (mode 4) have no
            // measurement and fall to default.
            switch (selectedBut) {
                case 1:
                    measureArea(polygonsArray.get(polyID));
                    break;
                case 2:
                    measureLine(polylineArray.get(polyID));
                    break;
                case 3:
                    measureCircle(circleArray.get(polyID));
                    break;
                default:
                    break;
            }
        }
        // Writes the new choice to preferences so getmkm restores it on the next launch.
        savemkm();

    }

    //open the about screen
    public void about() {
        try {
            startActivity(new Intent(this, About.class));
        } catch (Exception e) {

        }
    }


    //builds the api client and asks to turn on location if needed
    protected synchronized void buildGoogleApiClient() {
        try {
            // enableAutoManage ties the client to this activity's lifecycle and sends unresolved
            // connection failures to onConnectionFailed. The Places and Location APIs share this
            // one client.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, 0 /* clientId */, this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();




            // A separate request used only to ask whether the device's location settings can
            // satisfy high-accuracy updates. The recording itself uses mLocationRequest.
            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(10 * 1000);
            locationRequest.setSmallestDisplacement(10); //meters
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true); //always show the dialog
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {

                    final Status status = result.getStatus();

                    // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE both leave things as they are. Only
                    // RESOLUTION_REQUIRED shows the system dialog, tagged with REQUEST_LOCATION.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                status.startResolutionForResult(Measure.this, REQUEST_LOCATION);

                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            break;
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //new area
    public void area(View view){
        // The mode is set before cancel(), which leaves selectedBut alone but wipes every shape
        // and handle from the map and from all lists.
        selectedBut=1;
        cancel();
        //check if there are saved polygons and load them
        ArrayList<PolygonOptions> plg = io.loadPolygons(context);
        // Every returned polygon is redrawn, and the last one becomes the selection: its vertices
        // get handle markers in order and its size is shown. With an empty list nothing is
        // selected, and polyID stays -9999 from cancel.
        try{
            if (plg.size() > 0) {
                for (int i = 0; i < plg.size(); i++) {
                    Polygon polygon = map.addPolygon(plg.get(i));
                    polygonsArray.add(polygon);
                }
                try {
                    for(int i=0; i<plg.get((plg.size()-1)).getPoints().size(); i++){
                        Marker mkr=map.addMarker(new MarkerOptions()
                                .position(plg.get((plg.size()-1)).getPoints().get(i))
                                .draggable(true));
                        listArray.add(mkr);
                    }
                } catch (Exception ex) {
                }
                // Example: three saved polygons leave polyID at 2, the last one.
                polyID=polygonsArray.size()-1;
                measureArea(polygonsArray.get(polyID));
            }
            menuBut.collapse();
        } catch (Exception ex){
            System.out.println(ex.toString());
        }

        // Arms the area tap listener whether or not anything was loaded. measureClick is 1 from
        // cancel, so the first tap starts a new polygon.
        makePolygon();
    }

    //new line
    public void dist(View view){
        // Same flow as area(), but for lines: wipe the map, redraw the returned polylines, give
        // the last one handles and select it, then arm the line tap listener.
        selectedBut=2;
        cancel();
        //check if there are saved lines and load them
        ArrayList<PolylineOptions> pol = io.loadPolyline(context);
        try{
            if (pol.size() > 0) {
                for (int i = 0; i < pol.size(); i++) {
                    Polyline polyline = map.addPolyline(pol.get(i));
                    polylineArray.add(polyline);
                }
                for(int i=0; i<pol.get(pol.size()-1).getPoints().size(); i++){
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(pol.get(pol.size()-1).getPoints().get(i))
                            .draggable(true));
                    listArray.add(mkr);
                }
                polyID=polylineArray.size()-1;
                measureLine(polylineArray.get(polyID));
            }
            menuBut.collapse();
        } catch (Exception ex){
            System.out.println(ex.toString());
        }
        makePolyline();
    }

    public void addRadius(View view){
        // For circles only the last circle's centre gets a handle, since the radius has no marker.
        // Dragging that handle moves the circle's centre.
        cancel();
        selectedBut=3;
        //check if there are saved circles and load them
        ArrayList<CircleOptions> cir = io.loadCircle(context);

        try{
            if (cir.size() > 0) {
                for (int i = 0; i < cir.size(); i++) {
                    Circle circle = map.addCircle(cir.get(i));
                    circleArray.add(circle);
                }
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(circleArray.get(circleArray.size()-1).getCenter())
                        .draggable(true));
                listArray.add(marker);
                polyID=circleArray.size()-1;
                measureCircle(circleArray.get(polyID));
            }
            menuBut.collapse();
        } catch (Exception ex){
            System.out.println(ex.toString());
        }
        makeRadius();
    }

    public void addPoint(View view){
        // Point markers are drawn straight into pointArray and stay draggable, with no handles in
        // listArray; polyID selects the last point.
        cancel();
        selectedBut=4;
        //check if there are saved points and load them
        ArrayList<MarkerOptions> pts = io.loadPoints(context);
        try{
            if (pts.size() > 0) {
                for (int i = 0; i < pts.size(); i++) {
                    Marker point = map.addMarker(pts.get(i));
                    pointArray.add(point);
                }
                polyID=pointArray.size()-1;
            }
            menuBut.collapse();
        } catch (Exception ex){
            System.out.println(ex.toString());
        }
        makePoint();
    }

    //cancel and clear all
    public void cancel(){
        // Resets the state that all modes share. Handles are removed one by one, then map.clear()
        // takes every remaining shape and marker off the map. The lists are emptied so they hold
        // no removed objects.
        address.setText(R.string.clickmap);
        try{
            for(int i=0; i<listArray.size(); i++){
                listArray.get(i).remove();
            }
            listArray.clear();
            polygonsArray.clear();
            polylineArray.clear();
            circleArray.clear();
            pointArray.clear();
            route.clear();
            measureClick=1;
            polyID=-9999;
            map.clear();
            number=1;
            marker=null;
        } catch (Exception ex){
            System.out.println(ex);
        }
    }

    public void newPolygon(View view){
        // Ends the current shape without clearing it: measureClick 1 makes the next tap start a
        // fresh shape, and the listener for the current mode is installed again. Point mode (4)
        // has no branch, so its listener stays in place.
        measureClick=1;
        menuBut2.collapse();
        address.setText(R.string.clickmap);
        if (selectedBut==1){
            makePolygon();
        } else if (selectedBut==2){
            makePolyline();
        } else if (selectedBut==3){
            makeRadius();
        }
    }

    //starts adding polygons
    public void makePolygon(){

        // On the first tap a one-vertex polygon and its handle are created and selected, and
        // measureClick switches to 2. Later taps append to polygonsArray[polyID] through
        // polygonAddPoint. removeMarker drops the previous shape's handles, so listArray holds
        // only this polygon's.
        GoogleMap.OnMapClickListener listener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                if (measureClick==1) {
                    selectedBut=1;
                    removeMarker();
                    measureClick=2;
                    Polygon polygon = map.addPolygon(new PolygonOptions()
                            .add(latlng)
                            .strokeColor(0xff00aa00)
                            .fillColor(0x2200FFFF)
                            .strokeWidth(2f)
                            .clickable(true));
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(latlng)
                            .draggable(true));
                    listArray.add(mkr);
                    polygonsArray.add(polygon);
                    polyID=polygonsArray.size()-1;
                } else {
                    polygonAddPoint(polygonsArray.get(polyID),latlng);
                }
            }
        };
        map.setOnMapClickListener(listener);
    }

    public void polygonAddPoint(Polygon polygon, LatLng latlng){
        try{
            // Example: [A, B, A] becomes [A, B, C] after the last entry is dropped and C is
            // appended.
            List<LatLng> points= polygon.getPoints();
            //drop the closing point before appending
            if (points.size()>1){
                points.remove(points.size()-1);
            }
            points.add(latlng);
            Marker mkr=map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .draggable(true));
            // The outline is updated before measureArea so the text reflects the new vertex. The
            // whole polygonsArray is then passed to io.savePolygons after each added vertex.
            polygon.setPoints(points);
            measureArea(polygon);
            listArray.add(mkr);
            io.savePolygons(polygonsArray, context);
        } catch (Exception ex){
        }
    }

    /**
     * Replaces the whole vertex list. Used by marker dragging, where points is rebuilt from
     * listArray.
     */
    public void changePolygon(Polygon polygon, List<LatLng> points){
        // Any error is swallowed, so a failed update leaves the previous outline and text in
        // place.
        try{
            polygon.setPoints(points);
            measureArea(polygon);
            io.savePolygons(polygonsArray, context);
        } catch (Exception ex){
        }
    }

    //starts adding lines
    public void makePolyline(){

        // Same two-phase tap handling as makePolygon: with measureClick 1 a tap starts a one-point
        // polyline with a handle, and with 2 it appends through polylineAddPoint. Unlike
        // makePolygon, this listener leaves selectedBut unchanged.
        GoogleMap.OnMapClickListener listener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                if (measureClick==1) {
                    removeMarker();
                    measureClick=2;
                    Polyline pl = map.addPolyline(new PolylineOptions()
                            .add(latlng)
                            .clickable(true));
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(latlng)
                            .draggable(true));
                    polylineArray.add(pl);
                    listArray.add(mkr);
                    polyID=polylineArray.size()-1;
                } else {
                    polylineAddPoint(polylineArray.get(polyID),latlng);
                }
            }
        };
        map.setOnMapClickListener(listener);
    }

    public void polylineAddPoint(Polyline pl, LatLng latlng){
        try{
            // A polyline has no closing point, so the tap is simply appended. The length is
            // re-measured and the line list is passed to io.savePolyline each time.
            List<LatLng> points= pl.getPoints();
            points.add(latlng);
            pl.setPoints(points);
            Marker mkr=map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .draggable(true));
            measureLine(pl);
            listArray.add(mkr);
            io.savePolyline(polylineArray, context);
        } catch (Exception ex){
        }
    }

    public void changePolyline(Polyline pl, List<LatLng> points){
        try{
            // Drag counterpart of polylineAddPoint: it replaces all points with those rebuilt from
            // the handles.
            pl.setPoints(points);
            measureLine(pl);
            io.savePolyline(polylineArray, context);
        } catch (Exception ex){
        }
    }

    public void removeMarker(){
        // Removes only the vertex handles from the map. The shapes themselves and the point
        // markers in pointArray are untouched.
        for (Marker mkr : listArray) {
            mkr.remove();
        }
        listArray.clear();
    }

    //click and drag listeners for shapes and markers
    public void addListeners(){
        // Tapping a polygon makes it the selection. Handles are rebuilt from its vertices in
        // order, so each drag maps back to the right vertex, and polyID becomes its index in
        // polygonsArray. measureClick is not reset here, so while drawing, the next map tap
        // extends the polygon now at polyID.
        GoogleMap.OnPolygonClickListener polygonListener = new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                selectedBut=1;
                removeMarker();
                List<LatLng> points = polygon.getPoints();
                for (int i=0; i<points.size(); i++){
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(points.get(i))
                            .draggable(true));
                    listArray.add(mkr);
                }
                measureArea(polygon);
                polyID=polygonsArray.indexOf(polygon);
            }
        };
        map.setOnPolygonClickListener(polygonListener);

        GoogleMap.OnPolylineClickListener polylineListener = new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                selectedBut=2;
                removeMarker();
                List<LatLng> points = polyline.getPoints();
                for (int i=0; i<points.size(); i++){
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(points.get(i))
                            .draggable(true));
                    listArray.add(mkr);
                }
                measureLine(polyline);
                polyID=polylineArray.indexOf(polyline);
            }
        };
        map.setOnPolylineClickListener(polylineListener);

        // Circle taps reset measureClick to 1, so the next map tap opens a new radius dialog. Only
        // the centre gets a handle.
        GoogleMap.OnCircleClickListener circleListener = new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                selectedBut=3;
                removeMarker();
                measureClick=1;
                Marker mkr=map.addMarker(new MarkerOptions()
                        .position(circle.getCenter())
                        .draggable(true));
                listArray.add(mkr);
                measureCircle(circle);
                polyID=circleArray.indexOf(circle);
            }
        };
        map.setOnCircleClickListener(circleListener);

        // In point mode the tapped point turns azure and the previously tapped one turns back to
        // red. On the first tap clickedMarker is null, and the catch skips the reset. Returning
        // true consumes the tap, so the map's default marker behaviour is replaced by the camera
        // pan below.
        GoogleMap.OnMarkerClickListener markerListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedBut==4) {
                    polyID = pointArray.indexOf(marker);
                    try {
                        clickedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    } catch (Exception ex){

                    }
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    clickedMarker=marker;
                }
                map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return true;
            }
        };
        map.setOnMarkerClickListener(markerListener);

        GoogleMap.OnMarkerDragListener dragListener = new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                // Called repeatedly while any marker moves. Points are rebuilt from every handle's
                // current position, index for index, so handle i drives vertex i. Example:
                // dragging the second of three handles yields [h0, h1', h2] as the new outline.
                List<LatLng> points = new ArrayList<LatLng>();
                for (int i = 0; i < listArray.size(); i++) {
                    points.add(i, listArray.get(i).getPosition());
                }
                if (selectedBut==1) {
                    changePolygon(polygonsArray.get(polyID), points);
                    measureArea(polygonsArray.get(polyID));
                } else if (selectedBut==2) {
                    changePolyline(polylineArray.get(polyID), points);
                    measureLine(polylineArray.get(polyID));
                } else if (selectedBut==3) {
                    circleArray.get(polyID).setCenter(marker.getPosition());
                    measureCircle(circleArray.get(polyID));
                    io.saveCircle(circleArray,context);
                } else {
                    io.savePoints(pointArray,context);
                }
            }
            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        };
        map.setOnMarkerDragListener(dragListener);

    }

    /**
     * Used while GPS recording so shape taps and drags cannot change the selection or polyID while
     * fixes arrive. lineGPS clears the map click listener separately, and stopGPS restores these
     * through addListeners.
     */
    public void removeListeners(){
        map.setOnPolygonClickListener(null);
        map.setOnPolylineClickListener(null);
        map.setOnCircleClickListener(null);
        map.setOnMarkerDragListener(null);
        map.setOnMarkerClickListener(null);
    }

    //read preferences
    public void getmkm(){
        // The unit preference key mkm defaults to false, so a first run shows feet and miles. The
        // button title names the unit in use.
        try{
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            mileskm=(mPrefs.getBoolean("mkm", false));
            if (mileskm) {

                mkmBut.setTitle(getString(R.string.mkms));
            } else {

                mkmBut.setTitle(getString(R.string.ftmiles));
            }
        } catch (Exception e){

        }
    }

    //save preferences
    public void savemkm(){
        try{
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("mkm", mileskm);
            // apply() writes in the background, so this call does not wait on disk.
            editor.apply();
        } catch (Exception e){

        }
    }

    //measure area in km or miles
    public void measureArea(Polygon polygon){
        // computeArea gives the enclosed area in square metres, and computeLength gives the length
        // along the vertex list in metres. Each value switches to the larger unit at its own
        // threshold, 100,000 m² for area and 1,000 m for the perimeter, which gives four branches
        // per unit system.
        List<LatLng> points = polygon.getPoints();
        double area = SphericalUtil.computeArea(points);
        double length = SphericalUtil.computeLength(points);
        String meaArea = "";
        // Example in metric: a 50,000 m² field with a 1,200 m perimeter takes the third branch and
        // reads 50000.00 m² and 1.20 km.
        if (mileskm) {
            if (area < 100000 && length < 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area) + " m\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length) + " m";
            } else if (area > 100000 && length < 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area / 1000000) + " km\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length) + " m";
            } else if (area < 100000 && length > 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area) + " m\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length / 1000) + " km";
            } else {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area / 1000000) + " km\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length / 1000) + " km";
            }
        } else {
            // Imperial factors are 10.7639 ft² per m², 3.28084 ft per m, 2,588,881 m² per square
            // mile and 1,609 m per mile. The same 50,000 m² field shows 538195.00 ft² and 0.75
            // miles.
            if (area < 100000 && length < 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area * 10.7639) + " ft\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length * 3.28084) + " ft";
            } else if (area > 100000 && length < 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area / 2588881) + " miles\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length * 3.28084) + " ft";
            } else if (area < 100000 && length > 1000) {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area * 10.7639) + " ft\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length / 1609) + " miles";
            } else {
                meaArea = getString(R.string.AreaBut) + ": " + df.format(area / 2588881) + " miles\u00B2\n" + getString(R.string.Perimeter) + ": " + df.format(length / 1609) + " miles";
            }
        }
        address.setText(meaArea);
    }

    public void measureLine(Polyline poly){
        List<LatLng> path = poly.getPoints();
        // Metric switches to km above 1,000 m, and imperial switches to miles above 1,609 m. For
        // example, 2,500 m shows 2.50 km or 1.55 miles, and 800 m shows 800.00 m or 2624.67 ft.
        double length = SphericalUtil.computeLength(path);
        String dist = "";
        if (mileskm){
            if (length>1000){
                dist ="Length: " + df.format(length/1000) + " km";
            } else {
                dist ="Length: " + df.format(length) + " m";
            }
        } else {
            if (length > 1609) {
                dist ="Length: " + df.format(length/1609) + " miles";
            } else {
                dist ="Length: " + df.format(length*3.28084) + " ft";
            }
        }
        address.setText(dist);
    }

    public void measureCircle(Circle poly){
        // The radius comes straight from the circle in metres, as set by radius(). Both unit
        // systems switch to the larger unit above 1,000 m. For example, 1,500 m reads 1.50 km or
        // 0.93 miles, and 500 m reads 500.00 m or 1640.42 ft.
        Double length = poly.getRadius();
        String dist = "";
        if (mileskm){
            if (length>1000){
                dist ="Radius: " + df.format(length/1000) + " km";
            } else {
                dist ="Radius: " + df.format(length) + " m";
            }
        } else {
            if (length > 1000) {
                dist ="Radius: " + df.format(length/1609) + " miles";
            } else {
                dist ="Radius: " + df.format(length*3.28084) + " ft";
            }
        }
        address.setText(dist);
    }

    //removes the selected shape; -9999 marks that nothing is selected
    public void removePolygon(View view){
        // Deletes only the selected shape: it is removed from the map and from its list, its
        // handles go, and the shorter list is passed to io. Example: with polyID 1 in [P0, P1, P2]
        // the list becomes [P0, P2]. The size checks keep an empty list from being indexed, and
        // polyID ends at -9999 in every case.
        measureClick=1;
        address.setText(R.string.clickmap);
        if (polyID!=-9999){
            if (selectedBut==1){
                if (polygonsArray.size() > 0) {
                    polygonsArray.get(polyID).remove();
                    polygonsArray.remove(polyID);
                    removeMarker();
                    io.savePolygons(polygonsArray, context);
                }
            } else if (selectedBut==2){
                if (polylineArray.size() > 0) {
                    polylineArray.get(polyID).remove();
                    polylineArray.remove(polyID);
                    removeMarker();
                    io.savePolyline(polylineArray, context);
                }
            } else if (selectedBut==3){
                if (circleArray.size() > 0) {
                    circleArray.get(polyID).remove();
                    circleArray.remove(polyID);
                    removeMarker();
                    io.saveCircle(circleArray, context);
                }
            } else if (selectedBut==4){
                if (pointArray.size() > 0) {
                    pointArray.get(polyID).remove();
                    pointArray.remove(polyID);
                    io.savePoints(pointArray, context);
                }
            }
        }
        polyID=-9999;
    }

    public void deleteALL(View view){
        // Clears every shape of the current mode. The list is emptied, cancel() wipes the map and
        // every list, then the now empty list goes to io. cancel leaves selectedBut and the tap
        // listener as they were, so drawing continues in the same mode.
        menuBut2.collapse();
        address.setText(R.string.clickmap);
        if (selectedBut==1){
            if (polygonsArray.size() > 0) {
                polygonsArray.clear();
                cancel();
                io.savePolygons(polygonsArray, context);
            }
        } else if (selectedBut==2){
            if (polylineArray.size() > 0) {
                polylineArray.clear();
                cancel();
                io.savePolyline(polylineArray, context);
            }
        } else if (selectedBut==3){
            if (circleArray.size() > 0) {
                circleArray.clear();
                cancel();
                io.saveCircle(circleArray, context);
            }
        } else if (selectedBut==4){
            if (pointArray.size() > 0) {
                pointArray.clear();
                cancel();
                io.savePoints(pointArray, context);
            }
        }
    }

    public void makeRadius() {
        // Each tap while measureClick is 1 drops the current handles and opens the radius dialog
        // centred on that spot.
        GoogleMap.OnMapClickListener listener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                if (measureClick==1) {
                    removeMarker();
                    radiusPopup(latlng);
                }
            }
        };
        map.setOnMapClickListener(listener);
    }

    public void radiusPopup(LatLng latLngRd){
        try {
            // Builds a one-row dialog with a decimal number field and a label that names the unit,
            // km or miles depending on mileskm.
            LinearLayout lay = new LinearLayout(this);
            final EditText radInput = new EditText(this);
            radInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            radInput.setHint("1.0");
            TextView rdTyp = new TextView(this);
            if (mileskm) {
                rdTyp.setText(R.string.km);
            } else {
                rdTyp.setText(R.string.miles);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            params.gravity = Gravity.CENTER;
            lay.setLayoutParams(params);
            lay.setGravity(Gravity.CENTER);
            lay.addView(radInput);
            lay.addView(rdTyp);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.radii);
            builder.setView(lay);
            // Not cancelable from outside, so it closes only through Go or Cancel; Cancel adds
            // nothing.
            builder.setCancelable(false)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The default radius is one unit in metres, 1,000 or 1,609. Input is
                            // scaled the same way: 2.5 becomes 2,500 m in km mode and 4,022.5 m in
                            // miles mode. Empty or unparsable text makes parseDouble throw, so the
                            // default stands.
                            Double radii;
                            if (mileskm) {
                                radii = 1000.0;
                            } else {
                                radii = 1609.0;
                            }
                            try {
                                if (mileskm) {
                                    radii = Double.parseDouble(radInput.getText().toString()) * 1000;
                                } else {
                                    radii = Double.parseDouble(radInput.getText().toString()) * 1609;
                                }
                            } catch (Exception ep) {

                            }
                            radius(radii, latLngRd);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex){

        }
    }

    /**
     * Takes the radius in metres and tags the circle with it as text. The centre handle goes into
     * listArray, and the new circle becomes the selection before it is measured and the circle
     * list is passed to io.saveCircle.
     */
    public void radius(Double radii, LatLng latlng){
        //meters
        Marker mkr=map.addMarker(new MarkerOptions()
                .position(latlng)
                .draggable(true));
        Circle cir = map.addCircle(new CircleOptions().center(latlng).radius(radii).clickable(true));
        cir.setTag("" + radii);
        listArray.add(mkr);
        circleArray.add(cir);
        polyID=circleArray.size()-1;
        measureCircle(cir);
        io.saveCircle(circleArray, context);
    }

    public void makePoint(){

        // Each tap adds a new draggable point, selects it and passes pointArray to io.
        // removeMarker clears only shape handles, so earlier points stay on the map.
        GoogleMap.OnMapClickListener listener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                if (measureClick==1) {
                    removeMarker();
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(latlng)
                            .draggable(true));
                    pointArray.add(mkr);
                    polyID=pointArray.size()-1;
                    io.savePoints(pointArray,context);
                }
            }
        };
        map.setOnMapClickListener(listener);
    }

    public void gps(View view) {

        // Behaviour depends on the mode: circles and points take one last-known fix, while areas
        // and lines start continuous recording. For recording, the menus are hidden, only the stop
        // button shows, and removeListeners stops taps on shapes from changing the selection
        // mid-recording. gpsOn prevents a second stream.
        measureClick=1;
        if (selectedBut==3){
            radiusGPS();
        } else {
            if (selectedBut == 4) {

                pointGPS();
            } else {
                if (!gpsOn) {
                    address.setText(R.string.recording);
                    gpsOffBut.setVisibility(View.VISIBLE);
                    menuBut.setVisibility(View.INVISIBLE);
                    menuBut2.setVisibility(View.INVISIBLE);
                    removeListeners();
                    lineGPS();
                    gpsOn=true;
                }
            }
        }
    }

    public void stopGPS(View view) {
        // Undoes what gps() set up: menus and listeners are restored, location updates are
        // removed, and tap drawing is re-armed for the mode, because lineGPS cleared the map click
        // listener.
        menuBut2.collapse();
        gpsOffBut.setVisibility(View.INVISIBLE);
        menuBut.setVisibility(View.VISIBLE);
        menuBut2.setVisibility(View.VISIBLE);
        address.setText(R.string.clickmap);
        addListeners();
        gpsOn=false;
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        if (selectedBut==1) {
            // A polygon with fewer than 2 vertices encloses nothing, for example after a single
            // recorded fix, so it is dropped. removePolygon deletes the one at polyID.
            if (polygonsArray.size() > 0 && polygonsArray.get(polygonsArray.size()-1).getPoints().size()<2){
                removePolygon(view);
            }
            io.savePolygons(polygonsArray, context);
            makePolygon();
        } else if (selectedBut==2) {
            io.savePolyline(polylineArray, context);
            makePolyline();
        }
        // The next tap or recording starts a new shape instead of extending the recorded one.
        measureClick=1;
    }

    public void radiusGPS(){
        try{
            // The permission prompt does not block, so the fix is requested straight away, before
            // any answer. A null last location, which can occur, produces no dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }
            // The success listener is bound to this activity and is removed if the activity stops
            // before the location arrives.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                        removeMarker();
                        radiusPopup(latlng);
                    }
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * Same flow as radiusGPS, but the fix becomes a new selected point in pointArray, which is
     * passed to io.savePoints at once.
     */
    public void pointGPS(){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                        removeMarker();
                        Marker mkr=map.addMarker(new MarkerOptions()
                                .position(latlng)
                                .draggable(true));
                        pointArray.add(mkr);
                        polyID=pointArray.size()-1;
                        io.savePoints(pointArray,context);
                    }
                }
            });
        }catch (Exception ex){

        }
    }

    public void lineGPS() {
        try {
            // Without fine or coarse permission it returns before registering, so no updates flow.
            // Otherwise map taps are switched off so that only fixes edit the shape. Updates
            // arrive on mLocationCallback; the null looper delivers them on the calling thread,
            // here the main thread.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setOnMapClickListener(null);
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    null);
        } catch (Exception e) { }
    }

    //adds recorded locations to the current polygon or line
    public void gpsArDi(LocationResult results) {
        // Only the newest fix of each batch is used. In area mode the first fix, while
        // measureClick is 1, creates a one-vertex polygon with a handle and selects it. Later
        // fixes go through polygonAddPoint, which also re-measures and passes the list to io. Line
        // mode does the same with polylines, and gps() starts recording only for these two modes.
        try {
            if (selectedBut==1){
                if (measureClick == 1) {
                    Location location = results.getLastLocation();
                    LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                    removeMarker();
                    measureClick=2;
                    Polygon polygon = map.addPolygon(new PolygonOptions()
                            .add(latlng)
                            .strokeColor(0xff00aa00)
                            .fillColor(0x2200FFFF)
                            .strokeWidth(2f)
                            .clickable(true));
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(latlng)
                            .draggable(true));
                    listArray.add(mkr);
                    polygonsArray.add(polygon);
                    polyID=polygonsArray.size()-1;
                } else {
                    LatLng latlng = new LatLng(results.getLastLocation().getLatitude(), results.getLastLocation().getLongitude());
                    polygonAddPoint(polygonsArray.get(polyID),latlng);
                }
            } else if (selectedBut==2) {
                if (measureClick == 1) {
                    Location location = results.getLastLocation();
                    LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                    removeMarker();
                    measureClick=2;
                    Polyline polyline = map.addPolyline(new PolylineOptions()
                            .add(latlng)
                            .clickable(true));
                    Marker mkr=map.addMarker(new MarkerOptions()
                            .position(latlng)
                            .draggable(true));
                    polylineArray.add(polyline);
                    listArray.add(mkr);
                    polyID=polylineArray.size()-1;
                } else {
                    LatLng latlng = new LatLng(results.getLastLocation().getLatitude(), results.getLastLocation().getLongitude());
                    polylineAddPoint(polylineArray.get(polyID),latlng);
                }
            }
        } catch (Exception e) { }
    }


    /**
     * Required by the LocationListener interface. Recorded fixes come through mLocationCallback
     * instead, so this stays empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

}
