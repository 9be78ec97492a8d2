/*
 * Lets a patient search for practitioners by city and area, or by a spot picked on a map, and
 * shows the matches in a list. The search button and the place-picker result both fill the shared
 * post field with category, city and area, check connectivity, and start a new
 * AsyncGetOnlineMembers task. That task posts the fields as a form, parses the JSON reply into
 * User objects in mRecordList, and refreshes mSearchDataAdapter. Tapping a row opens
 * SetAppointmentFragment with that User, and the footer icons swap other fragments into the
 * content_home_acivity container.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPatFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView. The click handlers, the async task's dialog and the
     * toasts all use it, so it must be set before any of them run.
     */
    Context mContext;
    TextView mAha;
    TextView uptodateTextView;
    TextView chatTextView;
    TextView textbooksTextView;
    TextView mProfileTextView;
    EditText mCityEditText;
    EditText mAreaEditText;
    RadioButton mPrivateRadioButton, mClinicRadioButton, mBothRadioButton;
    Button search_button;
    ListView mListView;

    /**
     * Backing list shared with mSearchDataAdapter; it is cleared and refilled in place so the
     * adapter sees the new rows.
     */
    ArrayList<User> mRecordList;
    SearchDataAdapter mSearchDataAdapter;

    RelativeLayout content_main;
    User user;
    Button location_button;

    /**
     * Request code that onActivityResult matches to recognise a result from the place picker.
     */
    public int PLACE_PICKER_REQUEST = 343;
    //footer icons
    TextView mHomeFooterButtonIcon;
    TextView mLogoutFooterButtonIcon;

    public MainPatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_main_pat, container, false);
        mContext = getActivity();

        mAreaEditText = (EditText) v.findViewById(R.id.area_edittext);
        mCityEditText = (EditText) v.findViewById(R.id.city_edittext);
        mPrivateRadioButton = (RadioButton) v.findViewById(R.id.private_radio);
        mClinicRadioButton = (RadioButton) v.findViewById(R.id.clinic_radio);
        mBothRadioButton = (RadioButton) v.findViewById(R.id.both_radio);
        search_button = (Button) v.findViewById(R.id.search_button);
        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        content_main = (RelativeLayout) v.findViewById(R.id.content_main);

        // Gives post a value before the first search, although each search trigger replaces it
        // with a fresh Post.
        post = new Post();
        mRecordList = new ArrayList<User>();
        // The adapter wraps mRecordList itself, so later changes to that list only need a
        // notifyDataSetChanged call.
        mSearchDataAdapter = new SearchDataAdapter(mContext, R.layout.address_list_row, mRecordList);
        mListView.setAdapter(mSearchDataAdapter);
        // The private category is the default selection, which the search sends as type "1".
        mPrivateRadioButton.setChecked(true);

        location_button = (Button) v.findViewById(R.id.location_button);
        location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the place-picker intent. The request is started from the fragment, so the
                // result comes back to this fragment's onActivityResult.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    Intent intent = builder.build(getActivity());
                    Log.i("PPPP", "onClick: Place");
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Post for each search, so nothing from the previous search carries over
                // into this request.
                post = new Post();
                // Maps the radio choice to the type sent to the server: private gives "1", clinic
                // gives "2", and both (or no choice) gives an empty string.
                if (mPrivateRadioButton.isChecked()) {
                    post.setPost_category("1");

                } else if (mClinicRadioButton.isChecked()) {
                    post.setPost_category("2");

                } else {
                    post.setPost_category("");
                }
                // getActiveNetworkInfo returns null when there is no network, so the null check
                // comes before isConnected. With no connection only the alert is shown and no
                // request is made.
                ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // City and area are trimmed and lower-cased, so "  Lahore " is sent as
                    // "lahore".
                    post.setPostTitle(mCityEditText.getText().toString().trim().toLowerCase());
                    post.setPostContent(mAreaEditText.getText().toString().trim().toLowerCase());
                    // An empty field is sent as an empty string; the server receives every key
                    // even when the user left it blank.
                    if (mCityEditText.getText() == null || mCityEditText.getText().toString().equals("")) {
                        post.setPostTitle("");
                    }
                    if (mAreaEditText.getText() == null || mAreaEditText.getText().toString().equals("")) {
                        post.setPostContent("");
                    }

                    try {
                        // Hides the soft keyboard so the results list is visible. Any failure is
                        // ignored so that it cannot stop the search.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(content_main.getWindowToken(), 0);
                    } catch (Exception e) {

                    }

                    // A new task instance each time, because an AsyncTask can be executed only
                    // once.
                    new AsyncGetOnlineMembers().execute();
                } else {

                    notifyAlert("No Internet Connection");
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the row's User from the adapter, so the row tapped and the row shown
                // always match.
                User user = (User) adapterView.getAdapter().getItem(position);
                SetAppointmentFragment cFragment = new SetAppointmentFragment();
                Bundle data = new Bundle();
                // The User travels as a Serializable under the key "user", which
                // SetAppointmentFragment reads back from its arguments.
                data.putSerializable("user", user);
                cFragment.setArguments(data);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Added to the back stack, so Back returns to this search screen.
                ft.addToBackStack("Online_members");
                ft.commit();
            }
        });
        // Loads the logged-in user into the user field through the SplashActivity helper.
        user = new SplashActivity().getLogedInID(mContext);
        inializeFooter(v);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Runs only for a successful picker result; a cancelled picker or another request code
            // does nothing.
            if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
                Log.i("ddddddd", "onActivityResult: dddd");
                Place place = PlacePicker.getPlace(data, getActivity());
                // Formatting with "%s" turns the CharSequence into a String; a null address
                // becomes the text "null".
                String address = String.format("%s", place.getAddress());
                String secondaryName = String.format("%s", place.getName());
                // Shows the part of the address that will be searched as the city, in lower case.
                Toast.makeText(mContext, splitForFirst(address).toLowerCase(), Toast.LENGTH_SHORT).show();

                // Same category mapping as the search button, so the map search honours the
                // selected radio button.
                post = new Post();
                if (mPrivateRadioButton.isChecked()) {
                    post.setPost_category("1");

                } else if (mClinicRadioButton.isChecked()) {
                    post.setPost_category("2");

                } else {
                    post.setPost_category("");
                }
                ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Only the address part chosen by splitForFirst is sent as the city, and the
                    // area is left empty, so the search covers the whole place.
                    post.setPostTitle(splitForFirst(address).toLowerCase());
                    post.setPostContent("");
                    new AsyncGetOnlineMembers().execute();
                } else {
                    notifyAlert("No Internet Connection");
                }
            }
        } catch (Exception e) {
            // Any exception while handling the result, such as the activity being gone, becomes a
            // long toast instead of a crash.
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Shows a simple message dialog; the OK button only closes it.
     */
    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        notifyAlert.show();
    }

    /**
     * Splits on commas and returns the third part from the end when there are at least three
     * parts. For example, "A, B, C, D" gives four parts and returns " B", with its leading space.
     * A text with no comma, or with only one, is returned whole.
     */
    private String splitForFirst(String address) {
        String[] values = address.split(",");

        //return the third part from the end of the address
        if (values.length > 2)
            return values[values.length - 3];
        else
            return address;
    }

    /**
     * Returns the part after the first comma, with any leading space, so "A, B, C" gives " B"; a
     * text without a comma is returned whole.
     */
    private String splitForSecond(String address) {
        String[] values = address.split(",");

        //return only the second part
        if (values.length > 1)
            return values[1];
        else
            return address;
    }

    /**
     * Gives the two footer icons the icon font and their click handlers; it must be called with
     * the inflated view before those views are used.
     */
    private void inializeFooter(View v) {


        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);

        // The icons are glyphs drawn from this bundled font, so the text views need this typeface
        // to show icons instead of letters.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content with a fresh search screen. This is not added to the back
                // stack, so Back does not return to the old search.
                MainPatFragment cFragment = new MainPatFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon with the logout id opens VideosFragment in the content container, again
                // without a back-stack entry.
                VideosFragment cFragment = new VideosFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

    }

    /**
     * Looks up the five icon views in v and gives each the icon font. Each id must exist in v's
     * layout, or setTypeface throws a NullPointerException.
     */
    private void inializeIconsTypeface(View v) {
        mAha = (TextView) v.findViewById(R.id.aha_jour_icon);
        uptodateTextView = (TextView) v.findViewById(R.id.uptodate_jour_icon);
        chatTextView = (TextView) v.findViewById(R.id.chat_icon);
        textbooksTextView = (TextView) v.findViewById(R.id.text_book_jour_icon);
        mProfileTextView = (TextView) v.findViewById(R.id.powerpoint_jour_icon);

        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mAha.setTypeface(iconFont);
        uptodateTextView.setTypeface(iconFont);
        chatTextView.setTypeface(iconFont);
        textbooksTextView.setTypeface(iconFont);
        mProfileTextView.setTypeface(iconFont);

    }

    /**
     * Sends a user whose speciality is null, empty or "-1" to EditProfileActivity with that user
     * and type; any other user gets DiscussionListFragment, added to the back stack as "post".
     */
    private void checkForProfile(Context context) {
        User loggedInUser = new SplashActivity().getLogedInID(context);
        if (loggedInUser.getSpeciality() == null || loggedInUser.getSpeciality().equals("") || loggedInUser.getSpeciality().equals("-1")) {
            Intent editProfileIntent = new Intent(mContext, EditProfileActivity.class);
            // NEW_TASK with CLEAR_TOP removes any activities above an existing
            // EditProfileActivity, and "registered" 0 is passed along with the user.
            editProfileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            editProfileIntent.putExtra("registered", 0);
            editProfileIntent.putExtra("type", loggedInUser.getUserType());
            editProfileIntent.putExtra("object", loggedInUser);
            startActivity(editProfileIntent);
        } else {
            DiscussionListFragment cFragment = new DiscussionListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_home_acivity, cFragment);
            ft.addToBackStack("post");
            ft.commit();

        }
    }

    /**
     * Search input shared between the UI thread, which builds it, and the background task, which
     * reads it in doInBackground.
     */
    Post post;

    /**
     * One search request. The UI-thread callbacks show and dismiss the progress dialog and refill
     * the list, and doInBackground does the network exchange and returns the raw reply, or null on
     * failure.
     */
    class AsyncGetOnlineMembers extends AsyncTask<String, Integer, String> {
        /**
         * Created when the task is constructed, which happens on the UI thread in both places that
         * start a search.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);
        boolean running;

        @Override
        public void onPreExecute() {
            // Set before the work starts so that doInBackground goes ahead; onCancelled clears it.
            running = true;
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Processing");
            dialog.show();

        }

        @Override
        public String doInBackground(String... args) {

            // When running is false, nothing is sent and null is returned, which onPostExecute
            // reports as an error.
            if (running) {
                try {
                    URL url = new URL("http://physio-search.example/physio/search.php");

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // A POST with a request body, so output must be enabled before getOutputStream
                    // is called.
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    //URL-encode the form data
                    String post_data = URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(post.getPostTitle(), "UTF-8") + "&"
                            + URLEncoder.encode("area", "UTF-8") + "=" + URLEncoder.encode(post.getPostContent(), "UTF-8") + "&"
                            + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(post.getPost_category(), "UTF-8");

                    // Writes the body as a form. For example, city "model town", area "" and type
                    // "1" are sent as city=model+town&area=&type=1.
                    bufferedWriter.write(post_data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    // For an HTTP error status this throws IOException, so the task returns null
                    // and the user sees the generic alert.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // The reply is decoded as ISO-8859-1, so multi-byte UTF-8 characters in names
                    // or addresses come out as several Latin-1 characters.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String JSON_STRING;
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        // Called once per line, but onProgressUpdate is empty, so this has no
                        // visible effect.
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    // Lines are joined with newlines and the result is trimmed before it is handed
                    // to onPostExecute.
                    return stringBuilder.toString().trim();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached after a malformed URL or an I/O error, and when running is false.
            return null;

        }

        /**
         * Empty, so the per-line publishProgress calls change nothing on screen.
         */
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {

            // The dialog is closed first, so it goes away on success, on an empty result and on an
            // error.
            if (dialog.isShowing()) {
                dialog.dismiss();

            }
            // The old results are removed before parsing, so a failed or empty search leaves an
            // empty list rather than stale rows.
            mRecordList.clear();
            mSearchDataAdapter.notifyDataSetChanged();
            if (result != null) {
                try {
                    // Expects an object whose "server_response" key holds an array of records; any
                    // other shape throws JSONException and shows the alert.
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("server_response");

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            User user = new User();
                            // Each key goes into the setter shown on its line: fee into pmdc, day
                            // into dob, time into cnin, quali_cont into speciality and id into
                            // rating. A missing key throws JSONException.
                            user.setUserId(json_data.getInt("ph_id"));
                            user.setAddress(json_data.getString("address"));
                            user.setPmdc(json_data.getString("fee"));
                            user.setDob(json_data.getString("day"));
                            user.setCnin(json_data.getString("time"));
                            user.setUserName(json_data.getString("name"));
                            user.setPic(json_data.getString("pic"));
                            user.setGender(json_data.getString("gender"));
                            user.setSpeciality(json_data.getString("quali_cont"));
                            user.setPhone(json_data.getString("contact"));
                            user.setRating(json_data.getString("id"));
                            mRecordList.add(user);

                        }
                        // One refresh after the whole array has been added, not one per row.
                        mSearchDataAdapter.notifyDataSetChanged();
                    } else {
                        // Zero records gives a long toast with a blue background and white text
                        // instead of a dialog.
                        Toast toast = Toast.makeText(mContext, "No Result Found", Toast.LENGTH_LONG);
                        View view = toast.getView();
                        view.setBackground(getResources().getDrawable(R.drawable.btn_blue_bg));
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(getResources().getColor(R.color.white_text));
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyAlert("Something went wrong. please try agian");
                }
            } else {
                // A null result, from a network failure or from a task that did not run, ends
                // here.
                notifyAlert("Something went wrong. please try agian");
            }

        }

        /**
         * Clears running and then calls the no-argument onCancelled.
         */
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }


}
