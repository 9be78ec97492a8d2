package com.ralritia.physioonline;

import android.app.Fragment;

public class ChatFragment extends Fragment {
}
