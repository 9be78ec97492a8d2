/*
 * Shows a paged, searchable list of gallery posts fetched from a server, and opens a post's
 * picture in PicDisplayActivity when it is tapped. onCreateView wires a PagingListView whose
 * paging listener starts an AsyncGetDiscussion while moreItems is true. That task POSTs search,
 * offset and limit, then its onPostExecute parses the JSON rows into mDiscussionList, moves the
 * paging state forward and answers the list through onFinishLoading. The fields offset, moreItems
 * and refresh are shared paging state: a search resets them and each non-empty page advances them.
 * It also asks for write-storage permission to make a GynaeApp folder, and its footer icons swap
 * in other fragments.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListFragment extends Fragment {

    PagingListView mDiscussionListView;
    FloatingActionButton mFabButton;
    /**
     * Line buffer for the read loop in doInBackground, written on the worker thread; after the
     * loop ends it holds null.
     */
    String JSON_STRING = "";
    TextView mHomeFooterButtonIcon,
            mLogoutFooterButtonIcon,
            mDisclaimerFooterButtonIcon,
            mContactFooterButtonIcon;
    Context mContext;
    ImageView mSearchImageView;
    EditText mSearchMembersEditText;
    GalleryDataAdapter mDiscussionDataAdapter;

    /**
     * Backs mDiscussionDataAdapter, so it must change only on the main thread: in onPostExecute
     * and in the search click handler.
     */
    ArrayList<Post> mDiscussionList;
    /**
     * Page size sent to the server. A reply with fewer rows than this, e.g. 7 of 20, is taken as
     * the last page.
     */
    final int limit = 20;
    String mCategory = "all";
    /**
     * Stays empty until the first search, then goes with every page request, so later pages keep
     * the same filter.
     */
    String mSearchString = "";
    /**
     * GynaeApp folder at the external storage root that creatFolder makes.
     */
    File mediaStorageDir = new
            File(Environment.getExternalStorageDirectory(), "GynaeApp");
    /**
     * Turns false once a page comes back shorter than limit; after that onLoadMoreItems ends
     * loading without a request, and only a new search sets it back to true.
     */
    boolean moreItems = true;

    /**
     * Index of the first row of the next page; it grows by limit after each non-empty page, e.g.
     * 0, then 20, then 40.
     */
    int offset = 0;
    /**
     * While true, the next page's rows replace the list instead of being appended; it is cleared
     * after the first non-empty page.
     */
    boolean refresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery_list, container,
                false);
        // mContext must be set before inializeFooter and creatFolder, since both use it.
        mContext = getActivity();
        inializeFooter(v);
        creatFolder(mContext);
        mDiscussionListView = (PagingListView) v.findViewById(R.id.listview_discussion);
        mFabButton = (FloatingActionButton) v.findViewById(R.id.fab_createDiscussion);
        mSearchImageView = (ImageView) v.findViewById(R.id.search_online_btn);
        mSearchMembersEditText = (EditText) v.findViewById(R.id.search_members_edittext);
        // Reads the logged-in user through a new SplashActivity instance; only user types 2 and 3
        // keep the create button, all others have it hidden.
        User user = new SplashActivity().getLogedInID(mContext);
        if (user.getUserType() != 2 && user.getUserType() != 3)
            mFabButton.setVisibility(View.GONE);
        mDiscussionList = new ArrayList<Post>();

        mDiscussionDataAdapter = new GalleryDataAdapter(mContext, R.layout.discusion_list_row, mDiscussionList);
        mDiscussionListView.setAdapter(mDiscussionDataAdapter);
        mDiscussionListView.setHasMoreItems(true);
        // Reset here because a fragment coming back from the back stack keeps its fields but gets
        // a new, empty list. No request starts in onCreateView itself: pages are fetched only from
        // the paging listener or the search button.
        offset = 0;
        moreItems = true;
        refresh = true;
        setPagingListner();
        mDiscussionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter over mDiscussionList; its post_pic_a value is
                // what PicDisplayActivity receives as "url".
                Post discObj = (Post) parent.getAdapter().getItem(position);

                Intent intent = new Intent(mContext, PicDisplayActivity.class);
                intent.putExtra("url", discObj.getPostPicA());
                startActivity(intent);

            }
        });

        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGalleryFragment cFragment = new CreateGalleryFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // Put on the back stack so Back returns to this list from the create screen.
                ft.addToBackStack("DiscusddsionList");
                ft.commit();

            }
        });
        // A search restarts at offset 0 with refresh set, and the list is emptied at once so old
        // rows don't show while the request runs. The list asks for no page of its own until that
        // request's onFinishLoading.
        mSearchImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Blank or whitespace-only text is ignored and the current results stay. Only the
                // trimmed text is sent.
                if (mSearchMembersEditText.getText().toString().trim().length() >= 1) {
                    mSearchString = mSearchMembersEditText.getText().toString().trim();
                    offset = 0;
                    moreItems = true;
                    refresh = true;
                    mDiscussionList.clear();
                    mDiscussionDataAdapter.notifyDataSetChanged();
                    mDiscussionListView.setHasMoreItems(false);
                    new AsyncGetDiscussion().execute();
                }
            }
        });
        return v;
    }

    /**
     * Installs the callback the list uses to ask for another page. When moreItems is false it
     * calls onFinishLoading(false, null) at once, so the list is told nothing was added and no
     * request is made.
     */
    private void setPagingListner() {

        mDiscussionListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (moreItems) {
                    new AsyncGetDiscussion().execute();
                } else {
                    mDiscussionListView.onFinishLoading(false, null);
                }
            }
        });
    }

    /**
     * Loads the fontawesome-webfont.ttf typeface so the four TextViews draw as icons. Each click
     * replaces the fragment in content_home_acivity without a back stack entry, so Back does not
     * come back to this list.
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
                DiscussionListFragment cFragment = new DiscussionListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();

            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Sorts the given list in place, highest comment count first, and returns that same list; e.g.
     * counts 3, 10, 5 become 10, 5, 3.
     */
    private ArrayList<Post> sortList(ArrayList<Post> discussionList) {

        Collections.sort(discussionList, new Comparator<Post>() {
            @Override
            public int compare(Post lhs, Post rhs) {
                return rhs.getPostCommentCount().compareTo(lhs.getPostCommentCount());
            }
        });
        return discussionList;
    }

    /**
     * On a grant for request code 100, the code creatFolder asks with, folder creation is tried
     * again; a denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    creatFolder(mContext);
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                return;
            }
        }
    }

    /**
     * Makes mediaStorageDir when write permission is already granted, and shows "Not Created" if
     * mkdirs fails. Without the permission it asks for it under request code 100.
     */
    private void creatFolder(Context context) {

        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        } else {
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fetches one page. doInBackground reads offset, limit and mSearchString on a worker thread,
     * and onPostExecute changes the list and paging state on the main thread. An AsyncTask runs
     * only once, so a new instance is made for each page.
     */
    class AsyncGetDiscussion extends
            AsyncTask<String, Integer, String> {
        public AsyncGetDiscussion() {
            super();
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg) {
            String result = null;
            try {
                URL url = new URL(
                        "http://physio-api.example/physio/get_gallery_list.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url
                        .openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection
                        .getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // Form-encoded body, e.g. "search=&offset=20&limit=20" for the second page with no
                // search. URLEncoder turns spaces into '+'.
                String data = URLEncoder.encode("search", "UTF-8")
                        + "="
                        + URLEncoder.encode(mSearchString,
                        "UTF-8") + "&"
                        + URLEncoder.encode("offset", "UTF-8")
                        + "="
                        + URLEncoder.encode(Integer.toString(offset),
                        "UTF-8") + "&"
                        + URLEncoder.encode("limit", "UTF-8")
                        + "="
                        + URLEncoder.encode(Integer.toString(limit), "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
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
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Expects a JSON object whose "server_response" array holds post_id, post_pic_a,
         * post_by_name, post_date and post_title for each row. A missing key throws
         * `JSONException`, which ends loading and leaves the rows as they were.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject json_response = new JSONObject(result);
                    JSONArray jarray = json_response.getJSONArray("server_response");
                    // Checked before any row is parsed: a short or empty page sets moreItems to
                    // false, which stops any later request.
                    if (jarray.length() < limit) {
                        moreItems = false;
                    }
                    // First page after a reset: the earlier rows are dropped before the new ones
                    // are added.
                    if (refresh) {
                        mDiscussionList.clear();
                    }
                    if (jarray.length() > 0) {

                        ArrayList<Post> tempList = new ArrayList<Post>();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject json_data = jarray.getJSONObject(i);
                            Post post = new Post();
                            post.setPostId(Integer.toString(json_data.getInt("post_id")));
                            post.setPostPicA(json_data.getString("post_pic_a"));
                            post.setPostByName(json_data.getString("post_by_name"));
                            post.setPostDate(json_data.getString("post_date"));
                            post.setPostTitle(json_data.getString("post_title"));
                            mDiscussionList.add(post);
                        }
                        mDiscussionDataAdapter.notifyDataSetChanged();
                        // Reports the full list back to the paging view.
                        mDiscussionListView.onFinishLoading(true, mDiscussionList);
                        // refresh and offset move only after a non-empty page, so an empty or
                        // failed page leaves the next request at the same offset.
                        refresh = false;
                        offset = offset + limit;
                    } else {
                        // Empty page: nothing is added, the toast is shown and offset stays where
                        // it was; moreItems is already false here because 0 is less than limit.
                        mDiscussionListView.onFinishLoading(false, null);
                        Toast.makeText(mContext, "No more record found", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mDiscussionListView.onFinishLoading(false, null);
                }
            } else {
                // Null result means the request failed; paging state is unchanged, so the next
                // request uses the same offset again.
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
                mDiscussionListView.onFinishLoading(false, null);
            }
        }

        @Override
        protected void onCancelled(String result) {
            mDiscussionListView.onFinishLoading(false, null);

            super.onCancelled();
        }
    }
}
