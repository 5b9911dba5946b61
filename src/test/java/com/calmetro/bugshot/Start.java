/*
 * Starts a TrackerServer on port 0 over target/tracker and sets tracker.url to its port before any
 * activity is built. It then launches the activity the manifest names for the package, draws that
 * activity's decor view into a bitmap the size of the window, and saves it as a PNG. The server is
 * stopped after the file is written.
 */
package com.calmetro.bugshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calmetro.tracker.TrackerServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the tracker stand-in on a free local port, then the manifest's launcher activity
 * laid out at the screen's size, its window written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        TrackerServer tracker = new TrackerServer(0, new File("target/tracker"));
        System.setProperty("tracker.url", "http://127.0.0.1:" + tracker.port() + "/");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.calmetro.bugshot");
        // The class name comes from the launch intent, so the test follows whichever activity the
        // manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity to visible, so the decor view has been measured and its
        // width and height can size the bitmap.
        View window = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getSimpleName() + " started against " + System.getProperty("tracker.url")
                + "; its window is in " + new File("target/start.png").getAbsolutePath());
        tracker.stop();
    }
}
