package com.ralritia.physioonline;

import android.content.Context;
import android.net.Uri;

public class FilePath {
    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
