/*
 * Shows a list of surveys fetched from a server and opens the one the user taps. onCreateView
 * builds the view, binds a SurveyDataAdapter to the shared mSurveysList and starts an
 * AsyncGetSurveys task; the survey button starts another task, so the list can be reloaded. Each
 * task posts a request off the UI thread and reads the whole reply into one string. Its
 * onPostExecute then parses the reply as JSON on the UI thread, refills mSurveysList and tells the
 * adapter to redraw. Tapping a row hands the chosen Survey to a SurveyFragment as an argument and
 * keeps this list on the back stack.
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

public class SurveyListFragment  extends Fragment {
    ListView mSurveyListView;

    SurveyDataAdapter mSurveyDataAdapter;
    /**
     * Backing list shared with mSurveyDataAdapter; onPostExecute clears and refills this same
     * instance, so the adapter sees the change after notifyDataSetChanged without being rebuilt.
     */
    ArrayList<Survey> mSurveysList;

    Context mContext;
    TextView mHomeFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon, mLogoutFooterButtonIcon;
    /**
     * Overlay shown by onPreExecute while a fetch runs and hidden again in onPostExecute on every
     * outcome.
     */
    RelativeLayout mProgressLayout;
    /**
     * Receives each line read in doInBackground; after a complete read it holds null, because the
     * loop ends when readLine returns null.
     */
    String JSON_STRING = "";
    String mSearchString = "";

    TextView mSurveysButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_list, container, false);
        mContext = getActivity();
        // mContext must already be set here, because inializeFooter loads the icon font through
        // it.
        inializeFooter(v);

        mSurveyListView = (ListView)v.findViewById(R.id.listview_survey);
        mProgressLayout = (RelativeLayout)v.findViewById(R.id.progress_layout);
        mSurveysButton = (TextView)v.findViewById(R.id.survey_button);

        mSurveysList = new ArrayList<Survey>();
        // Stays hidden until the fetch task's onPreExecute shows it.
        mProgressLayout.setVisibility(View.INVISIBLE);

        // The adapter keeps a reference to mSurveysList itself, so later edits to that list appear
        // once notifyDataSetChanged is called.
        mSurveyDataAdapter = new SurveyDataAdapter(mContext, R.layout.survey_list_row, mSurveysList);
        mSurveyListView.setAdapter(mSurveyDataAdapter);

        // The first load starts as soon as the view is created; the rows arrive later through
        // onPostExecute.
        AsyncGetSurveys mTask = new AsyncGetSurveys();
        mTask.execute();
        mSurveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the tapped position is the Survey stored at that index of
                // mSurveysList.
                Survey servey = (Survey) parent.getAdapter().getItem(position);

                // Class SurveyFragment
                SurveyFragment cFragment = new SurveyFragment();

                // Data Bundle
                Bundle data = new Bundle();
                // The receiving SurveyFragment can read the Survey back from its arguments under
                // the key "survey".
                data.putSerializable("survey", servey);

                // Set data bundle to cFragment
                cFragment.setArguments(data);

                // Open the SurveyFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Naming the transaction "survey_list" on the back stack lets the back button
                // return to this list instead of leaving the screen.
                ft.addToBackStack("survey_list");
                ft.commit();
            }
        });

        // Reloads the list. A new task is built for each press, because one AsyncTask instance can
        // be executed only once.
        mSurveysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncGetSurveys mTask = new AsyncGetSurveys();
                mTask.execute();
            }
        });
        return v;
    }

    /**
     * Looks up the four footer icons in v, gives them the icon font and sets what each one does on
     * tap; it needs mContext set first.
     */
    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);


        // The footer TextViews show their icons as glyphs of this font, which FontManager loads
        // using the application context.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class MainFragment
                MainFragment cFragment = new MainFragment();

                // Open the MainFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // No addToBackStack here, so pressing back on the home screen does not come back
                // to this list.
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a plain-text share intent with the app name as its subject and a download
                // message as its body. The user then picks the target app from a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // This flag lets the share app be cleared from this task when the task is reset
                // from the launcher.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, "Download this app: \nhttps://play.google.com/store/apps/details?id=com.app.practice360");
                startActivity(Intent.createChooser(share, "Share using"));
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class ContactFragment
                ContactFragment cFragment = new ContactFragment();

                // Open the ContactFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

    /**
     * Shows a dialog with the given message and a single OK button that only closes it.
     * onPostExecute calls it on both of its failure paths.
     */
    public void notifyAlert(String message){
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        notifyAlert.show();
    }

    /**
     * Fetches the survey list. onPreExecute and onPostExecute run on the UI thread around
     * doInBackground, which does the network read off that thread. The String result is the
     * trimmed reply body, or null after a URL or I/O error.
     */
    class AsyncGetSurveys extends AsyncTask<String, Integer, String> {
        /**
         * Set true in onPreExecute and false in onCancelled; doInBackground connects only while it
         * is true.
         */
        boolean running;

        @Override
        public void onPreExecute() {
            running = true;
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            try{
                if(running){
                    URL mServer_url = new URL("http://physio-api.example/physio/get_survey_list.php");
                    // The request is a POST, but no body is written, so it carries no parameters.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) mServer_url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    String server_response;
                    // getInputStream sends the request. It throws IOException when the connection
                    // fails or the reply has an error status, and that case ends as a null result.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // Reply bytes are decoded as ISO-8859-1, which maps each byte to one
                    // character.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));

                    StringBuilder sb = new StringBuilder();
                    // Reads the reply line by line into sb and adds a newline back after each
                    // line. publishProgress fires once per line, but onProgressUpdate ignores it.
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(JSON_STRING+"\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    // trim drops the newline added after the last line. For example, a reply of
                    // the two lines "{" and "}" becomes "{\n}".
                    server_response = sb.toString().trim();
                    return server_response;
                }
            }
            catch(MalformedURLException e){
                e.printStackTrace();
            }
            catch(IOException e){
                e.printStackTrace();
            }
            // Reached after either caught exception; the null result makes onPostExecute show the
            // error dialog.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // The overlay is hidden first, so it goes away whether the parse below succeeds or
            // fails.
            mProgressLayout.setVisibility(View.INVISIBLE);
            if(result != null){
                try{
                    // Expects a JSON object whose "server_response" field is an array. A malformed
                    // reply, or a missing or non-array field, throws JSONException before the list
                    // is touched.
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("server_response");
                    // The list is cleared only after the array was found. An empty array therefore
                    // leaves an empty list on screen, while a reply without the array keeps the
                    // old rows.
                    mSurveysList.clear();
                    if(jArray.length() > 0){
                        for(int i=0; i<jArray.length(); i++){
                            JSONObject json_data = jArray.getJSONObject(i);
                            Survey servey = new Survey();
                            // survey_id must be numeric and is stored as text; for example, 7
                            // becomes "7". A missing key throws and ends the loop, leaving the
                            // rows added so far in mSurveysList.
                            servey.setSurveyId(Integer.toString(json_data.getInt("survey_id")));
                            servey.setSurveyTitle(json_data.getString("survey_title"));
                            servey.setSurveyDate(json_data.getString("survey_date"));

                            mSurveysList.add(servey);
                        }
                    }
                    // A single notify after the loop redraws the whole list, including the case
                    // where it was just emptied.
                    mSurveyDataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyAlert("Something went wrong. please try agian");
                }
            }
            else{
                notifyAlert("Something went wrong. please try agian");
            }
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled, and sets running to false.
         */
        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
