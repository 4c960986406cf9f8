/*
 * Queries the app's asset content provider through the content resolver with a URI under the
 * AssetContent authority and checks the row it returns. The name column is the last path segment,
 * and the size must equal that of the same path under src/main/assets, so the path after the
 * authority maps onto the asset folder.
 */
package jp.elbeza.pocketcolony.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's asset provider, as an app the game shares an asset with reads it: its name and size. */
@RunWith(RobolectricTestRunner.class)
public class AssetContentProviderTest {

    @Test
    public void aSharedAssetAnswersItsNameAndSize() {
        Uri uri = Uri.parse("content://jp.elbeza.pocketcolony.utility.AssetContent/ja/image2/login/maintenance_bg@2x.png");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // moveToFirst fails the test if the query returned no row; try-with-resources closes
            // the cursor.
            assertTrue(c.moveToFirst());
            assertEquals("maintenance_bg@2x.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File("src/main/assets/ja/image2/login/maintenance_bg@2x.png").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
