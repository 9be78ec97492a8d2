package com.ralritia.physioonline;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class survey_adapter extends ArrayAdapter<survey_model> {

    public survey_adapter(Context context, List<survey_model> list) {
        super(context, 0, list);
    }
}
