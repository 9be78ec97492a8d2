/*
 * Lists the signed-in member's appointments and lets a row mark one done, cancel it, or open a
 * chat with the other member. onCreateView fetches the rows with AsyncGetAppointments through
 * AddressListFragment.postData and puts them into mList behind AppointmentsDataAdapter. setActive
 * and message are public entry points that work on any instance and use the context they are
 * given. setActive copies its arguments into fields that AsyncSetStatus reads on a background
 * thread. That task posts the new status, mails the other member if the update succeeded, and then
 * swaps in a fresh AppointmentListFragment.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's appointments: for a physiotherapist those booked with them, for a patient their own.
 * Each row is a User: userId = the appointment id, active = the other member's id, userName, userEmail, pic,
 * gender and phone = the other member's, address and cnin = the practice address and fee, intro = the date,
 * speciality = the time, rating = the status ("1" booked, "2" done, "0" cancelled), userType = the viewer's type.
 */
public class AppointmentListFragment extends Fragment {

    /**
     * Footer icons: home opens MainFragment and the other opens VideosFragment, neither added to
     * the back stack.
     */
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon;
    Context mContext;
    ListView mListView;
    RelativeLayout mProgressLayout;
    ArrayList<User> mList;
    AppointmentsDataAdapter mDataAdapter;
    /**
     * The signed-in member; their id is sent to the fetch and their type is copied onto every row.
     */
    User mUser;
    /**
     * Created in setActive, shown in AsyncSetStatus.onPreExecute and dismissed in its
     * onPostExecute; it stays null on an instance where setActive never ran.
     */
    ProgressDialog progressDialog;
    /**
     * Inputs for AsyncSetStatus, all set by setActive before the task starts. mId is the
     * appointment id as text and mStatus is the new status.
     */
    String mId = "", mStatus = "", mRowEmail = "", mMyEmail = "", mDay = "", mTime = "", mFee = "", mRowName = "",
            mMyName = "";

    public AppointmentListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_appointment_list, container, false);
        mContext = getActivity();
        inializeFooter(v);
        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        mProgressLayout.setVisibility(View.INVISIBLE);
        mUser = new SplashActivity().getLogedInID(mContext);

        mList = new ArrayList<User>();
        mDataAdapter = new AppointmentsDataAdapter(mContext, R.layout.appoint_list_row, mList,
                mUser.getUserEmail(), mUser.getUserName());
        mListView.setAdapter(mDataAdapter);
        // Runs once per view creation; the fresh instance swapped in after a status change fetches
        // again.
        new AsyncGetAppointments().execute();
        return v;
    }

    // Stores the new status ("2" done, "0" cancel) of appointment userId, mails the other member, then reloads
    // this screen. Called from the adapter on a fresh instance: only the given context is used.
    public void setActive(int userId, String status, String rowEmail, String myEmail, String day, String time,
                          String fee, int userType, String rowName, String myName, String pmdc, int active,
                          Context context) {
        // Becomes mContext for the dialog and toasts in AsyncSetStatus. It must be an Activity,
        // because onPostExecute casts it to reach the fragment manager.
        mContext = context;
        mId = Integer.toString(userId);
        mStatus = status;
        mRowEmail = rowEmail;
        mMyEmail = myEmail;
        mDay = day;
        mTime = time;
        mFee = fee;
        mRowName = rowName;
        mMyName = myName;
        // The dialog is created here and not in onCreateView, since onCreateView may never run on
        // this instance.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new AsyncSetStatus().execute();
    }

    // Opens the chat with the other member of the appointment (kept in the row's active field).
    public void message(User user, Context context) {
        // Only these fields are copied. userId receives the other member's id from active, not the
        // appointment id.
        User recipent = new User();
        recipent.setUserId(user.getActive());
        recipent.setUserName(user.getUserName());
        recipent.setUserEmail(user.getUserEmail());
        recipent.setPic(user.getPic());
        recipent.setGender(user.getGender());
        recipent.setPhone(user.getPhone());
        ChatFragment cFragment = new ChatFragment();
        Bundle data = new Bundle();
        data.putSerializable("recipent", recipent);
        cFragment.setArguments(data);
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
        ft.replace(R.id.content_home_acivity, cFragment);
        // Added to the back stack so Back returns from the chat to this list.
        ft.addToBackStack("Appointments");
        ft.commit();
    }

    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        notifyAlert.show();
    }

    class AsyncGetAppointments extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // The member's id is sent as "id"; the result is null if the request throws an
                // IOException.
                return AddressListFragment.postData(User.get_appointments_url, "id", String.valueOf(mUser.getUserId()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            mProgressLayout.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    // A malformed answer keeps the old rows. A row missing a key stops the loop,
                    // and notifyDataSetChanged is then skipped. The viewer's type is set on every
                    // row, so each row carries which side is looking at it.
                    JSONArray jArray = new JSONObject(result).getJSONArray("server_response");
                    mList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        User appointment = new User();
                        appointment.setUserId(json_data.getInt("id"));
                        appointment.setActive(json_data.getInt("member_id"));
                        appointment.setUserName(json_data.getString("name"));
                        appointment.setUserEmail(json_data.getString("email"));
                        appointment.setPic(json_data.getString("pic"));
                        appointment.setGender(json_data.getString("gender"));
                        appointment.setPhone(json_data.getString("contact"));
                        appointment.setAddress(json_data.getString("address"));
                        appointment.setCnin(json_data.getString("fee"));
                        appointment.setIntro(json_data.getString("date"));
                        appointment.setSpeciality(json_data.getString("time"));
                        appointment.setRating(json_data.getString("status"));
                        appointment.setUserType(mUser.getUserType());
                        mList.add(appointment);
                    }
                    mDataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only for a failed request; parse errors are only logged.
                notifyAlert("Something went wrong. please try agian");
            }
        }
    }

    class AsyncSetStatus extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            // The check avoids showing a dialog that is already on screen a second time.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // The mail is sent only when the status update answers with success 1, and its own
                // answer is not checked. An IOException from the mail post reaches the same catch,
                // so null is returned even though the status call already went through.
                String result = AddressListFragment.postData(User.set_status_url, "id", mId, "status", mStatus);
                if (AddressListFragment.success(result) == 1) {
                    // Status "2" gives the subject "Appointment Done" and the text "...has been
                    // marked done by" followed by the sender's name. "0", or any other value,
                    // gives "Cancelled" and "cancelled".
                    String what = mStatus.equals("2") ? "marked done" : "cancelled";
                    AddressListFragment.postData(User.send_mail, "to", mRowEmail, "from", mMyEmail, "name", mMyName,
                            "subject", "Appointment " + (mStatus.equals("2") ? "Done" : "Cancelled"),
                            "message", "Dear " + mRowName + ",\nYour appointment of " + mDay + " at " + mTime
                                    + " (fee " + mFee + ") has been " + what + " by " + mMyName + ".");
                }
                // Returns the status call's answer, so onPostExecute reports on that call alone.
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null) {
                // Only the context passed to setActive is used here, because views of this
                // instance may not exist.
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
            } else if (AddressListFragment.success(result) == 1) {
                Toast.makeText(mContext, mStatus.equals("2") ? "Appointment Done" : "Appointment Cancelled",
                        Toast.LENGTH_LONG).show();
                // A fresh instance replaces whatever is in the container, with no back-stack
                // entry, so the list is fetched again.
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, new AppointmentListFragment());
                ft.commit();
            } else {
                Toast.makeText(mContext, "Something went wrong .. please try again", Toast.LENGTH_LONG).show();
            }
        }
    }
}
