/*
 * Shows one discussion post with its picture slider, its author and a live list of comments, and
 * lets the user post a text comment or upload a picked file as a comment. The post comes either as
 * a serialized Post argument or, when a notify_id argument is present, is fetched from the server
 * by id with AsyncGetNotifyDiscussion. A receiver registered in onCreateView parses comment JSON
 * from broadcasts into mCommentsList behind the adapter, while CommentRequestService is started
 * with the post id in onResume and stopped in onPause and onStop. Submitting, profile lookup and
 * download run as AsyncTasks that read shared fields (mCommentString, comment_type,
 * selectedFilePath, file_type, MEMBER_ID, url_file), so each caller sets those fields before
 * calling execute.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    /**
     * Set to the host activity in onCreateView. viewProfile can replace it with another context,
     * and every dialog, toast, receiver call and task built afterwards uses whichever context it
     * holds.
     */
    Context mContext;

    /**
     * The logged-in user, replaced in onCreateView. Its name, picture, speciality and id are sent
     * with every comment.
     */
    User user;

    /**
     * Non-cancelable dialog shared with AsyncGetNotifyDiscussion, which shows it only while the
     * post is fetched by id.
     */
    ProgressDialog progressDialog;

    /**
     * simpleDateFormat parses server date strings and formats the timestamp sent with a comment.
     * dateFormat and timeformat render the parsed date, and timeformat gives 12-hour time, so
     * 14:05:00 shows as 02:05 PM.
     */
    SimpleDateFormat simpleDateFormat, dateFormat, timeformat;

    /**
     * Trimmed text captured when submit is tapped. A file upload sends whatever text this still
     * holds from the last text submission.
     */
    String mCommentString;


    TextView mDiscussionTitleTextView;
    TextView mDiscussionContentTextView;
    TextView mDiscussionByNameTextView;
    EditText mCommentContentEditText;
    TextView mDiscussionBySpecialtyTextView;
    TextView mDiscussionDateTextView;
    TextView mDiscussionTimeTextView;
    TextView mDiscussionCommentCountTextView;

    /**
     * One slide is added per non-empty picture URL, in the order A, B, C, D.
     */
    SliderLayout mDiscussionImageView;

    ImageView mPostByImageView;
    ImageView mAttachFileImageView;

    ImageButton mSubmitCommentButton;

    Comment comment;
    Post post;
    ExpandableHeightListView mCommentsListView;
    /**
     * The same list instance is given to the adapter. The receiver and AsyncGetComments clear and
     * refill it in place and then notify the adapter, so it must never be reassigned.
     */
    ArrayList<Comment> mCommentsList;
    CommentsDataAdapter mCommentsDataAdapter;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the two calls stay paired
     * for each created view.
     */
    private CommentRequestReceiver receiver;
    /**
     * Holds the last intent used to start the comment service. onPause and onStop stop the service
     * with it, and onResume replaces it before either can run.
     */
    Intent CommentSyncIntent;


    /**
     * JSON_STRING is reused as the line buffer while responses are read. MEMBER_ID is the id
     * AsyncGetProfile posts, url_file is the address AsyncDownloadFile fetches, and comment_type
     * is "0" for a text comment or "1" for a file upload.
     */
    String JSON_STRING = "", MEMBER_ID = "", url_file, comment_type = "0";

    /**
     * Request code that onActivityResult matches to recognise the file chooser's result.
     */
    private static int PICK_FILE_REQUEST = 2;
    /**
     * selectedFilePath receives the Base64 text of the picked file's content from getStringFile,
     * and file_type receives the file name from checkSelectedFile. Both are sent with every
     * submission and stay empty strings until a file is picked.
     */
    String file_type, selectedFilePath;

    /**
     * Every string sent by AsyncSubmitComment starts non-null here, because URLEncoder.encode
     * throws NullPointerException on a null value.
     */
    public DiscussionFragment() {
        // Same pattern for reading post dates and for writing the comment timestamp, so what the
        // client sends matches what it parses.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("MM-dd-yyy");
        file_type = "";
        selectedFilePath = "";
        mCommentString = "";
        user = new User();
        timeformat = new SimpleDateFormat("hh:mm aa");
        url_file = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_discussion, container, false);

        // getActivity is non-null here because onCreateView runs while the fragment is attached.
        // All later dialogs and tasks are built on this context.
        mContext = getActivity();

        mDiscussionTitleTextView = (TextView) v.findViewById(R.id.post_title_tv);
        mDiscussionContentTextView = (TextView) v.findViewById(R.id.post_content_tv);
        mDiscussionByNameTextView = (TextView) v.findViewById(R.id.post_by_name_tv);
        mCommentContentEditText = (EditText) v.findViewById(R.id.write_comment_edittext);
        mDiscussionBySpecialtyTextView = (TextView) v.findViewById(R.id.post_by_speciality_tv);
        mDiscussionDateTextView = (TextView) v.findViewById(R.id.post_date_tv);
        mDiscussionTimeTextView = (TextView) v.findViewById(R.id.post_time_tv);
        mDiscussionCommentCountTextView = (TextView) v.findViewById(R.id.post_comments_tv);

        mDiscussionImageView = (SliderLayout) v.findViewById(R.id.post_image_view);
        mPostByImageView = (ImageView) v.findViewById(R.id.post_by_image_view);
        mAttachFileImageView = (ImageView) v.findViewById(R.id.attach_file_imageView);

        mSubmitCommentButton = (ImageButton) v.findViewById(R.id.submit_comment_btn);
        mCommentsListView = (ExpandableHeightListView) v.findViewById(R.id.listview_comments);


        // Built once and reused, so isShowing checks in the fetch task refer to a single dialog.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Processing");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Placeholder post so that getPostId works in the notify branch and in onResume before any
        // fetch has finished.
        post = new Post();


        // The receiver is registered before the service is started below or in onResume, so the
        // first comment broadcast has a listener ready.
        IntentFilter filter = new IntentFilter(CommentRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new CommentRequestReceiver();
        mContext.registerReceiver(receiver, filter);


        // Arguments are required. They carry either a post id string under notify_id, or a
        // serialized Post under discussion when notify_id is absent.
        if (getArguments().getString("notify_id") != null) {
            post.setPostId(getArguments().getString("notify_id"));
            // Comment sync starts at once with the id. onResume starts the service again with a
            // fresh intent carrying the same id.
            CommentSyncIntent = new Intent(mContext, CommentRequestService.class);
            CommentSyncIntent.putExtra("commentRequest", post.getPostId());
            mContext.startService(CommentSyncIntent);

            // The views stay empty until this task's onPostExecute fills them from the server
            // response.
            new AsyncGetNotifyDiscussion().execute();

        } else {
            // The post arrives complete, so the views are filled here with no network request.
            post = (Post) getArguments().getSerializable("discussion");
            mDiscussionTitleTextView.setText(post.getPostTitle());
            mDiscussionContentTextView.setText(post.getPostContent());
            mDiscussionByNameTextView.setText(post.getPostByName());
            mDiscussionBySpecialtyTextView.setText(post.getPostBySpeciality());
            mDiscussionCommentCountTextView.setText(post.getPostCommentCount());

            Date date = null;

            // A ParseException is only logged, and date then stays null for the two format calls
            // below.
            try {

                date = simpleDateFormat.parse(post.getPostDate());
            } catch (ParseException e) {

                e.printStackTrace();
            }

            mDiscussionDateTextView.setText(dateFormat.format(date));
            mDiscussionTimeTextView.setText(timeformat.format(date));

            // Each picture becomes a slide only when its URL is non-null and non-empty. With only
            // A and C set, the slider holds two slides.
            if (post.getPostPicA() != null && !post.getPostPicA().equals("")) {
                setimage(post.getPostPicA());
            }

            if (post.getPostPicB() != null && !post.getPostPicB().equals("")) {
                setimage(post.getPostPicB());
            }
            if (post.getPostPicC() != null && !post.getPostPicC().equals("")) {
                setimage(post.getPostPicC());
            }
            if (post.getPostPicD() != null && !post.getPostPicD().equals("")) {
                setimage(post.getPostPicD());
            }
            // Auto cycling is stopped, so slides change only when the user swipes.
            mDiscussionImageView.stopAutoCycle();

            // The default drawable is shown until the author's picture loads from its URL, and it
            // stays if the load fails.
            UrlImageViewHelper.setUrlDrawable(mPostByImageView, post.getPostByPic(), R.drawable.profile_default);

        }
        // The logged-in user is read through a SplashActivity helper with this context. Its fields
        // are what AsyncSubmitComment sends.
        user = new SplashActivity().getLogedInID(mContext);

        mCommentsList = new ArrayList<>();

        // The adapter renders mCommentsList with the comments_list_row layout. Later changes reach
        // the screen only through notifyDataSetChanged.
        mCommentsDataAdapter = new CommentsDataAdapter(mContext, R.layout.comments_list_row, mCommentsList);
        mCommentsListView.setAdapter(mCommentsDataAdapter);
        // Expanded mode lets the list measure all its rows at full height instead of scrolling
        // within a fixed height.
        mCommentsListView.setExpanded(true);

        mSubmitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked before trimming. Empty input does nothing, while input of
                // only spaces passes and is sent as an empty string.
                if (mCommentContentEditText.getText().length() > 0) {

                    // With no active connected network, an alert is shown and nothing is sent.
                    ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = conn.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {


                        mCommentString = mCommentContentEditText.getText().toString().trim();

                        // Hides the keyboard using the window token of the currently focused view.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Reset to "0" so a text comment sent after a file upload is not marked as
                        // a file.
                        comment_type = "0";
                        new AsyncSubmitComment().execute();
                    } else {
                        notifyAlert("No Internet Connection", mContext);
                    }
                }

            }
        });


        // Picking a file continues in onActivityResult, which asks for confirmation before
        // anything is uploaded.
        mAttachFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFileChooser();
            }
        });

        mPostByImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post author's numeric id is stored in MEMBER_ID before the task starts,
                // because the task reads the field and not a parameter. Tapping the name below
                // does the same.
                MEMBER_ID = Integer.toString(post.getPostById());
                new AsyncGetProfile().execute();

            }
        });


        mDiscussionByNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MEMBER_ID = Integer.toString(post.getPostById());
                new AsyncGetProfile().execute();

            }
        });

        return v;


    }

    /**
     * Inner, non-static receiver, so it can change the fragment's list and adapter directly. It
     * rebuilds the list only when the broadcast holds more comments than are shown. With 5
     * comments shown, a response of 6 rebuilds all 6, while a response of 5 or 0 leaves the list
     * unchanged.
     */
    public class CommentRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE =
                "Comments_sync_response";


        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject uniObj = null;

            try {

                // Expects a commentResponse extra holding a JSON object whose server_response key
                // is an array. Malformed JSON or a missing key is logged and ignored.
                uniObj = new JSONObject(intent.getStringExtra("commentResponse"));
                JSONArray jArray = uniObj.getJSONArray("server_response");

                if (jArray.length() > 0) {

                    if (jArray.length() > mCommentsList.size()) {
                        // The list is cleared and rebuilt from the full array rather than appended
                        // to, so rows keep the server's order.
                        mCommentsList.clear();


                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);
                            // This local shadows the comment field, so each row gets its own
                            // object.
                            Comment comment = new Comment();

                            // comment_id arrives as an int and is stored as a string. A missing
                            // key throws JSONException, which leaves only the rows parsed so far
                            // and skips the adapter notification.
                            comment.setCommentId(Integer.toString(json_data.getInt("comment_id")));
                            comment.setCommentContent(json_data.getString("comment_content"));
                            comment.setCommentByName(json_data.getString("comment_by_name"));
                            comment.setCommentByPic(json_data.getString("comment_by_pic"));
                            comment.setCommentDate(json_data.getString("comment_date"));
                            comment.setCommentBYSpecialty(json_data.getString("comment_by_speciality"));
                            comment.setCommentType(json_data.getInt("comment_type"));
                            comment.setCommentByID(json_data.getInt("comment_by_id"));

                            mCommentsList.add(comment);

                        }

                        // The adapter is notified once, after the whole rebuild, so it never draws
                        // a half-filled list.
                        mCommentsDataAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds one slide that loads imageUrl and scales it to fit. Tapping the slide opens
     * PicDisplayActivity with the URL under the url extra.
     */
    public void setimage(String imageUrl) {

        TextSliderView textSliderView = new TextSliderView(mContext);
        textSliderView
                .image(imageUrl)
                .setScaleType(BaseSliderView.ScaleType.Fit);
        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {
                Intent display = new Intent(mContext, PicDisplayActivity.class);
                // The extra key is written into the slide's bundle below, before addSlider, so it
                // is already there by the time a slide can be tapped.
                display.putExtra("url", slider.getBundle().get("extra").toString());
                startActivity(display);
            }
        });

        // the image url travels with the slide so the click handler can open it
        textSliderView.bundle(new Bundle());
        textSliderView.getBundle().putString("extra", imageUrl);

        // Slides appear in the order this method is called.
        mDiscussionImageView.addSlider(textSliderView);

    }

    public void showFileChooser() {
        // The chooser's result comes back to onActivityResult tagged with PICK_FILE_REQUEST.
        Intent intent = new Intent();
        //sets the select file to all types of files
        intent.setType("*/*");
        //allows to select data and return it
        intent.setAction(Intent.ACTION_PICK);
        //starts new activity to select file and return data
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, and then results with any other request code are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == PICK_FILE_REQUEST) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The whole file is read and Base64-encoded into memory at this point, before
                    // the user confirms. A file of n bytes becomes a string of about 4n/3
                    // characters plus line breaks.
                    Uri uri = data.getData();

                    selectedFilePath = getStringFile(mContext.getContentResolver().openInputStream(uri));

                    // The string FilePath.getPath returns for the uri is passed to
                    // checkSelectedFile, and its last path segment is kept in file_type.
                    file_type = checkSelectedFile(FilePath.getPath(mContext, uri));
                    // Yes sends the file as a type "1" comment. No leaves selectedFilePath and
                    // file_type filled, and later text submissions still send them, with
                    // comment_type "0".
                    notifyPermissionAlert("Upload File ?");

                } else
                    Toast.makeText(mContext, "You haven't picked any file", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure in reading or resolving the file, such as a null path or an unreadable
            // uri, ends up in this toast.
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Confirmation dialog for a picked file. Only the Yes button starts a submission.
     */
    private void notifyPermissionAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        comment_type = "1";
                        new AsyncSubmitComment().execute();
                    }
                });

        notifyAlert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        notifyAlert.show();
    }


    // reads the whole stream and returns it Base64-encoded
    public String getStringFile(InputStream inputStream) {
        byte[] buffer;
        String encodedFile = "";
        try {
            // The stream is read in 10 KB chunks, so memory use depends only on the encoded output
            // and not on the chunk size.
            buffer = new byte[10240];
            int bytesRead = 0;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Base64.DEFAULT breaks lines in the output. Every 3 input bytes become 4 characters,
            // so 6 bytes give 8 characters.
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing must come before toString, because closing flushes the last partial 3-byte
            // group and its padding. Without it, the tail of the file would be missing.
            output64.close();
            encodedFile = output.toString();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException this returns an empty string, because encodedFile is assigned only
        // after a full read.
        return encodedFile;
    }


    // returns the file name part of the path
    private String checkSelectedFile(String path) {

        // lastIndexOf returns -1 when there is no slash, and adding 1 gives 0, so the whole string
        // is kept. For example, dir/report.pdf becomes report.pdf.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (fileName.endsWith(".txt") || fileName.endsWith(".csv") || fileName.endsWith(".doc") || fileName.endsWith(".docx") ||
                fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".xls") ||
                !fileName.endsWith(".xlsx")
                ) {

        }
        // The name is returned whatever its extension, so no file type is rejected here.
        return fileName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView. A recreated view registers a new
        // receiver of its own.
        mContext.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stops comment sync while the fragment is not in the foreground. onResume starts it
        // again.
        mContext.stopService(CommentSyncIntent);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A fresh intent carrying the current post id is built on every resume, so the service is
        // restarted with the id that is current at that moment.
        CommentSyncIntent = new Intent(mContext, CommentRequestService.class);
        CommentSyncIntent.putExtra("commentRequest", post.getPostId());
        mContext.startService(CommentSyncIntent);
        super.onResume();

    }

    @Override
    public void onStop() {
        // Stopping a service that is already stopped is harmless, so calling this after onPause
        // costs nothing.
        mContext.stopService(CommentSyncIntent);
        // Auto cycling is stopped again because the fetch task sets a slide duration, which
        // concerns only auto cycling.
        mDiscussionImageView.stopAutoCycle();
        super.onStop();
    }

    /**
     * Fetches a post by id from the server and fills the views in onPostExecute. It is used when
     * the fragment is opened with a notify_id.
     */
    class AsyncGetNotifyDiscussion extends AsyncTask<String, Integer, String> {


        @Override
        public void onPreExecute() {
            // Shows the shared dialog only when it is not already visible, so it is never shown
            // twice.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                URL url = new URL("http://physio-api.example/physio/get_discussion_by_id.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                // This is the only request in the file with a 10-second connect timeout. No read
                // timeout is set.
                httpURLConnection.setConnectTimeout(10000);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Form-encoded body with a single field: id set to the post id.
                String data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(post.getPostId(), "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                InputStream inputStream = httpURLConnection.getInputStream();
                // Response bytes are decoded as ISO-8859-1, so each byte becomes exactly one
                // character.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                StringBuilder sb = new StringBuilder();

                // readLine strips line breaks, so each line is re-appended with a newline, and
                // trim removes the last one. For example, the lines {"a":1 and } give {"a":1\n}.
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    publishProgress(1);
                    sb.append(JSON_STRING + "\n");
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return sb.toString().trim();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null result tells onPostExecute that the request failed.
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so a parse failure does not leave it on
            // screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {

                try {
                    JSONObject uniObj = new JSONObject(result);
                    JSONArray jArray = uniObj.getJSONArray("server_response");
                    if (jArray.length() > 0) {
                        // Each element replaces post, so when the array has more than one element,
                        // the last one is shown.
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);
                            post = new Post();

                            post.setPostId(Integer.toString(json_data.getInt("post_id")));
                            post.setPost_category(json_data.getString("post_category"));
                            post.setPostTitle(json_data.getString("post_title"));
                            post.setPostContent(json_data.getString("post_content"));
                            post.setPostPicA(json_data.getString("post_pic_a"));
                            post.setPostPicB(json_data.getString("post_pic_b"));
                            post.setPostPicC(json_data.getString("post_pic_c"));
                            post.setPostPicD(json_data.getString("post_pic_d"));
                            post.setPostByName(json_data.getString("post_by_name"));
                            post.setPostByPic(json_data.getString("post_by_pic"));
                            post.setPostDate(json_data.getString("post_date"));
                            post.setPostById(json_data.getInt("post_by_id"));
                            post.setPostBySpeciality(json_data.getString("post_by_specialty"));
                            // count_comment arrives as an int and is stored as a string for
                            // setText.
                            post.setPostCommentCount(Integer.toString(json_data.getInt("count_comment")));
                        }
                        mDiscussionTitleTextView.setText(post.getPostTitle());
                        mDiscussionContentTextView.setText(post.getPostContent());
                        mDiscussionByNameTextView.setText(post.getPostByName());
                        mDiscussionBySpecialtyTextView.setText("Gynae Observation");
                        mDiscussionCommentCountTextView.setText(post.getPostCommentCount());
                        Date date = null;

                        try {

                            date = simpleDateFormat.parse(post.getPostDate());
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }

                        mDiscussionDateTextView.setText(dateFormat.format(date));
                        mDiscussionTimeTextView.setText(timeformat.format(date));

                        // The slides are added only now, after the fetch, because in this branch
                        // the picture URLs come from the response.
                        if (post.getPostPicA() != null && !post.getPostPicA().equals("")) {
                            setimage(post.getPostPicA());
                        }

                        if (post.getPostPicB() != null && !post.getPostPicB().equals("")) {
                            setimage(post.getPostPicB());
                        }

                        if (post.getPostPicC() != null && !post.getPostPicC().equals("")) {
                            setimage(post.getPostPicC());
                        }

                        if (post.getPostPicD() != null && !post.getPostPicD().equals("")) {
                            setimage(post.getPostPicD());
                        }
                        // Depth transition between slides, an indicator centred at the bottom, and
                        // a slide duration of 300000 ms, which is 5 minutes per slide.
                        mDiscussionImageView.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                        mDiscussionImageView.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mDiscussionImageView.setCustomAnimation(new DescriptionAnimation());
                        mDiscussionImageView.setDuration(300000);
                        mDiscussionImageView.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // Loads the author's picture from the fetched post, with the default
                        // drawable as placeholder.
                        UrlImageViewHelper.setUrlDrawable(mPostByImageView, post.getPostByPic(), R.drawable.profile_default);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request failed, so a toast asks the user to retry.
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancelled(String result) {
            super.onCancelled();
        }

    }

    /**
     * These listener methods exist to satisfy the implemented interfaces and are left empty. Slide
     * taps are handled by the listener setimage puts on each slide.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Posts the post id as discussion_id and, when the response array is non-empty, replaces
     * mCommentsList with it. Unlike the receiver, it does not compare the new count with the
     * current list size.
     */
    class AsyncGetComments extends AsyncTask<String, Integer, String> {

        private ProgressDialog dialog = new ProgressDialog(mContext);
        boolean running;

        @Override
        public void onPreExecute() {
            // The flag is set on the UI thread before the background work starts and cleared in
            // onCancelled. doInBackground checks it only once, at its start.
            running = true;
        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                try {
                    URL url = new URL("http://physio-api.example/physio/get_comments_list.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    String data = URLEncoder.encode("discussion_id", "UTF-8") + "=" + URLEncoder.encode(post.getPostId(), "UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder sb = new StringBuilder();

                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return sb.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject uniObj = new JSONObject(result);
                    JSONArray jArray = uniObj.getJSONArray("server_response");
                    // An empty array leaves the current comments in place instead of clearing
                    // them.
                    if (jArray.length() > 0) {

                        mCommentsList.clear();
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);
                            Comment comment = new Comment();

                            comment.setCommentId(Integer.toString(json_data.getInt("comment_id")));
                            comment.setCommentContent(json_data.getString("comment_content"));
                            comment.setCommentByName(json_data.getString("comment_by_name"));
                            comment.setCommentByPic(json_data.getString("comment_by_pic"));
                            comment.setCommentDate(json_data.getString("comment_date"));
                            comment.setCommentBYSpecialty(json_data.getString("comment_by_speciality"));
                            comment.setCommentType(json_data.getInt("comment_type"));
                            comment.setCommentByID(json_data.getInt("comment_by_id"));

                            mCommentsList.add(comment);
                        }
                        mCommentsDataAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request failed, and an alert is shown.
                notifyAlert("Network Error. Please try again", mContext);
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }

    /**
     * Sends one comment, text or file, built from the fragment's shared fields. On success it
     * clears the input box. The comment itself shows up through the next sync broadcast, because
     * nothing is added to the list here.
     */
    class AsyncSubmitComment extends AsyncTask<String, Integer, String> {

        private ProgressDialog dialog;
        boolean running;
        Date date = new Date();
        /**
         * Field initializers run when the task is constructed on the UI thread, so the timestamp
         * is the moment submit was confirmed.
         */
        String currentTime = simpleDateFormat.format(date);

        AsyncSubmitComment() {
            dialog = new ProgressDialog(mContext);

        }

        @Override
        public void onPreExecute() {
            running = true;
            // The blocking dialog is shown only for file uploads. For text comments, only the
            // submit button is hidden.
            if (comment_type.equals("1")) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Uploading File");
                dialog.show();
            }
            // Hiding the button keeps a second submit from starting while this one is in flight.
            // onPostExecute shows it again whatever the outcome.
            mSubmitCommentButton.setVisibility(View.INVISIBLE);

        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                try {
                    URL url = new URL("http://physio-api.example/physio/submit_comment.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    // Ten form fields, each URL-encoded, so a b&c is sent as a+b%26c. Every value
                    // must be non-null, because URLEncoder.encode throws NullPointerException on
                    // null, so the user's name, picture and speciality must be set.
                    String data = URLEncoder.encode("comment_content", "UTF-8") + "=" + URLEncoder.encode(mCommentString, "UTF-8") + "&" +
                            URLEncoder.encode("comment_by_name", "UTF-8") + "=" + URLEncoder.encode(user.getUserName(), "UTF-8") + "&" +
                            URLEncoder.encode("comment_date", "UTF-8") + "=" + URLEncoder.encode(currentTime, "UTF-8") + "&" +
                            URLEncoder.encode("discussion_id", "UTF-8") + "=" + URLEncoder.encode(post.getPostId(), "UTF-8") + "&" +
                            URLEncoder.encode("comment_by_pic", "UTF-8") + "=" + URLEncoder.encode(user.getPic(), "UTF-8") + "&" +
                            URLEncoder.encode("comment_by_speciality", "UTF-8") + "=" + URLEncoder.encode(user.getSpeciality(), "UTF-8") + "&" +
                            URLEncoder.encode("file", "UTF-8") + "=" + URLEncoder.encode(selectedFilePath, "UTF-8") + "&" +
                            URLEncoder.encode("file_type", "UTF-8") + "=" + URLEncoder.encode(file_type, "UTF-8") + "&" +
                            URLEncoder.encode("comment_type", "UTF-8") + "=" + URLEncoder.encode(comment_type, "UTF-8") + "&" +
                            URLEncoder.encode("comment_by_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(user.getUserId()), "UTF-8");

                    // The body is written and closed before getInputStream, which sends the
                    // request and waits for the response.
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder sb = new StringBuilder();

                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return sb.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            mSubmitCommentButton.setVisibility(View.VISIBLE);

            if (result != null) {
                // status starts at -1, so a response without a valid success field counts as a
                // failure.
                int status = -1;

                try {
                    JSONObject uniObj = new JSONObject(result);
                    status = uniObj.getInt("success");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only success equal to 1 clears the box. Any other value keeps the text so the
                // user can retry.
                if (status == 1) {
                    mCommentContentEditText.setText("");
                } else {
                    Toast.makeText(mContext, "Connection Failed", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "Connection Failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }

    /**
     * Stores the address in url_file, which AsyncDownloadFile reads when it runs, and asks the
     * user to confirm. The given context is used for the dialog and for the download task.
     */
    public void downloadfile(String message, Context context) {
        url_file = message;
        notifyAlertAskForDownload("Are you sure to download file?", context);
    }

    /**
     * Downloads url_file with a GET request into a folder on external storage, naming the file
     * after the last segment of the URL. Its own mContext field shadows the fragment's.
     */
    class AsyncDownloadFile extends AsyncTask<String, Integer, String> {

        /**
         * The read buffer is 1,048,576 bytes.
         */
        private static final int MEGABYTE = 1024 * 1024;
        private ProgressDialog dialog;
        boolean running;
        Context mContext;

        public AsyncDownloadFile(Context context) {
            mContext = context;
            dialog = new ProgressDialog(context);
        }

        @Override
        public void onPreExecute() {
            running = true;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Downloading");
            dialog.show();

        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                try {
                    // url_file is read when the task runs, not when it was created.
                    URL url = new URL(url_file);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    //Read the file from the connection
                    InputStream inputStream;
                    inputStream = httpURLConnection.getInputStream();
                    //Write the file to the app's folder
                    File folder = new File(Environment.getExternalStorageDirectory(), "GynaeApp");
                    // The result of mkdirs is ignored, and a folder that already exists works as
                    // well.
                    folder.mkdirs();
                    // The file name is the last URL segment, so a URL ending in /files/notes.pdf
                    // saves notes.pdf. An existing file with that name is overwritten.
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(folder,
                            url_file.substring(url_file.lastIndexOf("/") + 1)));


                    httpURLConnection.getContentLength();

                    byte[] buffer = new byte[MEGABYTE];
                    int bufferLength = 0;
                    // Copies until read returns -1. The > 0 test would also stop on a zero-length
                    // read.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                    fileOutputStream.close();
                    httpURLConnection.disconnect();
                    // Returning the URL serves only to mark success. onPostExecute checks just
                    // that the result is non-null.
                    return url_file;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result != null) {
                // The result alert uses the context the task was built with.
                notifyAlert("File Downloaded Successfully", mContext);
            } else {
                notifyAlert("Download Failed. Please try again", mContext);
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }

    /**
     * Posts MEMBER_ID, builds a User from the single profile returned, and opens
     * EditProfileActivity with it under object and with hidden set to 1.
     */
    class AsyncGetProfile extends AsyncTask<String, Integer, String> {

        private ProgressDialog dialog = new ProgressDialog(mContext);
        boolean running;

        @Override
        public void onPreExecute() {
            running = true;
            dialog.setMessage("Processing");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown only when it is not already visible.
            if (!dialog.isShowing())
                dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                try {
                    URL url = new URL("http://physio-api.example/physio/profile_by_id.php");
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    String data = URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(MEMBER_ID, "UTF-8");

                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();

                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso_8859_1"));
                    StringBuilder sb = new StringBuilder();

                    // This local shadows the field, so this task does not write the shared line
                    // buffer.
                    String JSON_STRING;
                    while ((JSON_STRING = bufferedReader.readLine()) != null) {
                        publishProgress(1);
                        sb.append(JSON_STRING + "\n");
                    }

                    bufferedReader.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return sb.toString().trim();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result != null) {
                try {
                    JSONObject uniObj = new JSONObject(result);
                    JSONArray jArray = uniObj.getJSONArray("server_response");
                    int i = jArray.length();
                    // Exactly one profile is expected. Zero results, or more than one, show the
                    // same alert as a network failure.
                    if (i == 1) {
                        JSONObject json_data = jArray.getJSONObject(0);
                        // This local shadows the user field, so the logged-in user sent with
                        // comments is left unchanged.
                        User user = new User();
                        user.setUserId(json_data.getInt("id"));
                        user.setUserName(json_data.getString("name"));
                        user.setUserEmail(json_data.getString("email"));
                        user.setIntro(json_data.getString("designation"));
                        user.setSpeciality(json_data.getString("specialty"));
                        user.setAddress(json_data.getString("city"));
                        user.setPic(json_data.getString("pic"));
                        user.setPmdc((json_data.getString("pmdc")));
                        user.setCnin(json_data.getString("cnic"));
                        user.setGender(json_data.getString("gender"));
                        user.setPhone(json_data.getString("contact"));
                        user.setDob(json_data.getString("dob"));

                        user.setPhone(json_data.getString("morn_clinic"));
                        user.setPhone(json_data.getString("morn_add"));
                        user.setPhone(json_data.getString("morn_time"));
                        user.setPhone(json_data.getString("morn_contact"));

                        user.setPhone(json_data.getString("even_clinic"));
                        user.setPhone(json_data.getString("even_add"));
                        user.setPhone(json_data.getString("even_time"));
                        user.setPhone(json_data.getString("even_contact"));
                        // the profile has one phone field: the member's own contact
                        user.setPhone(json_data.getString("contact"));

                        user.setPic(json_data.getString("pic"));
                        // rating arrives as an int and is stored as a string, while active is kept
                        // as an int.
                        user.setRating(Integer.toString((json_data.getInt("rating"))));
                        user.setActive(json_data.getInt("active"));

                        Intent intent = new Intent(mContext, EditProfileActivity.class);
                        // The User is passed as an extra, so it has to be Serializable or
                        // Parcelable for this call to compile.
                        intent.putExtra("object", user);
                        intent.putExtra("hidden", 1);
                        mContext.startActivity(intent);
                    } else {
                        notifyAlert("Something went wrong. Please try again", mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                notifyAlert("Something went wrong. Please try again", mContext);
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }

    }

    /**
     * Ignores an id of "-1" or "". Otherwise it replaces mContext with the given context, which
     * every later dialog and task in this fragment then uses.
     */
    public void viewProfile(String id, Context context) {

        if (!id.equals("-1") && !id.equals("")) {
            this.MEMBER_ID = id;
            mContext = context;
            new AsyncGetProfile().execute();
        }
    }

    /**
     * Alert with a single OK button that only closes it.
     */
    public void notifyAlert(String message, Context context) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(context);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        notifyAlert.show();
    }

    private void notifyAlertAskForDownload(String message, Context context) {
        // A final copy is needed because the anonymous listener below can capture only final
        // locals.
        final Context downloadContext = context;
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(context);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The download task is created only when the user taps Yes, using the
                        // context the download was requested with.
                        new AsyncDownloadFile(downloadContext).execute();
                    }
                });

        notifyAlert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        notifyAlert.show();
    }


}
