package com.ralritia.physioonline;

import android.app.Fragment;

public class VideosFragment extends Fragment {
}
