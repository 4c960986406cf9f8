package jp.elbeza.ccnmsg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.ScreenHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The crop screen as the talk room's camera opens it (no resize, 640x640) and as its background
 * setting does (crop): a shot that cannot be read closes it without a result, and one that was
 * shown survives a trip to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsgImageCropJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        CocoDirector.getInstance().clearDirector();
    }

    private ActivityController<CmsgImageCropActivity> open(File in, boolean noResize) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CmsgImageCropActivity.class)
                .putExtra("ba_in_uri", Uri.fromFile(in))
                .putExtra("ba_out_uri", Uri.fromFile(new File(tmp.getRoot(), "out.jpg")))
                .putExtra("ba_no_resize", noResize).putExtra("ba_out_width", 640).putExtra("ba_out_height", 640);
        ActivityController<CmsgImageCropActivity> c = Robolectric.buildActivity(CmsgImageCropActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * the camera wrote no file: Apply, plain or after a turn, or in the crop mode of the room's
     * background, closes the screen with the message, not a crash
     */
    @Test
    public void applyWithoutReadableShotClosesWithoutResult() throws Exception {
        for (int mode = 0; mode < 3; mode++) {
            CmsgImageCropActivity crop = open(new File(tmp.getRoot(), "none.jpg"), mode > 0).get();
            if (mode == 2) crop.handleButtons(crop.findViewById(R.id.i_btn_rotate));
            crop.handleButtons(crop.findViewById(R.id.i_btn_apply));
            ScreenHarness.waitFor(crop::isFinishing, 5000);
            ScreenHarness.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
            assertEquals(crop.getString(R.string.e_E_low_memory), ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
            ShadowToast.reset();
        }
    }

    /** home and back to the screen: the shot it shows is still there to draw and save */
    @Test
    public void shownShotSurvivesPauseAndResume() throws Exception {
        File in = tmp.newFile("in.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", in);
        ActivityController<CmsgImageCropActivity> c = open(in, true);
        c.pause().stop().restart().start().resume();
        Bitmap shown = ReflectionHelpers.getField(c.get().findViewById(R.id.i_img_cropper), "bitmap");
        assertNotNull(shown);
        assertFalse(shown.isRecycled());
    }
}
