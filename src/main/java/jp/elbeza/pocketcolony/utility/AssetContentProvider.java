/*
 * Serves files from the app's assets through content URIs, read-only. The URI path with its
 * leading slash removed is the asset path. openAssetFile opens that path as a file descriptor, and
 * query reports one row of display name and size for it. getType guesses the MIME type from the
 * file extension, and insert, update and delete change nothing.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * simple readonly content provider<br>
 *   - data stored in Asset<br>
 */
public class AssetContentProvider extends ContentProvider {
    private static final String TAG = AssetContentProvider.class.getCanonicalName();

    private static final String AUTHORITY = "jp.elbeza.pocketcolony.utility.AssetContent";
    private static final String[] COLUMNS = {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE
    };

    private static final Uri CONTENT_URI =
            new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(AUTHORITY).build();


    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetManager am = getContext().getAssets();
        String path = this.getRelativePath(uri);
        if (null == path) {
            throw new FileNotFoundException();
        }

        AssetFileDescriptor result = null;

        try {
            // AssetManager.openFd can only open assets stored uncompressed in the package;
            // otherwise it throws IOException.
            result = am.openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getType(Uri uri) {
        String fileName = uri.getLastPathSegment();
        // The extension is the text after the last dot; for example, "img/a.png" gives "png",
        // which MimeTypeMap maps to "image/png".
        int index = fileName.lastIndexOf('.');
        if (index >= 0) {
            String extension = fileName.substring(index + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }
        // Reached when the name has no dot or MimeTypeMap does not know the extension.
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (null == projection) {
            projection = COLUMNS;
        }
        // Stays 0 when the asset cannot be opened, so the row still reports the name with size 0.
        long fileSize = 0;

        AssetManager am = getContext().getAssets();
        String path = this.getRelativePath(uri);

        try {
            AssetFileDescriptor afd = am.openFd(path);
            fileSize = afd.getLength();
            afd.close();
        } catch (IOException e) {
            Log.e(TAG, "Can't open asset file", e);
        }

        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Only DISPLAY_NAME and SIZE are filled, in the order the caller asked for them; any other
        // requested column name is passed over.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                columns[i] = OpenableColumns.DISPLAY_NAME;
                // The display name is the last path segment, e.g. "a.png" for a URI whose path is
                // /img/a.png.
                values[i++] = uri.getLastPathSegment();
            } else if (OpenableColumns.SIZE.equals(col)) {
                columns[i] = OpenableColumns.SIZE;
                values[i++] = fileSize;
            }
        }

        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);
        return cursor;
    }

    /**
     * Turns the URI path into an asset path by dropping one leading slash, e.g. "/img/a.png"
     * becomes "img/a.png".
     */
    private String getRelativePath(Uri uri) {
        String path = uri.getPath();
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        return path;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; there is no state to set up.
        return true;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
