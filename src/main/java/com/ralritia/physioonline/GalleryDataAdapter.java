package com.ralritia.physioonline;

import android.content.Context;

import java.util.List;

/**
 * Gallery rows are posts shown as DiscussionDataAdapter shows them on discusion_list_row.
 */
public class GalleryDataAdapter extends DiscussionDataAdapter {

    public GalleryDataAdapter(Context context, int resourceId, List<Post> list) {
        super(context, resourceId, list);
    }
}
