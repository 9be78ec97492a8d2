/*
 * Binds an empty list to IdfDataAdapter at once, and AsyncGetVideos then fills it and notifies the
 * adapter. A progress layout is visible only while the request runs. Tapping a row hands that
 * row's stored address to whatever app handles ACTION_VIEW for it. The footer's home icon chooses
 * the main fragment from the stored user type.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video screen: loads the whole video list in one request and opens a tapped video's address
 * for viewing. Each video is shown as a User: title as name, description as email, its
 * thumbnail as pic and its address in `address`.
 */
public class VideosFragment extends Fragment {

    ListView mListView;
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon;
    Context mContext;
    IdfDataAdapter mIdfDataAdapter;
    ArrayList<User> mList;
    RelativeLayout mProgressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_videos, container,
                false);
        mContext = getActivity();
        inializeFooter(v);
        mListView = (ListView) v.findViewById(R.id.listview_online_members);
        mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);
        // The same list object goes to the adapter, so clearing and refilling it in onPostExecute
        // shows up after notifyDataSetChanged.
        mList = new ArrayList<User>();
        mProgressLayout.setVisibility(RelativeLayout.INVISIBLE);
        mIdfDataAdapter = new IdfDataAdapter(mContext, R.layout.idf_list_row, mList);
        mListView.setAdapter(mIdfDataAdapter);
        // The request runs on every onCreateView, so coming back to this fragment loads the list
        // again.
        new AsyncGetVideos().execute();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter, which holds mList, so the position matches
                // the tapped row.
                User video = (User) parent.getAdapter().getItem(position);
                // address holds the video's url from the reply, and ACTION_VIEW lets the system
                // choose the app that opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getAddress())));
            }
        });
        return v;
    }

    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        // The icon glyphs come from a Font Awesome font in the assets; after the first load,
        // FontManager returns its cached Typeface.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User type 1 goes to MainPatFragment and every other type to MainFragment.
                if (new SplashActivity().getLogedInID(mContext).getUserType() == 1) {
                    MainPatFragment cFragment = new MainPatFragment();
                    // replace removes the fragment currently in content_home_acivity and adds the
                    // new one; there is no addToBackStack, so Back does not return here.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();
                } else {
                    MainFragment cFragment = new MainFragment();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_home_acivity, cFragment);
                    ft.commit();
                }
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

    /**
     * Fetches the complete video list. The request sends no parameters.
     */
    class AsyncGetVideos extends
            AsyncTask<String, Integer, String> {
        /**
         * running is set in onPreExecute and cleared by onCancelled, and doInBackground posts only
         * while it is true.
         */
        boolean running;

        @Override
        protected void onPreExecute() {
            running = true;
            mProgressLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg) {
            String result = null;
            if (running) {
                // Calling post with only a URL sends no key, value pairs; a null result means a
                // network error.
                result = SignInActivity.post(User.get_idf_list_url);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress layout is hidden before the result is checked, so it goes away on
            // success, on an empty list and on an error.
            mProgressLayout.setVisibility(RelativeLayout.INVISIBLE);
            if (result != null) {
                try {
                    JSONArray jarray = new JSONObject(result).getJSONArray("server_response");
                    // An empty array keeps the rows already shown and only shows a toast; mList is
                    // cleared only when new rows have arrived.
                    if (jarray.length() > 0) {
                        mList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json_data = jarray.getJSONObject(i);
                            // getString throws JSONException when any of the four keys is missing,
                            // and the catch below only logs it.
                            User video = new User();
                            video.setUserName(json_data.getString("title"));
                            video.setUserEmail(json_data.getString("description"));
                            video.setPic(json_data.getString("pic"));
                            video.setAddress(json_data.getString("url"));
                            mList.add(video);
                        }
                        mIdfDataAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "No Result Found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result from post means the request failed before any reply came back.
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
