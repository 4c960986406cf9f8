/*
 * Inflates every layout the app itself defines, found by reflection over R.layout and kept only if
 * its XML is in the source folder. Failures are collected instead of stopping the run, so a single
 * run names every broken layout with its innermost cause. After each inflation, checkThumbs walks
 * the view tree for ItemThumbView instances that lack their image view. Display metrics are saved
 * before anything is inflated, because the views scale by them.
 */
package jp.elbeza.pocketcolony;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;

import jp.elbeza.pocketcolony.view.ItemThumbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of src/main/res/layout inflates in an Activity, custom views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen size the views scale by, saved as AvatarActivity saves it at start.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Saved before the first inflate; views that read the saved size while being built would
        // otherwise find none.
        PC_Variables.MyDisplayMetrics metrics = new PC_Variables.MyDisplayMetrics();
        metrics.setTo(dm);
        metrics.screenWidth = dm.widthPixels;
        metrics.screenHeight = dm.heightPixels;
        PC_Variables.saveDisplayMetrics(metrics);

        LayoutInflater inflater = LayoutInflater.from(activity);
        StringBuilder failures = new StringBuilder();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            // R.layout also holds library layouts; the relative path needs the test to run from
            // the module root.
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) continue; // AndroidX/Play ones
            count++;
            try {
                // With a parent but attachToRoot false, the root's layout params are resolved
                // without attaching it.
                View root = inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
                checkThumbs(root, f.getName(), failures);
            } catch (Throwable t) {
                // Inflation errors wrap the real exception, so the innermost cause is the one
                // reported.
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                failures.append('\n').append(f.getName()).append(": ").append(c);
            }
        }
        // If the source path did not resolve, count stays 0 and the test would otherwise pass with
        // nothing checked.
        assertTrue("no app layouts found", count > 0);
        assertTrue("layouts failing to inflate:" + failures, failures.length() == 0);
    }

    /** The callers load images into getThumbImageView(), which exists only when thumbType is set. */
    private static void checkThumbs(View v, String layout, StringBuilder failures) {
        // getThumbImageView() is null when thumbType is missing from the XML.
        if (v instanceof ItemThumbView && ((ItemThumbView) v).getThumbImageView() == null) {
            failures.append('\n').append(layout).append(": ItemThumbView without thumbType");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                checkThumbs(((ViewGroup) v).getChildAt(i), layout, failures);
            }
        }
    }
}
