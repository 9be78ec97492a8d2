package com.ralritia.physioonline;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CommentsDataAdapter extends ArrayAdapter<Comment> {

    public CommentsDataAdapter(Context context, int resourceId, List<Comment> list) {
        super(context, resourceId, list);
    }
}
