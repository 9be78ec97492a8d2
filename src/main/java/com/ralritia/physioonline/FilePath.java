/*
 * Resolves a picked Uri to a string in one static call, trying the file scheme first, then the
 * content resolver's columns, then the Uri itself.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FilePath {

    // the picked file's path, ending in its name: a file:// path, else the content's _data path or display name
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A null cursor or one with no rows leaves path null, so the Uri fallback below supplies
        // the result.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a missing column, hence the >= 0 checks; a null
                // _data value also falls through to the display name.
                int data = cursor.getColumnIndex("_data");
                int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (data >= 0) {
                    path = cursor.getString(data);
                }
                if (path == null && name >= 0) {
                    path = cursor.getString(name);
                }
            }
            cursor.close();
        }
        if (path == null) {
            path = uri.getPath() != null ? uri.getPath() : uri.toString();
        }
        return path;
    }
}
