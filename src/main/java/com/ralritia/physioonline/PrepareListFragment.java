/*
 * Shows a list of PDF entries fetched from the server, opens the chosen one in TextBooksFragment,
 * and wires a footer of icon buttons for home, logout, disclaimer and contact. onCreateView binds
 * an adapter to mList and then starts AsyncGetListMembers. That task sends a POST in the
 * background and, back on the UI thread, parses the JSON reply into Pdf items in mList and
 * refreshes the adapter. The list and adapter are shared between the view setup and the task,
 * which touches them only in onPostExecute. Failures surface through notifyAlert as a dialog.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepareListFragment extends Fragment {

    Context mContext;
    ListView mListView;
    /**
     * Backing list for mDataAdapter; it is changed in place, so the adapter always sees the same
     * instance.
     */
    ArrayList<Pdf> mList;
    DataAdapter mDataAdapter;
    RelativeLayout mProgressLayout;
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    /**
     * Holds the last line read by doInBackground; once the read loop ends it is null.
     */
    String JSON_STRING = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_prepare_list, container, false);

        mContext = getActivity();
        inializeFooter(v);

        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);

        mList = new ArrayList<>();

        // The progress overlay stays hidden until onPreExecute shows it.
        mProgressLayout.setVisibility(View.INVISIBLE);
        // The adapter wraps mList itself, so filling mList later and calling notifyDataSetChanged
        // is enough to update the rows.
        mDataAdapter = new DataAdapter(mContext, R.layout.list_row, mList);
        mListView.setAdapter(mDataAdapter);
        // Starts the fetch after the adapter is attached, so the empty list shows until the reply
        // arrives.
        new AsyncGetListMembers().execute();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter, so position maps to the element of mList at
                // that index.
                Pdf pdf = (Pdf) parent.getAdapter().getItem(position);

                TextBooksFragment cFragment = new TextBooksFragment();
                Bundle data = new Bundle();//Use bundle to pass data
                data.putString("url", pdf.getFileURL());
                cFragment.setArguments(data);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Unlike the footer buttons, this replace goes on the back stack under the name
                // prepare, so Back returns to this list.
                ft.addToBackStack("prepare");
                ft.commit();

            }
        });

        return v;
    }

    /**
     * Finds the four footer icons, gives them the icon font loaded through FontManager, and wires
     * each one to its destination.
     */
    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);

        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home, disclaimer and contact replace the content area without a back stack
                // entry, so Back does not come back here from them.
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login state, starts SignInActivity with CLEAR_TOP and NEW_TASK, and
                // then finishes the hosting activity.
                new SplashActivity().setLogOut(mContext);
                Intent signInIntent = new Intent(mContext, SignInActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerFragment cFragment = new DisclaimerFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactFragment cFragment = new ContactFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });


    }

    // Fetches the prepare list from the server and fills the list view
    class AsyncGetListMembers extends AsyncTask<String, Integer, String> {

        /**
         * Set in onPreExecute and cleared in onCancelled; doInBackground checks it once, before
         * opening the connection.
         */
        boolean running;

        @Override
        public void onPreExecute() {
            running = true;
            // Runs on the UI thread before doInBackground, so the overlay is visible for the whole
            // request.
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                try {
                    URL url = new URL("http://physio-api.example/physio/get_prepare_list.php");
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    // Sends a POST with no request body; getInputStream throws IOException on a
                    // connection failure or an HTTP error status, which lands in the catch and
                    // yields null.
                    httpConn.setRequestMethod("POST");
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    InputStream IS = httpConn.getInputStream();
                    // Decodes the reply bytes as ISO-8859-1, one char per byte.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }
                    bufferedReader.close();
                    IS.close();
                    httpConn.disconnect();
                    // Lines are joined back with newlines and trimmed, so the returned JSON text
                    // has no trailing newline.
                    return stringBuilder.toString().trim();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when running is false or an exception was caught; onPostExecute treats null
            // as a failure.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // Hides the overlay first so it goes away on every outcome.
            mProgressLayout.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    // Expects an object whose server_response key holds an array of objects with
                    // name and url strings; a missing key or non-JSON text throws JSONException.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("server_response");
                    // An empty server_response array keeps the current list and shows no alert.
                    if (jsonArray.length() > 0) {
                        // Clearing happens before parsing, so if an item fails, the items before
                        // it stay; with three items where the second lacks url, one row remains
                        // and the catch then alerts.
                        mList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data = jsonArray.getJSONObject(i);
                            Pdf pdf = new Pdf();
                            pdf.setFileName(json_data.getString("name"));
                            pdf.setFileURL(json_data.getString("url"));
                            mList.add(pdf);
                        }
                        mDataAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the adapter so any rows added before the exception are shown along
                    // with the alert.
                    mDataAdapter.notifyDataSetChanged();
                    notifyAlert("Something went wrong. please try agian");
                }
            } else {
                // A null result covers both network errors and a skipped request.
                notifyAlert("Something went wrong. please try agian");
            }
        }

        @Override
        public void onCancelled(String result) {
            // The no-argument super.onCancelled() runs the same hook that the default one-argument
            // version calls.
            running = false;
            super.onCancelled();
        }
    }

    // .....Alert Method to notify user .......//
    public void notifyAlert(String message) {

        // The dialog is built on mContext, so it needs a live activity and the UI thread; both
        // callers run in onPostExecute.
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(
                mContext);
        notifyAlert.setMessage(message);
        // The OK listener is empty; AlertDialog dismisses itself when a button is pressed.
        notifyAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        notifyAlert.show();
    }
}
