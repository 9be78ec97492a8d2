/*
 * Shows other members of the app in a list, either those the server reports as online or the
 * result of a name search, and opens a chat when one is tapped. onCreateView wires the views and
 * starts AsyncGetOnlineMembers. The two tab labels and the search icon start AsyncGetOnlineMembers
 * or AsyncSearchMembers. Both tasks fetch JSON over HTTP on a background thread, then on the UI
 * thread clear and refill the one shared mOnlineMembersList, leave out the logged-in user and
 * notify the adapter. A footer of four icon buttons replaces the content container with other
 * fragments.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class OnlineMembersFragment extends Fragment {

    Context mContext;
    ListView mOnlineMemberListView;
    RelativeLayout mProgressLayout;

    /**
     * Both tasks use this field as the line buffer for the HTTP response, so it only holds the
     * last line read and is null once a read loop ends.
     */
    String JSON_STRING ="";
    /**
     * This is the same list object the adapter was built with; the tasks clear and refill it in
     * place, so assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<User> mOnlineMembersList;
    OnlineMemberDataAdapter mOnlineMemberDataAdapter;
    /**
     * The logged-in user, used only to drop that user's own entry from every result.
     */
    User mUser;
    TextView mOnlineMembersButton,mAllMembersButton;
    EditText mSearchMembersEditText;
    ImageView mSearchImageView;
    /**
     * Read by AsyncSearchMembers on its background thread; an empty value is what the all-members
     * tab sends.
     */
    String mSearchString="";


    // footer related view variables
    TextView mHomeFooterButtonIcon;
    TextView mLogoutFooterButtonIcon;
    TextView mDisclaimerFooterButtonIcon;
    TextView mContactFooterButtonIcon;

    public OnlineMembersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.fragment_online_members, container, false);
        // Must be set before inializeFooter, which uses mContext to load the icon font.
        mContext=getActivity();

        // getting footer view elements and setting icons
        inializeFooter(v);

        mOnlineMemberListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        mOnlineMembersButton = (TextView) v.findViewById(R.id.online_members_button);
        mAllMembersButton = (TextView) v.findViewById(R.id.all_members_button);
        mSearchMembersEditText = (EditText) v.findViewById(R.id.search_members_edittext);
        mSearchImageView = (ImageView) v.findViewById(R.id.search_online_btn);

        mOnlineMembersList = new ArrayList<>();
        // Stays hidden until a task's onPreExecute shows it, and each onPostExecute hides it
        // again.
        mProgressLayout.setVisibility(View.INVISIBLE);
        // getting current user data
        mUser = new SplashActivity().getLogedInID(mContext);

        // adapter intialization
        mOnlineMemberDataAdapter = new OnlineMemberDataAdapter(mContext,R.layout.online_members_list_row,mOnlineMembersList);
        // setting adapter
        mOnlineMemberListView.setAdapter(mOnlineMemberDataAdapter);

        // getting online members
        new AsyncGetOnlineMembers().execute();

        // adding click listener on list item
        mOnlineMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user=(User)parent.getAdapter().getItem(position);

                // creating chat fragment
                ChatFragment cFragment = new ChatFragment();
                // setting recipent data as argument to personal chat fragment
                Bundle data = new Bundle();
                // The recipient is passed under the key spelled "recipent"; User must be
                // Serializable for putSerializable.
                data.putSerializable("recipent",user);
                cFragment.setArguments(data);
                // opening chat fragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Adding to the back stack lets Back return to this list; the footer transactions
                // below are not added.
                ft.addToBackStack("Online_members");
                ft.commit();
            }
        });

        // adding click listener on online member button button
        mOnlineMembersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blue label marks which tab is active; the other is reset to black.
                mAllMembersButton.setTextColor(Color.BLACK);
                mOnlineMembersButton.setTextColor(Color.BLUE);
                // getting online members
                new AsyncGetOnlineMembers().execute();
            }
        });

        // adding click listener on all members button button
        mAllMembersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnlineMembersButton.setTextColor(Color.BLACK);
                mAllMembersButton.setTextColor(Color.BLUE);
                //   getting all members

                mSearchString="";
                new AsyncSearchMembers().execute();

            }
        });

        // adding click listener on search imageview
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Whitespace-only input is ignored: "   " trims to length 0, so no request is made
              // and the list stays as it is.
              if(mSearchMembersEditText.getText().toString().trim().length()>=1){
                  // The trimmed text is sent, e.g. " Ann " is posted as "Ann".
                  mSearchString=mSearchMembersEditText.getText().toString().trim();
                  new AsyncSearchMembers().execute();
              }
            }
        });

        return v;
    }


    /**
     * Gives the four footer TextViews a glyph font and click handlers. In order they open
     * MainFragment, DiscussionListFragment, a fresh OnlineMembersFragment and
     * VideoLectureFragment, each replacing the content container without adding to the back stack.
     */
    private void inializeFooter(View v) {

        // getting footer buttons
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);

        // add font icon
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        // add icon to the button
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        //adding on click listeners on buttons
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

                DiscussionListFragment cFragment = new DiscussionListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new instance goes through onCreateView again and so reloads the online
                // members.
                OnlineMembersFragment cFragment = new OnlineMembersFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoLectureFragment cFragment = new VideoLectureFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

    }

    /**
     * Shows a message with an OK button whose handler is empty, so OK only dismisses the dialog;
     * it builds on mContext, so the fragment must still be attached.
     */
    public void notifyAlert(String message) {

        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        notifyAlert.show();
    }

    /**
     * Fetches the online-member list; it takes no parameters and hands the raw response text to
     * onPostExecute.
     */
    class AsyncGetOnlineMembers extends AsyncTask<String, Integer, String> {

        /**
         * Set true in onPreExecute and false in onCancelled; doInBackground checks it once before
         * connecting.
         */
        boolean running;
        @Override
        public void onPreExecute() {

            running=true;
            // showing progress
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {

            if(running) {


                try {
                    // The request is a POST with no body written.
                    URL url = new URL("http://physio-server.example/physio/get_online_members.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // The response bytes are decoded as ISO-8859-1.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();

                    // Each line is appended with "\n", and the final trim removes the trailing
                    // newline and any surrounding whitespace.
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        // One progress call per line read; onProgressUpdate does nothing with it.
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // null is returned when the connection or read throws or running was false, and
            // onPostExecute then shows the error alert.
            return null;
        }



        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {

            mProgressLayout.setVisibility(View.INVISIBLE);
            if(result!=null) {
                try {
                    // parsing json
                    JSONObject jObject = new JSONObject(result);
                    // The body must be a JSON object with a "server_response" array; a missing key
                    // or a missing field in any entry throws JSONException and leads to the alert.
                    JSONArray jArray = jObject.getJSONArray("server_response");
                    // The list is emptied first, so an empty array leaves an empty list on screen.
                    mOnlineMembersList.clear();
                    if(jArray.length()>0){
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            User user=new User();
                            user.setUserId(json_data.getInt("id"));
                            user.setUserName(json_data.getString("name"));
                            user.setUserEmail(json_data.getString("email"));
                            user.setIntro(json_data.getString("designation"));
                            user.setSpeciality(json_data.getString("specialty"));
                            user.setAddress(json_data.getString("city"));
                            user.setPic(json_data.getString("pic"));
                            // Drops the logged-in user: with mUser id 7 and entries 3, 7 and 9,
                            // only 3 and 9 are added.
                            if(user.getUserId()!=mUser.getUserId())
                                mOnlineMembersList.add(user);
                        }
                    }
                    // notifying adapter
                    mOnlineMemberDataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyAlert("Something went wrong. please try agian");
                }
            }
            else
                notifyAlert("Something went wrong. please try agian");
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }


    /**
     * Posts mSearchString as the "name" form field and fills the same list from the reply,
     * following the same flow as AsyncGetOnlineMembers.
     */
    class AsyncSearchMembers extends AsyncTask<String, Integer, String> {

        boolean running;
        @Override
        public void onPreExecute() {

            running=true;
            // showing progress
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {

            if(running) {

                try {
                    URL url = new URL("http://physio-server.example/physio/search_members.php");

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);


                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                    // Form-encodes the search, e.g. "New York" becomes "name=New+York", and an
                    // empty search becomes "name=".
                    String post_data = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(mSearchString, "UTF-8");


                    // The body is written and its streams closed before getInputStream, which
                    // sends the request and waits for the reply.
                    bufferedWriter.write(post_data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // The request body is UTF-8 but the reply is decoded as ISO-8859-1.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return stringBuilder.toString().trim();


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }



        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {

            mProgressLayout.setVisibility(View.INVISIBLE);
            if(result!=null) {
                try {
                    // parsing json
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("server_response");
                    // Cleared before parsing, as in the online-members task.
                    mOnlineMembersList.clear();
                    if(jArray.length()>0){
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            User user=new User();
                            // Only id, name, email, specialty and pic are read here; designation
                            // and city, which the online task sets, are not set on these users.
                            user.setUserId(json_data.getInt("id"));
                            user.setUserName(json_data.getString("name"));
                            user.setUserEmail(json_data.getString("email"));
                            user.setSpeciality(json_data.getString("specialty"));
                            user.setPic(json_data.getString("pic"));
                            if(user.getUserId()!=mUser.getUserId())
                                mOnlineMembersList.add(user);
                        }
                    }
                    // notifying adapter
                    mOnlineMemberDataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyAlert("Something went wrong. please try agian");
                }
            }
            else
                notifyAlert("Something went wrong. please try agian");
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
