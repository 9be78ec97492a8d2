package com.ralritia.physioonline;

import android.app.Fragment;

public class CreateGalleryFragment extends Fragment {
}
