/*
 * Starts whatever activity the manifest marks as launcher, found through the package manager
 * rather than named. The views it reads assume that screen is Measure's, and a missing one throws.
 * It prints the selected tab, the field and the two button titles, then opens both button menus
 * and draws the window, at the size set by the qualifiers, into a PNG.
 */
package com.cr.takemehome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android's launcher does, prints what the Measure screen shows
 * and writes a picture of its window, with both button menus open, to target/measure.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; an empty result throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Loaded by name, so the same code starts whichever class the manifest declares.
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        // Drains posted work, such as map loading, before any view is read.
        shadowOf(screen.getMainLooper()).idle();
        TabLayout tabs = screen.findViewById(R.id.tabsMes);
        System.out.println("Tab: " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        System.out.println("Field: " + ((EditText) screen.findViewById(R.id.edit_message)).getText());
        System.out.println("Unit button: " + ((FloatingActionButton) screen.findViewById(R.id.mkm)).getTitle());
        System.out.println("Map type button: " + ((FloatingActionButton) screen.findViewById(R.id.earth_button)).getTitle());
        ((FloatingActionsMenu) screen.findViewById(R.id.floatinMenu)).expand();
        ((FloatingActionsMenu) screen.findViewById(R.id.floatinMenu2)).expand();
        // Drained again so the expanded menus are laid out before drawing.
        shadowOf(screen.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode renders real pixels; without it the bitmap would stay blank.
        window.draw(new Canvas(picture));
        // A relative path from the working directory; the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/measure.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/measure.png");
    }
}
