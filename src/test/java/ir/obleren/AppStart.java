/*
 * Renders the app's first screen in a Robolectric test at 360 by 640 dp and saves it as a PNG,
 * following every activity that the launcher activity starts in turn until one starts no other.
 */
package ir.obleren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity against the server replacement as the host does,
 * prints the texts on the screen and writes target/start.png. With -Dstart.signedIn=true the seed user is signed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property and is true only when that property is set to
        // "true".
        if (Boolean.getBoolean("start.signedIn")) signIn();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        // Each started activity replaces the one that started it; the loop ends with the first
        // activity that starts nothing.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) activity = launch(next);
        settle();
        // The second pass lets the requests sent while handling the first pass's answers land too.
        settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class extends Activity; otherwise getComponent
        // gives null or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
