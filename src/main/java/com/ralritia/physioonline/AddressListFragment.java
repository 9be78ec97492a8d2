package com.ralritia.physioonline;

import android.app.Fragment;

public class AddressListFragment extends Fragment {
}
