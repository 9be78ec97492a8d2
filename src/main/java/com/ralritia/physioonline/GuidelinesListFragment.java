/*
 * Downloads a list of guideline PDFs once each time the view is created, shows them, and opens
 * TextBooksFragment with a file's URL in its "url" argument when a row is tapped. onCreateView
 * sets the adapter over mList and starts AsyncGetListMembers. That task shows mProgressLayout,
 * fetches the JSON, then in onPostExecute hides the progress, replaces mList's rows and refreshes
 * the adapter. Failures show a dialog through notifyAlert. The footer icons lead home, sign out,
 * or open the disclaimer and contact screens.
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

public class GuidelinesListFragment extends Fragment {

    ListView mListView;
    /**
     * Line buffer for the read loop in doInBackground; it holds null once the loop ends.
     */
    String JSON_STRING = "";
    TextView mHomeFooterButtonIcon,
            mLogoutFooterButtonIcon,
            mDisclaimerFooterButtonIcon,
            mContactFooterButtonIcon;
    Context mContext;
    DataAdapter mDataAdapter;
    /**
     * Backs mDataAdapter; it is only emptied and refilled when a reply holds at least one row.
     */
    ArrayList<Pdf> mList;
    RelativeLayout mProgressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guidelines_list, container,
                false);
        mContext = getActivity();
        inializeFooter(v);
        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        mList = new ArrayList<Pdf>();
        // Kept hidden until onPreExecute shows it for the request.
        mProgressLayout.setVisibility(RelativeLayout.INVISIBLE);
        mDataAdapter = new DataAdapter(mContext,R.layout.list_row, mList);
        mListView.setAdapter(mDataAdapter);
        // One request per view creation; there is no paging and no automatic retry.
        new AsyncGetListMembers().execute();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Pdf pdf = (Pdf) parent.getAdapter().getItem(position);

                TextBooksFragment cFragment = new TextBooksFragment();
                Bundle data = new Bundle();
                data.putString("url", pdf.getFileURL());
                cFragment.setArguments(data);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Put on the back stack so Back returns to this list from the PDF view.
                ft.addToBackStack("textbooks");
                ft.commit();

            }
        });
        return v;
    }

    /**
     * Gives the four footer TextViews the icon typeface and sets where each one leads. Home,
     * disclaimer and contact replace the content fragment without a back stack entry.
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
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored login through SplashActivity.setLogOut, starts
                // SignInActivity with CLEAR_TOP and NEW_TASK, then finishes the current activity.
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

    /**
     * Shows a dialog with the given message, whose OK button only dismisses it. It uses mContext,
     * so it works only after onCreateView has set it.
     */
    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(
                mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        notifyAlert.show();
    }

    class AsyncGetListMembers extends
            AsyncTask<String, Integer, String> {
        boolean running;

        public AsyncGetListMembers() {
            super();
        }

        @Override
        protected void onPreExecute() {
            running = true;
            mProgressLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg) {
            String result = null;
            if (running) {
                try {
                    URL url = new URL(
                            "http://physio-api.example/physio/get_guidelines_list.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    // A POST with no body: this request sends no parameters, and the reply is read
                    // as ISO-8859-1 line by line.
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    InputStream inputStream = httpURLConnection
                            .getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        stringBuilder.append(JSON_STRING + "\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    result = stringBuilder.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Hidden first, so the progress layout goes away on every outcome: rows, empty reply,
            // parse error or network failure.
            mProgressLayout.setVisibility(RelativeLayout.INVISIBLE);
            if (result != null) {
                try {
                    JSONObject json_response = new JSONObject(result);
                    JSONArray jarray = json_response.getJSONArray("server_response");
                    // An empty array keeps the rows already shown and raises no alert.
                    if (jarray.length() > 0) {

                        // Cleared only once a non-empty reply has arrived, so earlier rows are not
                        // lost to an empty or failed reply.
                        mList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json_data = jarray.getJSONObject(i);
                            Pdf book = new Pdf();
                            // Each row needs "name" and "url". A missing key throws
                            // `JSONException`: the rows read so far show, and the user is alerted.
                            book.setFileName(json_data.getString("name"));
                            book.setFileURL(json_data.getString("url"));
                            mList.add(book);
                        }

                        mDataAdapter.notifyDataSetChanged();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    mDataAdapter.notifyDataSetChanged();
                    notifyAlert("Something went wrong. please try agian");
                }
            } else {
                // Null result comes from an IOException or a bad URL in doInBackground.
                notifyAlert("Something went wrong. please try agian");
            }
        }

        @Override
        protected void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
