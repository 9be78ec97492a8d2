package com.ralritia.physioonline;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class DataAdapter extends ArrayAdapter<Pdf> {

    public DataAdapter(Context context, int resourceId, List<Pdf> list) {
        super(context, resourceId, list);
    }
}
