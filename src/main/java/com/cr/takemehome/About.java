/*
 * Shows one TextView, built in code as the whole content view, holding the app name and the about
 * text on separate lines; there is no layout file.
 */
package com.cr.takemehome;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * About screen opened from Measure's options menu: the app's name and what it does.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_text));
        setContentView(text);
    }
}
