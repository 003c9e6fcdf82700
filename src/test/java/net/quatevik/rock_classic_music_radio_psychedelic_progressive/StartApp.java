/*
 * Runs the whole app under Robolectric through AppHost, lets it go on for a set time, then logs
 * the visible view tree and saves a picture of the screen. The fixed screen qualifiers give the
 * decor view a known size, and native graphics mode is what lets draw() paint real pixels into the
 * bitmap.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in Robolectric, its host, for a few seconds, then
 * prints the visible views of the screen and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.start();
        // The run length comes from the system property "seconds", defaulting to 5, so with no
        // property the app runs 5 * 1000 = 5000 ms.
        AppHost.run(Long.getLong("seconds", 5) * 1000);
        Activity activity = AppHost.last(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size, so layout must have happened during the
        // run; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws; PNG is lossless, so the
        // quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Walks the tree depth first, two spaces deeper per level; a hidden view returns before the
     * loop, so its whole subtree is skipped, while an unnamed, textless group prints nothing but
     * still visits its children.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // an id made at run time has no name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
