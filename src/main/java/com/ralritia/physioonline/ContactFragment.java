package com.ralritia.physioonline;

import android.app.Fragment;

public class ContactFragment extends Fragment {
}
