/*
 * Turns map shapes into text files and back. Each save method formats its shapes with join and str
 * and passes the text to write. Each load method reads lines through read, rebuilds coordinates
 * with points or latLng, and returns option objects for the caller to add to a map. Nothing is
 * cached between calls: the files are the only state, so a load always sees the last save of that
 * type. Every loaded option is clickable, markers are draggable, and only polygons are given
 * colours.
 */
package com.cr.takemehome;

import android.content.Context;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the shapes in the app's private files, one file per type and one shape a line: the
 * vertices "lat,lng;lat,lng;..." of a polygon or line, "lat,lng;radius" of a circle (metres),
 * "lat,lng" of a point. Each save replaces the file, so saving an empty list erases the type.
 */
public class IO {

    public void savePolygons(ArrayList<Polygon> polygons, Context context) {
        StringBuilder s = new StringBuilder();
        for (Polygon p : polygons) {
            // The outline is written exactly as getPoints returns it, so a closing vertex equal to
            // the first is saved and later loaded back as an ordinary vertex.
            s.append(join(p.getPoints())).append('\n');
        }
        write(context, "polygons", s);
    }

    public void savePolyline(ArrayList<Polyline> lines, Context context) {
        StringBuilder s = new StringBuilder();
        for (Polyline l : lines) {
            s.append(join(l.getPoints())).append('\n');
        }
        write(context, "lines", s);
    }

    public void saveCircle(ArrayList<Circle> circles, Context context) {
        StringBuilder s = new StringBuilder();
        for (Circle c : circles) {
            // The radius goes through Double's text form, so 1609 metres is written as "1609.0";
            // loadCircle parses the part after ';' back to metres.
            s.append(str(c.getCenter())).append(';').append(c.getRadius()).append('\n');
        }
        write(context, "circles", s);
    }

    public void savePoints(ArrayList<Marker> points, Context context) {
        StringBuilder s = new StringBuilder();
        for (Marker m : points) {
            // Only the position is kept, so a marker's title or other settings do not survive a
            // save and load.
            s.append(str(m.getPosition())).append('\n');
        }
        write(context, "points", s);
    }

    /**
     * Polygons come back with the stroke, fill and width that Measure draws them with.
     */
    public ArrayList<PolygonOptions> loadPolygons(Context context) {
        ArrayList<PolygonOptions> out = new ArrayList<>();
        for (String[] line : read(context, "polygons")) {
            // Stroke, fill and width are fixed here and never read from the file.
            out.add(new PolygonOptions().addAll(points(line)).strokeColor(0xff00aa00)
                    .fillColor(0x2200FFFF).strokeWidth(2f).clickable(true));
        }
        return out;
    }

    public ArrayList<PolylineOptions> loadPolyline(Context context) {
        ArrayList<PolylineOptions> out = new ArrayList<>();
        for (String[] line : read(context, "lines")) {
            out.add(new PolylineOptions().addAll(points(line)).clickable(true));
        }
        return out;
    }

    public ArrayList<CircleOptions> loadCircle(Context context) {
        ArrayList<CircleOptions> out = new ArrayList<>();
        for (String[] line : read(context, "circles")) {
            // line[0] is the centre and line[1] the radius; a line without a ';' throws here,
            // because read only catches I/O errors.
            out.add(new CircleOptions().center(latLng(line[0])).radius(Double.parseDouble(line[1])).clickable(true));
        }
        return out;
    }

    public ArrayList<MarkerOptions> loadPoints(Context context) {
        ArrayList<MarkerOptions> out = new ArrayList<>();
        for (String[] line : read(context, "points")) {
            // Only the first field is used, so anything after a ';' on a point line is ignored.
            out.add(new MarkerOptions().position(latLng(line[0])).draggable(true));
        }
        return out;
    }

    private static String join(List<LatLng> points) {
        StringBuilder s = new StringBuilder();
        for (LatLng p : points) {
            // A separator goes before every point but the first, so two points give
            // "1.0,2.0;3.0,4.0". An empty list gives "", which is written as a blank line that
            // read then skips, so an empty shape disappears on load.
            s.append(s.length() > 0 ? ";" : "").append(str(p));
        }
        return s.toString();
    }

    private static String str(LatLng p) {
        // Double's toString always uses '.' and can give exponent forms such as "1.0E-4";
        // parseDouble in latLng reads both back, whatever the locale.
        return p.latitude + "," + p.longitude;
    }

    private static List<LatLng> points(String[] line) {
        List<LatLng> points = new ArrayList<>();
        for (String p : line) {
            points.add(latLng(p));
        }
        return points;
    }

    private static LatLng latLng(String p) {
        String[] ll = p.split(",");
        // Splitting at ',' works only because str never puts a comma inside a number.
        return new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
    }

    private static void write(Context context, String name, CharSequence text) {
        // MODE_PRIVATE truncates any existing file, which is why each save replaces the whole
        // type.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            // A failure is only printed, and the save method still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * The lines of a file split at ';', or none when nothing was saved yet.
     */
    private static List<String[]> read(Context context, String name) {
        List<String[]> lines = new ArrayList<>();
        // A missing file makes openFileInput throw FileNotFoundException, an IOException, so
        // control goes straight to the empty catch. Lines read before a later error are kept.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(name), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    // String.split drops trailing empty strings, so a line ending in ';' yields no
                    // extra empty field.
                    lines.add(line.split(";"));
                }
            }
        } catch (IOException e) {
            // nothing saved
        }
        return lines;
    }
}
