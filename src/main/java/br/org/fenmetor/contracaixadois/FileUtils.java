/*
 * Turns a URI picked from a chooser into a filesystem path, taking a file: path as it is or asking
 * the content resolver for the media DATA column.
 */
package br.org.fenmetor.contracaixadois;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * A file: URI gives its path; any other gives the DATA column of the first row the content
     * resolver returns. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            // Closing in finally releases the cursor also when getColumnIndexOrThrow throws
            // because the provider returned no DATA column.
            cursor.close();
        }
    }
}
