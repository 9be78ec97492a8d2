/*
 * Shows the signed-in physiotherapist's practice addresses and lets them add or delete one, each
 * through a form-encoded POST to a URL held on User. onCreateView wires the views and starts
 * AsyncGetAddresses, which fills mList behind the adapter. It also sets three listeners: the time
 * field chains two time pickers, the add button packs the form into mFields for AsyncAddAddress,
 * and a long press stores a row's id in ADDRESS_ID for AsyncDeleteAddress once the user confirms.
 * A successful add or delete calls reload, which puts in a new instance so the list is fetched
 * again. The static postData and success helpers are shared with AppointmentListFragment.
 */
package com.ralritia.physioonline;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in physiotherapist's practice addresses (what patients' search finds): the list, a form to add
 * one, and a long press to delete one after a confirm. The hours are picked as a start and an end time and
 * kept as "h:mm AM - h:mm PM", the form SetAppointmentFragment checks bookings against.
 */
public class AddressListFragment extends Fragment {

    /**
     * Footer icons, set up in inializeFooter: the home one opens MainFragment and the other opens
     * VideosFragment.
     */
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon;
    Context mContext;
    ListView mListView;
    RelativeLayout mProgressLayout;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and then
     * notifyDataSetChanged is called, so it must stay the same object the adapter was given.
     */
    ArrayList<User> mList;
    SearchDataAdapter mDataAdapter;
    EditText mCityEditText, mAreaEditText, mAddressEditText, mFeeEditText, mDaysEditText;
    TextView mTimeEditText;
    RadioButton mPrivateRadioButton, mClinicRadioButton;
    Button mAddButton;
    /**
     * The signed-in member; their userId is sent as ph_id both when fetching and when adding.
     */
    User user;
    /**
     * ADDRESS_ID is written by the long press and read by AsyncDeleteAddress on its background
     * thread. mStartTime holds the first picker's choice until the second picker finishes.
     */
    String ADDRESS_ID = "", mStartTime = "";
    /**
     * Name, value pairs in the order postData expects. They are built on the add click just before
     * AsyncAddAddress starts, which reads them in the background.
     */
    String[] mFields;

    public AddressListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_address_list, container, false);
        mContext = getActivity();
        inializeFooter(v);
        mCityEditText = (EditText) v.findViewById(R.id.city_edittext);
        mAreaEditText = (EditText) v.findViewById(R.id.area_edittext);
        mAddressEditText = (EditText) v.findViewById(R.id.address_edittext);
        mFeeEditText = (EditText) v.findViewById(R.id.fee_edittext);
        mDaysEditText = (EditText) v.findViewById(R.id.days_edittext);
        mTimeEditText = (TextView) v.findViewById(R.id.time_edittext);
        mPrivateRadioButton = (RadioButton) v.findViewById(R.id.private_radio);
        mClinicRadioButton = (RadioButton) v.findViewById(R.id.clinic_radio);
        mAddButton = (Button) v.findViewById(R.id.add_address_button);
        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        // Hidden until a fetch starts; AsyncGetAddresses shows it in onPreExecute and hides it
        // again in onPostExecute.
        mProgressLayout.setVisibility(View.INVISIBLE);
        user = new SplashActivity().getLogedInID(mContext);

        mList = new ArrayList<User>();
        mDataAdapter = new SearchDataAdapter(mContext, R.layout.address_list_row, mList);
        mListView.setAdapter(mDataAdapter);
        // Runs once per view creation; reload depends on this to show the server's new state.
        new AsyncGetAddresses().execute();

        // The start time is picked first, then the end time.
        mTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first picker opens at the current time and the second at the chosen start,
                // both in 12-hour mode (the false argument).
                Calendar mcurrentTime = Calendar.getInstance();
                TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        mStartTime = parseTime(selectedHour, selectedMinute);
                        TimePickerDialog mEndPicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // For example, a start of 9:00 and an end of 17:30 give "9:00 AM -
                                // 5:30 PM". If the second picker is dismissed, mStartTime changes
                                // but the field keeps its old text.
                                mTimeEditText.setText(mStartTime + " - " + parseTime(selectedHour, selectedMinute));
                            }
                        }, selectedHour, selectedMinute, false);
                        mEndPicker.show();
                    }
                }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), false);
                mTimePicker.show();
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is trimmed before the check, so a field of only spaces counts as
                // empty. The fee is not checked to be numeric.
                if (text(mCityEditText).length() > 0 && text(mAreaEditText).length() > 0
                        && text(mAddressEditText).length() > 0 && text(mFeeEditText).length() > 0
                        && text(mDaysEditText).length() > 0 && text(mTimeEditText).length() > 0) {
                    // The type is "2" when the clinic option is checked and "1" otherwise, which
                    // includes the case where neither option is checked.
                    mFields = new String[] {"ph_id", String.valueOf(user.getUserId()), "city", text(mCityEditText),
                            "area", text(mAreaEditText), "address", text(mAddressEditText),
                            "type", mClinicRadioButton.isChecked() ? "2" : "1", "fee", text(mFeeEditText),
                            "day", text(mDaysEditText), "time", text(mTimeEditText)};
                    new AsyncAddAddress().execute();
                } else {
                    notifyAlert("Enter Data Correctly");
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the User at that position in mList, as built by AsyncGetAddresses.
                User address = (User) parent.getAdapter().getItem(position);
                // search.php and get_address_list.php carry the address id in rating
                ADDRESS_ID = address.getRating();
                // The deletion runs only on Yes. On No the stored ADDRESS_ID stays until the next
                // long press overwrites it.
                notifyAlertForDelete("Are Your Sure to Delete this Address ?");
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        return v;
    }

    private String text(TextView view) {
        // Trimmed text of the view, e.g. "  Main St " gives "Main St".
        return view.getText().toString().trim();
    }

    // "h:mm AM" of a picked hour (0-23) and minute
    public String parseTime(int hour, int minute) {
        // This is today's date with the hour and minute replaced; only h:mm and the AM/PM marker
        // are formatted. For example, (0, 5) gives "12:05 AM" and (13, 0) gives "1:00 PM". The
        // marker text follows the default locale.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("h:mm aa").format(time.getTime());
    }

    private void reload() {
        // A new instance is used instead of updating mList: its onCreateView clears the form and
        // starts a fresh fetch. Because it is not added to the back stack, Back does not return to
        // the old list.
        AddressListFragment cFragment = new AddressListFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_home_acivity, cFragment);
        ft.commit();
    }

    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        // The footer views show their glyphs from this icon font.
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
        // The OK handler is empty; the dialog closes by itself.
        notifyAlert.setPositiveButton("OK",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        notifyAlert.show();
    }

    public void notifyAlertForDelete(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deletes the row whose id the long press stored in ADDRESS_ID.
                        new AsyncDeleteAddress().execute();
                    }
                });
        notifyAlert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        notifyAlert.show();
    }

    // POSTs the URL-encoded name, value pairs and returns the trimmed answer
    static String postData(String link, String... fields) throws IOException {
        String data = "";
        // fields must hold an even number of entries in name, value order; an odd count reads past
        // the end of the array. For example, ("ph_id", "7", "city", "Old Town") gives
        // "ph_id=7&city=Old+Town".
        for (int i = 0; i < fields.length; i += 2) {
            data += (i == 0 ? "" : "&") + URLEncoder.encode(fields[i], "UTF-8") + "="
                    + URLEncoder.encode(fields[i + 1], "UTF-8");
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(link).openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        // Only the connect timeout is set; reading the answer uses the default timeout.
        httpURLConnection.setConnectTimeout(10000);
        OutputStream outputStream = httpURLConnection.getOutputStream();
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
        bufferedWriter.write(data);
        bufferedWriter.flush();
        // Closing the writer finishes the request body. getInputStream below throws an IOException
        // when the server answers with an HTTP error code, and callers turn that into a null
        // result.
        bufferedWriter.close();
        outputStream.close();
        InputStream inputStream = httpURLConnection.getInputStream();
        // The answer is decoded as ISO-8859-1. Lines are joined with "\n" and the whole is
        // trimmed, so a one-line JSON answer comes back without its trailing newline.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
        StringBuilder stringBuilder = new StringBuilder();
        String JSON_STRING;
        while ((JSON_STRING = bufferedReader.readLine()) != null) {
            stringBuilder.append(JSON_STRING + "\n");
        }
        bufferedReader.close();
        inputStream.close();
        httpURLConnection.disconnect();
        return stringBuilder.toString().trim();
    }

    static int success(String result) {
        try {
            // Callers treat 1 as success. Any other value is returned as is. An answer that is not
            // JSON, or a "success" key that is missing or not an integer, gives -1.
            return new JSONObject(result).getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    class AsyncGetAddresses extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // The result is null when the request throws an IOException.
                return postData(User.get_address_list_url, "ph_id", String.valueOf(user.getUserId()));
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
                    // Expects {"server_response": [...]}. The list is cleared only after the array
                    // is found, so a malformed answer keeps the old rows. If a row lacks a key,
                    // the rows added before it stay in mList but notifyDataSetChanged is skipped.
                    // The fee, day, time, qualification and address id go into the pmdc, dob,
                    // cnin, speciality and rating slots of User; the long-press handler reads the
                    // id back from rating.
                    JSONArray jArray = new JSONObject(result).getJSONArray("server_response");
                    mList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        User address = new User();
                        address.setUserId(json_data.getInt("ph_id"));
                        address.setAddress(json_data.getString("address"));
                        address.setPmdc(json_data.getString("fee"));
                        address.setDob(json_data.getString("day"));
                        address.setCnin(json_data.getString("time"));
                        address.setUserName(json_data.getString("name"));
                        address.setPic(json_data.getString("pic"));
                        address.setGender(json_data.getString("gender"));
                        address.setSpeciality(json_data.getString("quali_cont"));
                        address.setPhone(json_data.getString("contact"));
                        address.setRating(json_data.getString("id"));
                        mList.add(address);
                    }
                    mDataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only when the request failed. A parse error is only logged and leaves no
                // message for the user.
                notifyAlert("Something went wrong. please try agian");
            }
        }
    }

    class AsyncAddAddress extends AsyncTask<String, Integer, String> {
        /**
         * Built together with the task, on the UI thread where the add click calls execute.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot leave or resubmit the form while
            // the request runs.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                return postData(User.add_address_url, mFields);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // null means an IOException. A success of 1 shows a toast and reloads. Anything else,
            // including an answer that is not JSON, shows the generic alert.
            if (result == null) {
                notifyAlert("Network Error. Please try again");
            } else if (success(result) == 1) {
                Toast.makeText(mContext, "Address Added Successfully", Toast.LENGTH_LONG).show();
                reload();
            } else {
                notifyAlert("Something went wrong .. please try again");
            }
        }
    }

    class AsyncDeleteAddress extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Deleting Address ..");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Sends the row id that the long press saved in ADDRESS_ID.
                return postData(User.delete_address_url, "id", ADDRESS_ID);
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
                notifyAlert("Network Error. Please try again");
            } else if (success(result) == 1) {
                notifyAlert("Address Deleted Successfully");
                reload();
            } else {
                notifyAlert("Delete Failed. Please try again");
            }
        }
    }
}
