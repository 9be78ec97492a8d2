/*
 * Lists textbooks fetched from a server and opens the chosen one in TextBooksFragment.
 * onCreateView binds DataAdapter to mList and starts AsyncGetListMembers once. The task posts to
 * the server off the UI thread and returns the reply as one string. onPostExecute then parses the
 * reply's "server_response" array into Pdf entries, each with a name and a URL. Tapping a row
 * passes that URL as the "url" argument and keeps this list on the back stack.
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

public class TextBooksListFragment extends Fragment {
    TextView mHomeFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon, mLogoutFooterButtonIcon;

    Context mContext;

    /**
     * Shared with mDataAdapter and refilled in place by onPostExecute.
     */
    ArrayList<Pdf> mList;
    ListView mListView;
    DataAdapter mDataAdapter;

    RelativeLayout mProgressLayout;
    /**
     * Receives each line read in doInBackground and holds null after a complete read.
     */
    String JSON_STRING = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_textbooks_list, container, false);
        mContext = getActivity();

        // mContext must be set above, because the footer loads its font through it.
        inializeFooter(v);
        mListView = (ListView)v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout)v.findViewById(R.id.progress_layout);

        mList = new ArrayList<Pdf>();

        // Hidden until the task's onPreExecute shows it.
        mProgressLayout.setVisibility(View.INVISIBLE);

        mDataAdapter = new DataAdapter(mContext, R.layout.list_row, mList);
        mListView.setAdapter(mDataAdapter);

        // The fetch runs once per view creation; this screen has no control that reloads it.
        AsyncGetListMembers mTask = new AsyncGetListMembers();
        mTask.execute();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the file URL of the tapped Pdf is passed on. TextBooksFragment falls back
                // to its default address if that value is null.
                Pdf pdf = (Pdf) parent.getAdapter().getItem(position);

                // Class TextBooksFragment
                TextBooksFragment cFragment = new TextBooksFragment();

                // Data Bundle
                Bundle data = new Bundle();
                data.putString("url", pdf.getFileURL());

                // Set data bundle to cFragment
                cFragment.setArguments(data);

                // Open the TextBooksFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // The "textbooks" back stack entry lets back return from the page to this list.
                ft.addToBackStack("textbooks");
                ft.commit();
            }
        });

        return v;
    }

    /**
     * Looks up the four footer icons, applies the icon font and sets their taps: home, logout,
     * disclaimer and contact.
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
                // Class MainFragment
                MainFragment cFragment = new MainFragment();

                // Open the MainFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls setLogOut with mContext, opens SignInActivity as the top of a new task,
                // and finishes the host activity so back cannot reach this list.
                SplashActivity obj = new SplashActivity();
                obj.setLogOut(mContext);

                Intent signInIntent = new Intent(mContext, SignInActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);

                getActivity().finish();
            }
        });

        // Footer screens replace this one without a back stack entry.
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
     * Fetches the textbook list. The background step returns the trimmed reply, or null on a URL
     * or I/O error, and onPostExecute turns it into rows on the UI thread.
     */
    class AsyncGetListMembers extends AsyncTask<String, Integer, String> {
        boolean running;

        @Override
        public void onPreExecute() {
            running = true;
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            try{
                // running is set in onPreExecute, so the connection opens unless onCancelled ran
                // first.
                if(running){
                    URL mServer_url = new URL("http://physio-api.example/physio/get_textbook_list.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) mServer_url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    // POST with no body written, so the request sends no parameters.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    String server_response;
                    InputStream inputStream = httpURLConnection.getInputStream();
                    // Each reply byte is decoded as one ISO-8859-1 character.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));

                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the reply line by line with a newline after each; publishProgress
                    // fires per line, but onProgressUpdate ignores it.
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(JSON_STRING+"\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    // trim removes the trailing newline added after the last line.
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
            // Reached after either caught exception; the null result leads to the error dialog.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // Hidden first, so the overlay goes away on every outcome.
            mProgressLayout.setVisibility(View.INVISIBLE);
            if(result != null){
                try{
                    JSONObject jObject = new JSONObject(result);
                    // Expects an object with a "server_response" array; anything else throws
                    // JSONException.
                    JSONArray jArray = jObject.getJSONArray("server_response");
                    // Unlike the survey list, an empty array leaves the current rows untouched,
                    // because the clear and the redraw happen only when at least one entry came
                    // back.
                    if(jArray.length() > 0){
                        mList.clear();
                        for(int i=0; i<jArray.length(); i++){
                            JSONObject json_data = jArray.getJSONObject(i);
                            Pdf pdf = new Pdf();
                            // Each entry needs string fields name and url; a missing one throws
                            // and jumps to the catch.
                            pdf.setFileName(json_data.getString("name"));
                            pdf.setFileURL(json_data.getString("url"));

                            mList.add(pdf);
                        }
                        mDataAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is still notified, so any rows added before the failing entry
                    // are drawn before the error dialog appears.
                    mDataAdapter.notifyDataSetChanged();
                    notifyAlert("Something went wrong. please try agian");
                }
            }
            else{
                // A null result means the fetch itself failed, so there is nothing to parse.
                notifyAlert("Something went wrong. please try agian");
            }
        }

        /**
         * Runs instead of onPostExecute after cancellation and sets running to false.
         */
        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
