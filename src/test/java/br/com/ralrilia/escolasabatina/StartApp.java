/*
 * Resolves the manifest's launcher activity and builds it with Robolectric. Before that, it starts
 * PublisherServer on files from stubs/publisher and points HttpClient at it through a system
 * property, so every request the app makes goes there. After the main looper is idled, it draws
 * the window's decor view into a bitmap and saves it as a PNG.
 */
package br.com.ralrilia.escolasabatina;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import br.com.ralrilia.escolasabatina.service.HttpClient;
import publisher.PublisherServer;

/**
 * The README's start command: starts the app under Robolectric from the launcher activity that the
 * manifest declares, with the publisher stand-in from stubs/ on 127.0.0.1 as its server, and
 * writes the screen it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PublisherServer server = new PublisherServer(0, new File("stubs/publisher"));
        // The property must be set before the activity is built, so the app's first requests
        // already go to this server.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first matching activity is used. If the manifest declares no launcher, get(0)
        // throws.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> activityClass;
        try {
            // asSubclass throws ClassCastException if the declared class is not an Activity.
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("The launcher activity " + name + " is not in the build yet (see the README)", e);
        }
        Activity activity = Robolectric.buildActivity(activityClass, launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        // Runs the work posted during startup, so the drawing shows the first screen filled in.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. NATIVE graphics mode lets the drawing below
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        System.out.println("Started " + name + "; its screen is in target/start.png");
    }
}
