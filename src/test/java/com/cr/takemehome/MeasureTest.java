/*
 * Drives Measure under Robolectric as a user would, then checks both the screen and what IO saved.
 * Every test first calls a start helper, which builds the activity, drains the main looper and
 * waits for the map, so that map and mapView are set. tap, drag, click and radiusDialog all act
 * through those fields and drain the looper after each step, so callbacks have run before any
 * assert. Touch positions are pixel offsets from the centre of the map's usable area, so equal
 * offsets hit equal spots at the default camera. Saved files outlive a start call within one test,
 * and the restart test relies on that.
 */
package com.cr.takemehome;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of the Measure screen, driven as a user does: its buttons, touches on the map's view,
 * the radius dialog, the options menu and the tabs; then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * The hint the tests expect in the field whenever no shape is being measured.
     */
    private static final String CLICK_MAP = "Tap the map to start measuring";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a fresh instance for each test, so app and the location manager are taken anew
     * each time.
     */
    private final LocationManager locations = app.getSystemService(LocationManager.class);
    /**
     * Kept so a test can drive the activity's lifecycle, as the GPS test does when it destroys the
     * screen while recording.
     */
    private ActivityController<Measure> controller;
    private Measure screen;
    /**
     * Stays null until start's getMapAsync callback runs on the looper.
     */
    private GoogleMap map;
    private View mapView;

    @Before
    public void grantLocation() {
        // Granted before every test, so start sees location as allowed unless a test revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void opensInPolygonModeAtTheCameraTheHomeScreenPasses() {
        // The preference must be stored before the activity is built, or the unit button would
        // read "ft / miles".
        metric();
        start(new Intent(app, Measure.class).putExtra("latlong", new double[]{48.2, 16.4}).putExtra("zoom", 12f));
        // Tab 1 is the measuring tab; tab 0 and tab 2 are the Where and Route tabs tested further
        // down.
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tabsMes)).getSelectedTabPosition());
        assertEquals("m / km", title(R.id.mkm));
        // With the GPS provider enabled, no location-settings screen is asked for, unlike the test
        // with location off.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(new LatLng(48.2, 16.4), map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0);
        assertTrue(map.isMyLocationEnabled());
        // selectedBut 1 is the value the screen starts with when it opens in polygon mode.
        assertEquals(1, screen.selectedBut);
        assertEquals(CLICK_MAP, field());
        // a first run without the permission asks for it and still measures
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A second activity built from the default intent; the permission check runs again, now
        // denied.
        start();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A tap at the centre must still start a polygon, even though the permission was refused.
        tap(0, 0);
        assertEquals(1, screen.polygonsArray.size());
    }

    @Test
    public void polygonTapsAddVerticesMeasureAndSave() {
        start();
        // Three taps, with the vertices at (-20,-20), (20,-20) and (0,20) px from the centre.
        triangle(-20, -20, 40);
        List<LatLng> outline = screen.polygonsArray.get(0).getPoints();
        // the closing point is dropped before each new vertex: three vertices, closed on the first
        assertEquals(4, outline.size());
        assertEquals(outline.get(0), outline.get(3));
        // Markers in listArray mirror the vertices one for one, so the third marker sits on the
        // third vertex.
        assertEquals(outline.get(2), screen.listArray.get(2).getPosition());
        // No preference was stored, so the screen measures in imperial units and the area comes
        // out in ft².
        assertTrue(field(), field().matches("Area: [0-9.]+ ft²\nPerimeter: [0-9.]+ ft"));
        // The file already holds the closed outline, so the shape is saved after every tap and no
        // explicit save is needed.
        assertEquals(outline, new IO().loadPolygons(app).get(0).getPoints());
    }

    @Test
    public void lineTapsMeasureTheLengthAndSave() {
        start();
        click("Line");
        // The two taps are 200 px apart at zoom 15, so the line has exactly two vertices.
        tap(-100, 0);
        tap(100, 0);
        assertEquals(2, screen.polylineArray.get(0).getPoints().size());
        assertTrue(field(), field().matches("Length: [0-9.]+ ft"));
        assertEquals(screen.polylineArray.get(0).getPoints(), new IO().loadPolyline(app).get(0).getPoints());
    }

    @Test
    public void circleTapTakesItsRadiusFromTheDialog() {
        metric();
        start();
        click("Circle");
        tap(-100, 0);
        // In metric mode the dialog takes kilometres: 0.2 becomes 200 m, shown with two decimals.
        radiusDialog("0.2", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Radius: 200.00 m", field());
        tap(0, 40);
        // The negative button cancels, so the count below stays at one circle.
        radiusDialog("5", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, screen.circleArray.size());
        // an empty field keeps 1 km, or 1 mile in imperial units
        tap(100, 0);
        radiusDialog("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Radius: 1000.00 m", field());
        // The unit button switches to imperial before the last circle.
        screen.findViewById(R.id.mkm).performClick();
        tap(0, -50);
        radiusDialog("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Radius: 1.00 miles", field());
        // The third saved circle is the one of 1 mile, stored in metres as exactly 1 × 1609, so
        // the file always holds metres.
        assertEquals(1609, new IO().loadCircle(app).get(2).getRadius(), 0);
    }

    @Test
    public void pointTapsAddPointsAndATappedPointIsCentred() {
        start();
        click("Point");
        tap(-60, 0);
        tap(60, 0);
        Marker first = screen.pointArray.get(0);
        assertEquals(first.getPosition(), new IO().loadPoints(app).get(0).getPosition());
        assertEquals(2, new IO().loadPoints(app).size());
        // Tapping the first point's spot selects that marker instead of adding a third point, and
        // the camera moves to its position.
        tap(-60, 0);
        assertSame(first, screen.clickedMarker);
        assertEquals(first.getPosition(), map.getCameraPosition().target);
    }

    @Test
    public void tappingAShapeSelectsIt() {
        start();
        // Vertices at (-140,-40), (-60,-40) and (-100,40); the later tap at (-100,-13) lies inside
        // this triangle and outside the second one, whose vertices are (20,-40), (140,-40) and
        // (80,80).
        triangle(-140, -40, 80);
        String firstMeasure = field();
        click("New shape");
        triangle(20, -40, 120);
        tap(-100, -13);
        // polyID is the index of the selected shape; selecting brings back its measure and puts
        // the markers on its vertices.
        assertEquals(0, screen.polyID);
        assertEquals(firstMeasure, field());
        assertEquals(screen.polygonsArray.get(0).getPoints(), positions(screen.listArray));
        click("Line");
        tap(-100, 0);
        tap(0, 0);
        click("New shape");
        tap(20, 50);
        tap(120, 50);
        // (-50,0) lies on the first line, from (-100,0) to (0,0), and not on the second, at y =
        // 50.
        tap(-50, 0);
        assertEquals(0, screen.polyID);
        assertEquals(screen.polylineArray.get(0).getPoints(), positions(screen.listArray));
        click("Circle");
        tap(-100, 0);
        radiusDialog("0.2", DialogInterface.BUTTON_POSITIVE);
        tap(100, 0);
        radiusDialog("0.1", DialogInterface.BUTTON_POSITIVE);
        tap(-100, 30);
        assertEquals(0, screen.polyID);
        // Imperial mode, so 0.2 miles = 0.2 × 1609 = 321.8 m, and 321.8 / 0.3048 = 1055.77 ft;
        // that is the first circle's measure, reselected by the tap inside it.
        assertEquals("Radius: 1055.77 ft", field());
        assertEquals(screen.circleArray.get(0).getCenter(), screen.listArray.get(0).getPosition());
    }

    @Test
    public void draggingAMarkerReshapesMeasuresAndSaves() {
        start();
        triangle(-20, -20, 40);
        String before = field();
        // (0,20) is the triangle's third vertex; down on its marker, a move and up drag it 50 px
        // lower.
        drag(0, 20, 0, 70);
        assertNotEquals(before, field());
        // The dragged marker's vertex follows it, and the measure and the file are refreshed.
        assertEquals(screen.listArray.get(2).getPosition(), screen.polygonsArray.get(0).getPoints().get(2));
        assertEquals(screen.polygonsArray.get(0).getPoints(), new IO().loadPolygons(app).get(0).getPoints());
        click("Circle");
        tap(60, 0);
        radiusDialog("0.1", DialogInterface.BUTTON_POSITIVE);
        // Dragging the circle's centre marker moves the circle, and the saved centre follows.
        drag(60, 0, 60, 40);
        assertEquals(screen.listArray.get(0).getPosition(), new IO().loadCircle(app).get(0).getCenter());
        click("Point");
        tap(-60, 0);
        LatLng placed = screen.pointArray.get(0).getPosition();
        drag(-60, 0, -60, 40);
        // The saved position must differ from where the point was placed and match where it was
        // dropped, so the file is rewritten after the drag.
        assertNotEquals(placed, new IO().loadPoints(app).get(0).getPosition());
        assertEquals(screen.pointArray.get(0).getPosition(), new IO().loadPoints(app).get(0).getPosition());
    }

    @Test
    public void unitButtonSwitchesInEveryModeAndRemeasures() {
        start();
        // Switching with no shapes, in every mode, must neither fail nor skip the title or the
        // preference.
        for (String mode : new String[]{"Area", "Line", "Circle", "Point"}) {
            click(mode);
            switchUnits();
        }
        click("Line");
        tap(-100, 0);
        tap(100, 0);
        assertTrue(field(), field().matches("Length: [0-9.]+ ft"));
        // An existing line is measured again in the new units, from ft to m.
        switchUnits();
        assertTrue(field(), field().matches("Length: [0-9.]+ m"));
        click("Delete all");
        // Switching after every shape is gone must still work.
        switchUnits();
    }

    private void switchUnits() {
        // mileskm true means metric: from metric, one press must show "ft / miles", so the title
        // names the units now in use.
        boolean metric = screen.mileskm;
        screen.findViewById(R.id.mkm).performClick();
        assertEquals(metric ? "ft / miles" : "m / km", title(R.id.mkm));
        // The default passed to getBoolean is the old value, so a missing key makes the check
        // fail.
        assertEquals(!metric, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mkm", metric));
    }

    @Test
    public void mapTypeButtonSwitchesHybridAndNormal() {
        start();
        FloatingActionButton earth = screen.findViewById(R.id.earth_button);
        earth.performClick();
        // The title names the map type a further press will switch to.
        assertEquals("Map", earth.getTitle());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        earth.performClick();
        assertEquals("Earth", earth.getTitle());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void newShapeStartsAFreshShapeOnTheNextTap() {
        start();
        triangle(-20, -20, 40);
        click("New shape");
        // New shape clears the measure, and the next tap starts a second polygon with a single
        // vertex, leaving the first with its four points.
        assertEquals(CLICK_MAP, field());
        tap(100, 40);
        assertEquals(2, screen.polygonsArray.size());
        assertEquals(4, screen.polygonsArray.get(0).getPoints().size());
        assertEquals(1, screen.polygonsArray.get(1).getPoints().size());
    }

    @Test
    public void removeTakesTheSelectedShapeAndDeleteAllTakesTheRest() {
        start();
        triangle(-140, -40, 80);
        Polygon first = screen.polygonsArray.get(0);
        click("New shape");
        triangle(20, -40, 80);
        // The newest triangle is the selected one, so it is removed and the first stays as the
        // same object.
        click("Remove selected");
        assertEquals(1, screen.polygonsArray.size());
        assertSame(first, screen.polygonsArray.get(0));
        // The file is rewritten on removal, so one polygon is left on disk.
        assertEquals(1, new IO().loadPolygons(app).size());
        click("Delete all");
        assertEquals(CLICK_MAP, field());
        assertTrue(screen.polygonsArray.isEmpty());
        assertTrue(new IO().loadPolygons(app).isEmpty());
    }

    @Test
    public void gpsRecordsPolygonsAndLinesAndPlacesCirclesAndPoints() {
        start();
        click("GPS");
        // GPS in polygon mode records rather than places, and shows the Stop GPS button while it
        // does.
        assertEquals("Recording your route from GPS…", field());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stop).getVisibility());
        // Readings 2 s apart; three of them give a polygon closed on its first point, hence the
        // four saved points.
        fix(0, 0, 1);
        fix(0.001, 0, 3);
        fix(0.001, 0.001, 5);
        click("Stop GPS");
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.stop).getVisibility());
        assertEquals(4, new IO().loadPolygons(app).get(0).getPoints().size());
        click("Line");
        click("GPS");
        fix(0.002, 0, 7);
        fix(0.003, 0, 9);
        click("Stop GPS");
        assertEquals(2, new IO().loadPolyline(app).get(0).getPoints().size());
        // Circle and point modes use the last known location at once instead of recording, so it
        // is set first.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(0.01, 0.02, 11));
        click("Circle");
        click("GPS");
        // The circle's radius still comes from the dialog; its centre is the last known location.
        radiusDialog("0.1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(new LatLng(0.01, 0.02), new IO().loadCircle(app).get(0).getCenter());
        click("Point");
        click("GPS");
        assertEquals(new LatLng(0.01, 0.02), new IO().loadPoints(app).get(0).getPosition());
        // leaving while recording stops the updates
        click("Line");
        click("GPS");
        // Destroying the screen while a line is recording must unregister its location listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gpsPolygonUnderTwoPointsIsDroppedAtStop() {
        start();
        click("GPS");
        fix(0, 0, 1);
        // A recorded polygon exists from the first reading, but with under two points it is
        // removed at stop, from the screen and from the file.
        assertEquals(1, screen.polygonsArray.size());
        click("Stop GPS");
        assertTrue(screen.polygonsArray.isEmpty());
        assertTrue(new IO().loadPolygons(app).isEmpty());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shapesComeBackWhenTheirModeOpensAndAfterARestart() {
        start();
        triangle(-20, -20, 40);
        String polygonMeasure = field();
        List<LatLng> polygon = screen.polygonsArray.get(0).getPoints();
        click("Line");
        tap(-100, 0);
        tap(100, 0);
        List<LatLng> line = screen.polylineArray.get(0).getPoints();
        click("Circle");
        tap(0, 0);
        // Imperial by default, so the radius saved is 0.2 × 1609 = 321.8 m, which the restart
        // check below expects exactly.
        radiusDialog("0.2", DialogInterface.BUTTON_POSITIVE);
        click("Point");
        tap(60, 0);
        LatLng point = screen.pointArray.get(0).getPosition();
        click("Line");
        // Leaving Line mode and opening it again reloads the same line.
        assertEquals(line, screen.polylineArray.get(0).getPoints());

        // A second activity reads everything back from the files; the polygon's measure is shown
        // as soon as it opens.
        start();
        assertEquals(polygonMeasure, field());
        assertEquals(polygon, screen.polygonsArray.get(0).getPoints());
        click("Line");
        assertEquals(line, screen.polylineArray.get(0).getPoints());
        click("Circle");
        Circle circle = screen.circleArray.get(0);
        assertEquals(0.2 * 1609, circle.getRadius(), 0);
        assertEquals(circle.getCenter(), screen.listArray.get(0).getPosition());
        click("Point");
        assertEquals(point, screen.pointArray.get(0).getPosition());
    }

    @Test
    public void optionsMenuOpensAboutAndClosesToHome() {
        // An intent without camera extras; the options menu does not need them.
        start(new Intent(app, Measure.class));
        ShadowActivity shadow = shadowOf(screen);
        shadow.clickMenuItem(R.id.about);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        About aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        TextView text = (TextView) ((ViewGroup) aboutScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The text starts with the app name, which resolves to "Map Area Measure" here.
        assertTrue(text.getText().toString().startsWith("Map Area Measure\n"));
        shadow.clickMenuItem(R.id.close);
        Intent home = shadow.getNextStartedActivity();
        // Close sends the user to the home screen with a main, home-category intent.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void routeTabSaysNotYetAndWhereTabStopsGpsAndFinishes() {
        start();
        TabLayout tabs = screen.findViewById(R.id.tabsMes);
        tabs.getTabAt(2).select();
        // The Route tab only shows a toast and leaves the screen open.
        assertEquals("Not available yet", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        click("GPS");
        // The Where tab must stop the recording started above and finish the screen.
        tabs.getTabAt(0).select();
        assertFalse(screen.gpsOn);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationOffAsksToTurnItOnAndNoNetworkSaysSo() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the GPS provider off and no active network, opening the screen asks for location
        // settings and shows the no-connection toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        assertEquals(Measure.REQUEST_LOCATION, asked.requestCode);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void measuresSwitchUnitsAtTheirThresholds() {
        start();
        LatLng o = new LatLng(0, 0);
        Polyline line = map.addPolyline(new PolylineOptions().add(o).add(east(o, 1500)));
        // 1500 m is over 1000 m, so metric shows 1.50 km, while imperial stays in feet: 1500 /
        // 0.3048 = 4921.26 ft, less than a mile.
        assertMeasure(true, () -> screen.measureLine(line), "Length: 1.50 km");
        assertMeasure(false, () -> screen.measureLine(line), "Length: 4921.26 ft");
        line.setPoints(List.of(o, east(o, 1700)));
        // At 1700 m imperial changes to miles: 1700 / 1609 = 1.06.
        assertMeasure(false, () -> screen.measureLine(line), "Length: 1.06 miles");
        Circle circle = map.addCircle(new CircleOptions().center(o).radius(1200));
        // A radius of 1200 m is shown in miles (1200 / 1609 = 0.75), although a 1500 m line was
        // still in feet, so circles switch at their own threshold.
        assertMeasure(false, () -> screen.measureCircle(circle), "Radius: 0.75 miles");
        assertMeasure(true, () -> screen.measureCircle(circle), "Radius: 1.20 km");
        Circle small = map.addCircle(new CircleOptions().center(o).radius(900));
        assertMeasure(true, () -> screen.measureCircle(small), "Radius: 900.00 m");
        // 900 m stays in m and in ft: 900 / 0.3048 = 2952.76 ft.
        assertMeasure(false, () -> screen.measureCircle(small), "Radius: 2952.76 ft");
        // area and perimeter each switch on their own
        Polygon strip = map.addPolygon(new PolygonOptions().add(o).add(east(o, 600)).add(north(east(o, 600), 10)).add(north(o, 10)));
        // 600 × 10 m: the 6000 m² area stays in m² while the 1220 m perimeter becomes 1.22 km, and
        // 1220 / 1609 = 0.76 miles.
        assertMeasure(true, () -> screen.measureArea(strip), "Area: [0-9.]+ m²\nPerimeter: 1.22 km");
        assertMeasure(false, () -> screen.measureArea(strip), "Area: [0-9.]+ ft²\nPerimeter: 0.76 miles");
        Polygon field = map.addPolygon(new PolygonOptions().add(o).add(east(o, 500)).add(north(east(o, 500), 500)).add(north(o, 500)));
        // 500 × 500 m gives 250000 m² = 0.25 km² and 2000 m = 2.00 km; in imperial, 250000 / 1609²
        // = 0.10 miles² and 2000 / 1609 = 1.24 miles.
        assertMeasure(true, () -> screen.measureArea(field), "Area: 0.25 km²\nPerimeter: 2.00 km");
        assertMeasure(false, () -> screen.measureArea(field), "Area: 0.10 miles²\nPerimeter: 1.24 miles");
        Polygon yard = map.addPolygon(new PolygonOptions().add(o).add(east(o, 50)).add(north(east(o, 50), 50)).add(north(o, 50)));
        // 50 × 50 m stays small on both counts: 200 m, and 200 / 0.3048 = 656.17 ft.
        assertMeasure(true, () -> screen.measureArea(yard), "Area: [0-9.]+ m²\nPerimeter: 200.00 m");
        assertMeasure(false, () -> screen.measureArea(yard), "Area: [0-9.]+ ft²\nPerimeter: 656.17 ft");
    }

    private void assertMeasure(boolean metric, Runnable measure, String expected) {
        // Sets the unit flag directly, bypassing the button and the stored preference.
        screen.mileskm = metric;
        measure.run();
        assertTrue(field(), field().matches(expected));
    }

    private static LatLng east(LatLng from, double metres) {
        // computeOffset with heading 90 moves due east by the given metres on the sphere; heading
        // 0 in north moves due north.
        return SphericalUtil.computeOffset(from, metres, 90);
    }

    private static LatLng north(LatLng from, double metres) {
        return SphericalUtil.computeOffset(from, metres, 0);
    }

    private void metric() {
        // commit writes synchronously, so the value is there before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mkm", true).commit();
    }

    /**
     * Starts Measure as the app's home screen does, at 0, 0 and zoom 15, with the map ready.
     */
    private void start() {
        start(new Intent(app, Measure.class).putExtra("latlong", new double[]{0, 0}).putExtra("zoom", 15f));
    }

    private void start(Intent intent) {
        // setup runs create, start, resume and makes the window visible.
        controller = Robolectric.buildActivity(Measure.class, intent).setup();
        screen = controller.get();
        idle();
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.the_map);
        // The callback only runs when the looper is drained, so map is set after the second idle.
        fragment.getMapAsync(ready -> map = ready);
        idle();
        // Touches go to the fragment's view, where the map receives them.
        mapView = fragment.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the map's view dx, dy px from the centre of the area below Measure's 120 px padding.
     */
    private void touch(int action, float dx, float dy) {
        // For a view 800 px high, dy = 0 gives y = 120 + 680 / 2 = 460.
        float x = mapView.getWidth() / 2f + dx;
        float y = 120 + (mapView.getHeight() - 120) / 2f + dy;
        // The same times and meta state for every event; the map sees only their order and
        // position.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void tap(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, dx, dy);
        // A tap is a down and an up at one spot, with no move between.
        touch(MotionEvent.ACTION_UP, dx, dy);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single move step is enough to drag a marker.
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void triangle(float x, float y, float size) {
        tap(x, y);
        // The third vertex is below the middle of the first two, since screen y grows downward.
        tap(x + size, y);
        tap(x + size / 2, y + size);
    }

    private void click(String title) {
        // Searches the whole window for the first button with that title, including those inside
        // the button menus, and fails the test when none matches.
        for (FloatingActionButton button : all(screen.getWindow().getDecorView(), FloatingActionButton.class)) {
            if (title.equals(button.getTitle())) {
                button.performClick();
                idle();
                return;
            }
        }
        fail("no button " + title);
    }

    private void radiusDialog(String input, int button) {
        // The radius dialog is the latest dialog shown; its first EditText takes the input.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(input);
        dialog.getButton(button).performClick();
        idle();
    }

    private void fix(double latitude, double longitude, int second) {
        // Delivers the location to every listener registered with the shadow manager.
        shadowOf(locations).simulateLocation(location(latitude, longitude, second));
        idle();
    }

    private static Location location(double latitude, double longitude, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both clocks come from the same second count, so readings arrive in order and spaced as
        // the caller chose.
        location.setTime(second * 1000L);
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        return location;
    }

    private String field() {
        // The field that shows the measures and the hints.
        return ((EditText) screen.findViewById(R.id.edit_message)).getText().toString();
    }

    private String title(int id) {
        return ((FloatingActionButton) screen.findViewById(id)).getTitle();
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker m : markers) {
            positions.add(m.getPosition());
        }
        return positions;
    }

    /**
     * Depth-first, a parent before its children, so found keeps the order of the view tree.
     */
    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
