/*
 * Finds the entry screen through the package manager's launch intent instead of naming a class, so
 * the test follows the manifest. It requires the screen to show its three login buttons before
 * drawing it.
 */
package org.norreno;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches the activity that the manifest names as launcher, against the backend
 * stand-in, and saves its screen as target/entry-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void entryScreenOpensWithItsLoginButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name from the launch intent's component is loaded and narrowed to Activity;
        // asSubclass throws ClassCastException if the class is not one.
        Activity entry = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        assertTrue(shown(entry, R.id.login_button));
        assertTrue(shown(entry, R.id.sign_in_button));
        assertTrue(shown(entry, R.id.password_login_button));

        View screen = entry.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is drawn, not only
        // the content view; native graphics mode gives it real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/entry-screen.png")) {
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
