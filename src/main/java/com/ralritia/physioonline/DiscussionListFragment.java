/*
 * Shows a paged list of discussion posts and lets the user open one, start a new one, or switch
 * between newest-first and most-commented order. The PagingListView asks for pages through the
 * listener set in setPagingListner. Each page is one AsyncGetDiscussion task: it POSTs the
 * category, offset, limit and NEWEST flag, and its onPostExecute parses the JSON reply into Post
 * objects in mDiscussionList. The fields offset, moreItems and refresh carry paging state between
 * those calls: refresh makes the next reply replace the list, offset grows by limit after each
 * non-empty page, and a page shorter than limit stops further requests.
 */
package com.ralritia.physioonline;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class DiscussionListFragment extends Fragment {
    DiscussionDataAdapter mDiscussionDataAdapter;
    ArrayList<Post> mDiscussionList;
    PagingListView mDiscussionListView;
    FloatingActionButton mFabButton;
    TextView mNewestbutton, mMostDiscussbutton;
    Context mContext;
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    /**
     * Reused as the loop variable for each response line in doInBackground, so it is written on
     * the background thread.
     */
    String JSON_STRING = "";
    /**
     * 1 asks the server for newest-first order and 0 for most-discussed; it is sent as "newest",
     * and 0 also turns on the client-side sort of the first page.
     */
    int NEWEST = 1;
    /**
     * Page size sent as "limit". A reply with fewer rows than this is taken as the last page.
     */
    final int limit = 20;
    String mCategory    = "all";
    ArrayAdapter<String> mCategorydataAdapter;
    String[] mCategoryList      =  {"All Categories", "Obstetrician", "Gynecologist", "Sonologist/Ultrasound Technician", "Infertility specialist", "Diabetic Gynecologist","Birth Control"};
    /**
     * Resolved when the fragment is constructed and read only by creatFolder.
     */
    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "GynaeApp");
    /**
     * Checked by the paging listener before each request; it is cleared once a short page arrives.
     */
    boolean moreItems = true;
    /**
     * Row offset of the next page: 0 for the first request, then 20, 40 and so on.
     */
    int offset = 0;
    /**
     * True until a page is shown, so the first reply clears whatever the list already held.
     */
    boolean refresh = true;
    public DiscussionListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_discussion_list, container, false);
        // Must be set before inializeFooter, which reads mContext to load the icon font.
        mContext                    = getActivity();
        inializeFooter(v);
        mDiscussionListView = (PagingListView) v.findViewById(R.id.listview_discussion);
        mFabButton          = (FloatingActionButton) v.findViewById(R.id.fab_createDiscussion);
        mNewestbutton       = (TextView) v.findViewById(R.id.newest_discussion_button);
        mMostDiscussbutton  = (TextView) v.findViewById(R.id.most_discussed_discussion_button);
        mDiscussionList     = new ArrayList<>();
        mDiscussionDataAdapter       = new DiscussionDataAdapter(mContext, R.layout.discusion_list_row, mDiscussionList);
        mDiscussionListView.setAdapter(mDiscussionDataAdapter);
        mDiscussionListView.setHasMoreItems(true);
        // The instance fields outlive the view when this fragment comes back from the back stack
        // after an item click, so they are reset here. Otherwise the rebuilt empty list would
        // resume at the old offset.
        offset              = 0; moreItems = true;
        refresh             = true;
        // No request is started directly here; every page, including the first, is fetched through
        // this paging listener.
        setPagingListner();
        mDiscussionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Post is passed as a Serializable argument, so Post must implement
                // Serializable for putSerializable to accept it.
                Post discObj   = (Post) parent.getAdapter().getItem(position);
                DiscussionFragment cFragment = new DiscussionFragment();
                Bundle data     = new Bundle();
                data.putSerializable("discussion", discObj);
                cFragment.setArguments(data);
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                // The back-stack entry lets Back return to this list, which then goes through
                // onCreateView again.
                ft.addToBackStack("DiscussionList");
                ft.commit();
            }
        });
        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDiscussionFragment cFragment = new CreateDiscussionFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.addToBackStack("DiscussionList");
                ft.commit();
            }
        });
        mNewestbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields changed here belong to the instance being replaced. The new fragment
                // starts from its own defaults (NEWEST 1, offset 0, refresh true) and is not added
                // to the back stack.
                setNewest();
                offset            = 0; moreItems         = false; refresh= true;
                DiscussionListFragment cFragment = new DiscussionListFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);

                ft.commit();
            }
        });
        mMostDiscussbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Most-discussed reloads in place rather than swapping fragments. NEWEST 0 goes
                // into the next request, offset 0 restarts paging, and refresh makes the reply
                // replace the list.
                setMostDiscussed();
                offset            = 0; moreItems         = true; refresh = true;
                mDiscussionList.clear();
                mDiscussionListView.setHasMoreItems(false); // this request's onFinishLoading turns paging back on
                new AsyncGetDiscussion().execute();
            }
        });
        return v;
    }

    private void setPagingListner() {
        mDiscussionListView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Once moreItems is false, the list is told there is nothing more instead of
                // sending another request.
                if(moreItems){
                    new AsyncGetDiscussion().execute();
                } else {
                    mDiscussionListView.onFinishLoading(false, null);
                }
            }
        });
    }

    /**
     * Only NEWEST affects requests; the two colours just mark which ordering is active.
     */
    public void setMostDiscussed() {
        mMostDiscussbutton.setTextColor( Color.parseColor("#045ea9"));
        mNewestbutton.setTextColor(Color.parseColor("#9b9b9b"));
        NEWEST = 0;
    }
    public void setNewest() {
        mMostDiscussbutton.setTextColor( Color.parseColor("#9b9b9b"));
        mNewestbutton.setTextColor(Color.parseColor("#045ea9"));
        NEWEST = 1;
    }


    /**
     * Runs inside onCreateView on the freshly inflated view. None of the footer transactions below
     * is added to the back stack, so Back does not return to this list from them.
     */
    private void inializeFooter(View v){
        mHomeFooterButtonIcon   = (TextView) v.findViewById(R.id.home_icon_footer_view );
        mLogoutFooterButtonIcon          = (TextView) v.findViewById(R.id.logout_icon_footer_view );
        mDisclaimerFooterButtonIcon       = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view );
        mContactFooterButtonIcon    = (TextView) v.findViewById(R.id.contact_icon_footer_view );
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment cFragment = new MainFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon, stored in mLogoutFooterButtonIcon, opens a new
                // DiscussionListFragment, which reloads the list from its defaults.
                DiscussionListFragment cFragment = new DiscussionListFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineMembersFragment cFragment = new OnlineMembersFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLectureFragment cFragment = new VideoLectureFragment();
                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

    /**
     * Fetches one page. doInBackground reads offset, limit, NEWEST and mCategory off the main
     * thread, and onPostExecute updates the list and paging fields on the main thread.
     */
    class AsyncGetDiscussion extends AsyncTask<String,Integer,String> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... args) {
            // Stays null if the URL or any stream operation throws, and onPostExecute reports null
            // as a network error.
            String result    = null;
            try {
                URL url                     = new URL("http://physio-api.example/physio/get_discussions_list.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // Form-encoded body. For the first newest-first page of all categories it is
                // category=all&offset=0&limit=20&newest=1.
                String post_data = URLEncoder.encode("category","UTF-8")+"="+URLEncoder.encode(mCategory,"UTF-8")+"&"+
                        URLEncoder.encode("offset","UTF-8")+"="+URLEncoder.encode(Integer.toString(offset),"UTF-8") +"&"+
                        URLEncoder.encode("limit","UTF-8")+"="+URLEncoder.encode(Integer.toString(limit),"UTF-8") +"&"+
                        URLEncoder.encode("newest","UTF-8")+"="+URLEncoder.encode(Integer.toString(NEWEST),"UTF-8")  ;
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                // The response is decoded as ISO-8859-1, one line at a time.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso_8859_1"));
                StringBuilder stringBuilder = new StringBuilder();
                while((JSON_STRING = bufferedReader.readLine())!=null){
                    // Called once per line, but onProgressUpdate is empty, so it has no visible
                    // effect.
                    publishProgress(1);
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            }  catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }


        @Override
        public void onPostExecute(String result) {
            if(result!=null) {
                try {
                    JSONObject jObj                 = new JSONObject(result);
                    JSONArray jArray                = jObj.getJSONArray("server_response");
                    // Example: a reply of 20 rows keeps paging on and moves offset to 20, while a
                    // reply of 12 clears moreItems, so the next scroll to the end ends loading
                    // without a request.
                    if(jArray.length() < limit){
                        moreItems = false;
                    }
                    // Clearing here, before rows are added, makes a refresh replace the list
                    // rather than append to rows from an earlier ordering.
                    if(refresh) {
                        mDiscussionList.clear();
                    }
                    if(jArray.length() > 0) {
                        ArrayList<Post> tempList        = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            // Pulling items from the array
                            JSONObject json_data    = jArray.getJSONObject(i);
                            Post post  = new Post();
                            // getInt and getString throw JSONException when a key is missing or
                            // has the wrong type, and the catch below then ends loading.
                            post.setPostId( Integer.toString(json_data.getInt("post_id")));
                            post.setPost_category( json_data.getString("post_category"));
                            post.setPostTitle( json_data.getString("post_title"));
                            post.setPostContent( json_data.getString("post_content"));
                            post.setPostPicA(json_data.getString("post_pic_a"));
                            post.setPostPicB(json_data.getString("post_pic_b"));
                            post.setPostPicC(json_data.getString("post_pic_c"));
                            post.setPostPicD(json_data.getString("post_pic_d"));
                            post.setPostByName(json_data.getString("post_by_name"));
                            post.setPostByPic(json_data.getString("post_by_pic"));
                            post.setPostDate(json_data.getString("post_date"));
                            post.setPostById(json_data.getInt("post_by_id"));
                            post.setPostBySpeciality(json_data.getString("post_by_specialty"));
                            post.setPostCommentCount(Integer.toString(json_data.getInt("count_comment")));
                            mDiscussionList.add(post);
                        }
                         // sort post by most commented numbers
                        if(NEWEST == 0) {
                            if(refresh) {
                                // sortList sorts in place, but wrapping the result in a new
                                // ArrayList leaves mDiscussionList a different object from the one
                                // the old adapter holds, so the adapter is rebuilt.
                                mDiscussionList = new ArrayList<Post>(sortList(mDiscussionList));
                                // a new adapter only for the re-sorted list; a further page keeps the list's place
                                mDiscussionDataAdapter = new DiscussionDataAdapter(mContext, R.layout.discusion_list_row, mDiscussionList);
                                mDiscussionListView.setAdapter(mDiscussionDataAdapter);
                            }
                        }
                        mDiscussionDataAdapter.notifyDataSetChanged();
                        // Passes the whole list and true so the paging view keeps offering more
                        // items.
                        mDiscussionListView.onFinishLoading(true, mDiscussionList);
                        // From here on, replies are appended until a tab switch or a new view sets
                        // refresh again.
                        refresh = false;
                        // Offset grows by the page size, not by the row count. After a 12-row page
                        // it still moves from 20 to 40, but moreItems is already false by then.
                        offset =  offset + limit;
                    } else {
                        // An empty page also ends paging, because 0 is less than limit and
                        // moreItems was cleared above.
                        mDiscussionListView.onFinishLoading(false, null);
                        Toast.makeText(mContext, "No more record found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDiscussionListView.onFinishLoading(false, null);
                }
            } else {

                Toast.makeText(mContext, "Network Error. Please try again",Toast.LENGTH_LONG).show();
                // Paging is switched off after a failed request, so another load waits for the
                // most-discussed button or a new fragment.
                mDiscussionListView.onFinishLoading(false, null);
            }
        }
        @Override
        public void onCancelled(String result) {
            // A cancelled task still ends the loading state so the footer spinner does not stay
            // up.
            mDiscussionListView.onFinishLoading(false, null);
            super.onCancelled();
        }
    }
    /**
     * Orders posts by comment count, highest first. For counts 3 and 7, compare(3-post, 7-post)
     * returns 7 - 3 = 4, which puts the 7-comment post first. The counts were written with
     * Integer.toString, so parseInt accepts them.
     */
    public ArrayList<Post> sortList(ArrayList<Post> discussionList) {
        Collections.sort(discussionList, new Comparator<Post>() {
            @Override
            public int compare(Post one, Post other) {
                return Integer.parseInt(other.getPostCommentCount()) - Integer.parseInt(one.getPostCommentCount());
            }
        });
        return discussionList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * Creates the GynaeApp folder on external storage when storage permission is granted, or when
     * the platform says a rationale should be shown; otherwise it asks for the permission.
     */
    private void creatFolder(Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // In the rationale branch the folder is created directly without asking, and a
                // failed mkdirs only shows a toast.
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        } else {
            // Permission already held: the folder is created only if it does not exist yet.
            if (!mediaStorageDir.exists()){
                if (!mediaStorageDir.mkdirs()){
                    Toast.makeText(context, "Not Created", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
