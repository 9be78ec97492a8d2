/*
 * Lets the logged-in user book an appointment with the doctor passed in the fragment arguments
 * under the key "user", then sends the booking to a server. The date and time views open pickers,
 * and their results are normalized into "yyyy-MM-dd" and "hh:mm aa" text. The submit button reads
 * that text back and checks it lies within the doctor's hours string. It then checks connectivity,
 * copies the values into a Post and starts AsyncUploadDiscussion, which posts form fields over
 * HTTP on a background thread. A JSON reply with success 1 replaces the content container with
 * MainPatFragment, and any other outcome shows an alert.
 */
package com.ralritia.physioonline;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAppointmentFragment extends Fragment {

    TextView mHomeFooterButtonIcon,
            mLogoutFooterButtonIcon,
            mDisclaimerFooterButtonIcon,
            mContactFooterButtonIcon;

    TextView mNameEditText,
            mDayEditText,
    mTimeEditText;
    Button mUploadDiscussionButton;
    Button mCancleButton;
    /**
     * Doctor being booked, read from the arguments; its user id is sent as ph_id and its getCnin
     * value is the hours range the chosen time is checked against.
     */
    User doctor;
    Context mContext;
    /**
     * Carries the form values to the upload task: title holds the doctor's name, date the chosen
     * day, postPicA the chosen time, postId the patient's id and postById the doctor's id.
     */
    Post post;
    User user;
    /**
     * Used by the upload task as its per-line read buffer; after a complete read it holds null.
     */
    String JSON_STRING = "";

    /**
     * date_a and time_a are filled from the pickers and read again from the views on each submit.
     */
    String date_a = "";
    Dialog dialog;
    String mCategory = "";
    String time_a = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater
                .inflate(R.layout.fragment_set_appoinmet, container, false);
        mContext = getActivity();
        inializeFooter(v);
        mNameEditText = (TextView) v.findViewById(R.id.name_edittext);
        mDayEditText= (TextView) v.findViewById(R.id.day_editText);
        mTimeEditText = (TextView) v.findViewById(R.id.time_edittext);
        // getLogedInID reads only the default preferences of the context passed in, so the new
        // SplashActivity instance only serves to reach that method.
        user = new SplashActivity().getLogedInID(mContext);

        mUploadDiscussionButton= (Button) v.findViewById(R.id.contineu_profile_button);
        post = new Post();
        post.setPost_category("");
        // The fragment must be created with arguments holding a User under "user".
        doctor = (User) getArguments().getSerializable("user");
        mNameEditText.setText(doctor.getUserName());
        mDayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date.
                DatePickerDialog mDatePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // The picker's month is zero-based, hence the +1; picking the third month
                        // and day 5 builds "-3-5", which stringDateToString pads to "-03-05".
                        date_a = stringDateToString(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
                        mDayEditText.setText(date_a);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                mDatePicker.show();
            }
        });
        mTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                // Passing false shows a 12-hour clock; the picker opens on the current hour and
                // minute.
                TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Picking 14 and 5 builds "14:5", which parseTime turns into "02:05 PM".
                        mTimeEditText.setText(parseTime( selectedHour + ":" + selectedMinute));
                    }
                }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), false);
                mTimePicker.show();
            }
        });
        mUploadDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_a=mDayEditText.getText().toString().trim();
                time_a=mTimeEditText.getText().toString().trim();
                if (date_a.length()>0 && time_a.length()>0)
                {
                    // The doctor's getCnin string is passed as the allowed range.
                    if (verifyTime(mTimeEditText.getText().toString().trim(),doctor.getCnin()))
                    {
                        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null when there is no active network, so
                        // both checks are needed.
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            //network present
                            post.setPostTitle(mNameEditText.getText().toString().trim());
                            post.setPostDate(date_a);
                            post.setPostPicA(time_a);
                            post.setPostId(String.valueOf(user.getUserId()));
                            post.setPostById(doctor.getUserId());
                            // The progress dialog shown by the task cannot be dismissed by the
                            // user, which blocks further taps until a reply or an error arrives.
                            new AsyncUploadDiscussion().execute();

                        } else {
                            notifyAlert("No Internet Connection");
                        }
                    }
                    else
                    {
                        notifyAlert("Select Time between available hours");
                    }





                }else
                {
                    notifyAlert("Enter Data Correctly");
                }
            }
        });
        return v;
    }

    // Checks that the chosen time lies within the doctor's "start - end" hours
    private boolean verifyTime(String current, String time)
    {
        // Expects "h:mm", one space and an AM/PM marker, as parseTime produces. Hours are taken
        // modulo 12 so that 12 becomes 0 before the PM offset is added: 12:15 AM gives 0.25 and
        // 12:15 PM gives 12.25.
        String[] strings=current.split(" ");
        int th=Integer.parseInt(strings[0].split(":")[0])%12;
        int tm=Integer.parseInt(strings[0].split(":")[1]);
        // Any marker other than these four PM spellings counts as AM.
        if (strings[1].equals("PM") || strings[1].equals("Pm") || strings[1].equals("pm") || strings[1].equals("p.m"))
        {
            th=th+12;
        }
        // Minutes become a fraction of an hour, so 10:30 AM gives 10.5.
        double thd=th+tm/60.0;
        // The range splits on spaces: index 0 is the start, 1 its marker, 2 the separator, which
        // is not read, 3 the end and 4 its marker.
        String[] strings1=time.split(" ");
        int sth=Integer.parseInt(strings1[0].split(":")[0])%12;
        int stm=Integer.parseInt(strings1[0].split(":")[1]);
        if (strings1[1].equals("PM") || strings1[1].equals("Pm") || strings1[1].equals("pm") || strings1[1].equals("p.m"))
        {
            sth=sth+12;
        }
        double sthd=sth+stm/60.0;
        int eth=Integer.parseInt(strings1[3].split(":")[0])%12;
        int etm=Integer.parseInt(strings1[3].split(":")[1]);
        if (strings1[4].equals("PM") || strings1[4].equals("Pm") || strings1[4].equals("pm") || strings1[4].equals("p.m"))
        {
            eth=eth+12;
        }
        double ethd=eth+etm/60.0;
        // Both ends are inclusive. With "9:00 AM - 5:00 PM" the bounds are 9.0 and 17.0, so 10:30
        // AM (10.5) passes and 5:30 PM (17.5) does not.
        if (thd>=sthd && thd<=ethd)
        {
            return true;
        }
        return false;

    }
    private void getTimeNumber(String current)
    {
        String[] strings=current.split(" ");
        int sth=Integer.parseInt(strings[0].split(":")[0]);
        int stm=Integer.parseInt(strings[0].split(":")[1]);
        if (strings[0].split(":")[1].toString().equals("PM"))
        {
            sth=sth+12;
        }
    }

    /**
     * Working state for parseTime, replaced on every call.
     */
    String HourTime_24;
    SimpleDateFormat HourSDF_24;
    SimpleDateFormat HourSDF_12;
    Date HourDt_24;

    /**
     * Converts an "H:m" 24-hour string into 12-hour "hh:mm aa" text. The marker text follows the
     * default locale, and verifyTime only recognises the PM spellings it lists.
     */
    public String parseTime(String specified_time) {


        try {
            HourTime_24 = specified_time;
            HourSDF_24 = new SimpleDateFormat("HH:mm");
            HourSDF_12 = new SimpleDateFormat("hh:mm aa");

            HourDt_24 = HourSDF_24.parse(HourTime_24);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HourSDF_12.format(HourDt_24);
    }

    /**
     * Re-parses a "y-M-d" string and formats it with zero-padded month and day. If parsing fails,
     * the current date set on the first line is formatted instead.
     */
    public String stringDateToString(String sent)
    {
        Date date1 = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            date1 = format.parse(sent);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return format.format(date1);
    }

    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        // The listener is empty because an AlertDialog button already closes the dialog when
        // pressed.
        notifyAlert.setPositiveButton("OK",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        notifyAlert.show();
    }


    /**
     * Gives the two footer icons the icon font from FontManager. Home replaces the content
     * container with MainFragment and the logout icon replaces it with VideosFragment; neither
     * transaction is added to the back stack.
     */
    private void inializeFooter(View v)
    {
        mHomeFooterButtonIcon = (TextView) v
                .findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v
                .findViewById(R.id.logout_icon_footer_view);

        Typeface fontAwesomeFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(fontAwesomeFont);
        mLogoutFooterButtonIcon.setTypeface(fontAwesomeFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();


            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();

            }
        });
    }

    /**
     * Runs the booking request off the main thread, reading the values from the fragment's post
     * field.
     */
    class AsyncUploadDiscussion extends AsyncTask<String, Integer, String> {
        boolean running;
        /**
         * Built when the task object is created, so mContext must already be set.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            running = true;
            // The dialog cannot be cancelled by the user and stays up until onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Processing");
            dialog.show();

        }

        @Override
        public String doInBackground(String... args) {
            // running is checked only once, before the request starts.
            if (running) {

                try {
                    String data = "";

                    URL url = new URL(
                            "http://clinic-booking.example/insert_appointment.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    // Connection and read timeouts are both 50 seconds; a timeout raises an
                    // IOException and leads to a null result.
                    httpURLConnection.setReadTimeout(50000);
                    httpURLConnection.setConnectTimeout(50000);
                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // Builds a form-encoded body with each name and value URL-encoded and joined
                    // by "&". For example, a time of 02:05 PM is sent as time=02%3A05+PM.
                    data = URLEncoder.encode("ph_id", "UTF-8")
                            + "="
                            + URLEncoder.encode(String.valueOf(post.getPostById()),
                            "UTF-8");

                    data += "&" + URLEncoder.encode("pt_id", "UTF-8") + "="
                            + URLEncoder.encode(post.getPostId(), "UTF-8");

                    data += "&" + URLEncoder.encode("date", "UTF-8") + "="
                            + URLEncoder.encode(post.getPostDate(), "UTF-8");

                    data += "&" + URLEncoder.encode("time", "UTF-8") + "="
                            + URLEncoder.encode(post.getPostPicA(), "UTF-8");

                    // The body is written and the output closed before the response is read;
                    // getInputStream then waits for the reply.
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    os.close();

                    InputStream iS = httpURLConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1.
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(iS, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each line publishes a progress update, which onProgressUpdate ignores, and
                    // is appended with a newline.
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        this.publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }
                    bufferedReader.close();
                    iS.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Reached after an exception, or if the task was cancelled before starting;
            // onPostExecute shows this null result as a network error.
            return null;

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                int success =-1;

                try {
                    // The reply must be a JSON object with an integer "success". A parse failure
                    // leaves -1, which leads to the generic alert.
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext
                            , "Appointment Fixed Successfully", Toast.LENGTH_LONG).show();
                    // After a successful booking the content container is replaced with
                    // MainPatFragment.
                    MainPatFragment cFragment = new MainPatFragment();
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();
                } else {
                    notifyAlert("Something went wrong .. please try again");
                }
            } else {
                notifyAlert("Network Error. Please try again");
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }
}
