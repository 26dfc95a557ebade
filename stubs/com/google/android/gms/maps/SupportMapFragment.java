// Stand-in for Google Play services' SupportMapFragment: its view stands for the map, a plain
// background whose touches its GoogleMap turns into the map's events. No map is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        map = new GoogleMap(view);
        view.setOnTouchListener(map::onTouch);
        return view;
    }

    /**
     * Hands the map to the callback from the main looper, after the view is made.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // If this runs before onCreateView, the callback gets a null map; the real fragment holds
        // the callback until its map exists.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
