package com.cr.takemehome;

import android.support.v7.app.AppCompatActivity;

/**
 * The route screen that Measure.openRoute starts with the camera's "latlong" and "zoom". It is not
 * part of this project: the Route tab shows the aval toast instead.
 */
public class Route extends AppCompatActivity {
}
