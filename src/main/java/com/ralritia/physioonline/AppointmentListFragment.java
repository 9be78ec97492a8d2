package com.ralritia.physioonline;

import android.app.Fragment;
import android.content.Context;

public class AppointmentListFragment extends Fragment {

    public void setActive(int userId, String status, String rowEmail, String myEmail, String day, String time,
                          String fee, int userType, String rowName, String myName, String pmdc, int active,
                          Context context) {
    }

    public void message(User user, Context context) {
    }
}
