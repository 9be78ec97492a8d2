package com.ralritia.physioonline;

import android.app.Fragment;

public class CreateDiscussionFragment extends Fragment {
}
