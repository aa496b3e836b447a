/*
 * Does not extend AppTest, so no permission is granted and no intro flag is set, as on a fresh
 * install.
 */
package ru.eltalia.personlocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does on a first start: MainActivity, then each screen it opens
 * (PermissionsActivity, IntroActivity). Each screen is written to target/screen-NAME.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        save(activity);
        // Only the activities MainActivity starts are followed, because the queue read is
        // MainActivity's; screens started by an opened screen are not.
        while (next != null) {
            // Built from the recorded intent, so the screen gets the same extras it was started
            // with.
            Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            save(opened);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes draw
        // put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = "target/screen-" + activity.getClass().getSimpleName() + ".png";
        // The path is relative to the working directory, so target must exist there or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launch: " + file);
    }
}
