/*
 * Lists members page by page from a server and lets the user switch each member's active flag.
 * onCreateView builds the list, adapter and search box and registers a paging listener. Each
 * AsyncGetActivate request asks for limit rows starting at offset, adds them and advances offset,
 * while moreItems stops requests once a short page arrives. The offset, moreItems, refresh and
 * mMembersList fields are shared by the view setup, the listener and the tasks, so onCreateView
 * must run before any fetch. A flag change goes through setActive and AsyncSetActivate, which on
 * success replaces this screen with a fresh instance.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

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

public class ActivateFragment extends Fragment {
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    //Other Variabled
    Context mContext;
    ProgressDialog progressDialog;
    //Views
    ImageView mSearchImageView;
    EditText mSearchMembersEditText;
    //New List View
    PagingListView mActivateListView;
    ArrayList<User> mMembersList;
    ActivateDataAdapter mActivateDataAdapter;
    /**
     * Page size sent to the server; a page shorter than this is taken as the last one.
     */
    final int limit = 90;
    /**
     * mAction and mUserId hold the request for AsyncSetActivate; mSearchString is the name filter,
     * empty until a search is made.
     */
    String mAction = "", mSearchString = "", mUserId = "";
    boolean moreItems = true;
    /**
     * Index of the next row to request; grows by limit after each non-empty page, e.g. 0, then 90,
     * then 180.
     */
    int offset = 0;
    /**
     * When true the next fetch starts a new list, clearing current rows instead of appending; set
     * false after the first non-empty page.
     */
    boolean refresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_activate, container, false);
        mContext = this.getActivity();
        //inialize footer
        inializeFooter(v);
        // Shown only by AsyncSetActivate; setActive builds its own dialog for the instance it runs
        // on.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        //Views
        mSearchMembersEditText = (EditText) v.findViewById(R.id.search_members_edittext);
        mSearchImageView = (ImageView) v.findViewById(R.id.search_online_btn);


        mActivateListView = (PagingListView) v.findViewById(R.id.listview_activate);
        mMembersList = new ArrayList<User>();

        mActivateDataAdapter = new ActivateDataAdapter(mContext,
                R.layout.activate_list_row, mMembersList);

        mActivateListView.setAdapter(mActivateDataAdapter);
        // No fetch starts here; pages load only when the paging list calls onLoadMoreItems or a
        // search is made.
        mActivateListView.setHasMoreItems(true);
        offset = 0;
        moreItems = true;
        refresh = true;
        setPagingListner();

        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank box does nothing, so a previous search string stays in effect until a
                // non-blank one replaces it.
                if (mSearchMembersEditText.getText().toString().trim().length() >= 1) {
                    mSearchString = mSearchMembersEditText.getText().toString().trim();
                    // Resets paging so the search result replaces the current list from its first
                    // row.
                    offset = 0;
                    moreItems = true;
                    refresh = true;
                    new AsyncGetActivate().execute();
                }

            }
        });
        return v;
    }

    /* Partition Footer*/
    //Initialize the footer of the page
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
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        // This icon replaces the content with VideosFragment, without a back stack entry.
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideosFragment cFragment = new VideosFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

    private void setPagingListner() {
        mActivateListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // After a short page moreItems is false, so the list is told loading ended with
                // nothing added instead of sending another request.
                if (moreItems) {
                    new AsyncGetActivate().execute();
                } else {
                    mActivateListView.onFinishLoading(false, null);
                }
            }
        });
    }

    // Sends the new active state of a user to the server, then reloads this screen
    public void setActive(int userId, String action, Context context) {
        // Stored in fields because AsyncSetActivate reads them rather than taking arguments.
        mUserId = Integer.toString(userId);
        mAction = action;
        // Replaces mContext with the caller's context, which the result handler casts to Activity;
        // the adapter passes the context it got from this fragment's host.
        mContext = context;
        // A new dialog is built on that context, since the instance this runs on may never have
        // run onCreateView.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new AsyncSetActivate().execute();
    }

    class AsyncSetActivate extends AsyncTask<String, Integer, String> {
        String JSON_STRING;
        @Override
        public void onPreExecute() {
            // Keeps the same dialog from being shown twice.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public String doInBackground(String... args) {
            HttpURLConnection httpURLConnection = null;
            try {

                URL url = new URL("http://physio-backend.example/physio/set_activate.php");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(10000);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Form-encoded body; e.g. user 42 with action "1" gives id=42&active=1.
                String post_data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(mUserId, "UTF-8")
                        + "&" + URLEncoder.encode("active", "UTF-8") + "=" + URLEncoder.encode(mAction, "UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1, its lines joined with newlines and the
                // result trimmed before parsing.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                StringBuilder stringBuilder = new StringBuilder();
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    stringBuilder.append(JSON_STRING + "\n");
                }

                bufferedReader.close();
                inputStream.close();
                return stringBuilder.toString().trim();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // Reached only after a caught exception; null makes onPostExecute report a network
            // error.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null) {
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                // setActive may run on an instance without a view
                if (mActivateListView != null) {
                    mActivateListView.onFinishLoading(false, null);
                }
            } else {
                // Stays -1 if the reply is not JSON or lacks an integer success field, which then
                // leads to the error toast.
                int success = -1;
                try {
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext, "Done", Toast.LENGTH_LONG).show();
                    android.app.FragmentTransaction ft;
                    // Uses the activity's fragment manager rather than this fragment's, since
                    // setActive may run on an instance that was never attached.
                    ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                    // The new instance starts at offset 0 with an empty search, so the list
                    // reloads with the updated flag and any search text is dropped.
                    ActivateFragment cFragment = new ActivateFragment();
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();
                } else {
                    Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onCancelled(String result) {
            mActivateListView.onFinishLoading(false, null);
            super.onCancelled();
        }
    }

    class AsyncGetActivate extends AsyncTask<String, Integer, String> {
        String JSON_STRING;
        @Override
        public void onPreExecute() {
            // Clearing before the request makes old rows vanish while a new search or reload is in
            // flight.
            if (refresh) {
                mMembersList.clear();
                mActivateDataAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public String doInBackground(String... args) {
            HttpURLConnection httpURLConnection = null;
            try {

                URL url = new URL("http://physio-backend.example/physio/get_members.php");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(10000);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // E.g. offset 90, limit 90 and search "Ann" give offset=90&limit=90&name=ann; the
                // name is lowercased before sending.
                String post_data = URLEncoder.encode("offset", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(offset), "UTF-8") + "&"
                        + URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(limit), "UTF-8") + "&"
                        + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(mSearchString.toLowerCase(), "UTF-8");

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                StringBuilder stringBuilder = new StringBuilder();
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    stringBuilder.append(JSON_STRING + "\n");
                }

                bufferedReader.close();
                inputStream.close();
                return stringBuilder.toString().trim();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                mActivateListView.onFinishLoading(false, null);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jArray = jsonObject.getJSONArray("server_response");
                    // A page with fewer rows than limit, e.g. 45, ends paging; a full 90-row page
                    // keeps moreItems true, and if no rows remain the next fetch gets an empty
                    // array.
                    if (jArray.length() < limit) {
                        moreItems = false;
                    }
                    // Cleared again so a refresh replaces the list even if another fetch added
                    // rows while this request ran.
                    if (refresh) {
                        mMembersList.clear();
                    }
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            User dataCentre = new User();
                            // Each row needs integer id and active fields and a string name; a
                            // missing or mistyped field throws, stops the loop at that row and
                            // takes the error branch below.
                            dataCentre.setUserId(json_data.getInt("id"));
                            dataCentre.setUserName(json_data.getString("name"));
                            dataCentre.setActive(json_data.getInt("active"));

                            mMembersList.add(dataCentre);
                        }
                        mActivateDataAdapter.notifyDataSetChanged();
                        mActivateListView.onFinishLoading(true, mMembersList);
                        // Later fetches append, and the next one requests rows starting limit
                        // further on.
                        refresh = false;
                        offset += limit;
                    } else {
                        // An empty page adds nothing and leaves offset and refresh unchanged.
                        mActivateListView.onFinishLoading(false, null);
                        Toast.makeText(mContext, "No more record found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                    mActivateListView.onFinishLoading(false, null);
                }
            }
        }

        @Override
        public void onCancelled(String result) {
            // Ends the loading state on cancel so the list does not wait for a result that never
            // comes.
            mActivateListView.onFinishLoading(false, null);
            super.onCancelled();
        }
    }
}
