/*
 * Builds a form for a new discussion post with a title, content, a category from a fixed list and
 * up to four optional pictures, then sends it to the server in the background. Each of the four
 * image views opens a picture picker whose request code carries its slot number, and
 * onActivityResult stores the picture's string form and file name in the matching slot of mPics
 * and mPicNames. The upload button checks the text fields and the network, copies the form and the
 * author details into the shared Post, and starts AsyncUploadDiscussion. That task posts every
 * field and all four slots, and it pops the back stack when the server answers with success 1. The
 * footer icons swap this fragment for other screens.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDiscussionFragment extends Fragment {

    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
    EditText mTitleEditText, mContentEditText;
    Spinner mCategorySpinner;
    /**
     * The four picture slots, in the same order as mPics and mPicNames: index i of all three
     * arrays refers to the same picture.
     */
    ImageView[] mPicImageViews = new ImageView[4];
    Button mUploadDiscussionButton;
    Context mContext;
    Post post;
    User user;
    String mCategory = "";
    /**
     * Shown in the spinner in this order; the selected text itself, not its position, is sent as
     * the category.
     */
    String[] mCategoryList = {"General", "Orthopaedic", "Neurological", "Sports", "Paediatric", "Cardiopulmonary"};

    // the picked pictures a..d as base64 and their file names
    String[] mPics = {"", "", "", ""};
    /**
     * Slots that are never picked stay empty strings and are still sent, so every upload carries
     * all eight picture fields.
     */
    String[] mPicNames = {"", "", "", ""};
    /**
     * Base request code; slot i uses 10 + i, so codes 10 to 13 tell onActivityResult which of the
     * four pictures came back.
     */
    private static int PICK_PIC_REQUEST = 10;
    /**
     * Stamps the post with year-month-day and 24-hour time to the second, read from the device
     * clock at the moment of upload.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_discussion, container, false);
        mContext = getActivity();
        inializeFooter(v);
        mTitleEditText = (EditText) v.findViewById(R.id.title_edittext);
        mContentEditText = (EditText) v.findViewById(R.id.content_edittext);
        mCategorySpinner = (Spinner) v.findViewById(R.id.category_spinner);
        mPicImageViews[0] = (ImageView) v.findViewById(R.id.pic_a_image_view);
        mPicImageViews[1] = (ImageView) v.findViewById(R.id.pic_b_image_view);
        mPicImageViews[2] = (ImageView) v.findViewById(R.id.pic_c_image_view);
        mPicImageViews[3] = (ImageView) v.findViewById(R.id.pic_d_image_view);
        mUploadDiscussionButton = (Button) v.findViewById(R.id.upload_discussion_button);
        // This User supplies the author id, name, picture and speciality that are copied into the
        // post on each upload.
        user = new SplashActivity().getLogedInID(mContext);
        // One Post is reused for every upload attempt from this screen, so a retry overwrites the
        // same fields before sending again.
        post = new Post();

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, mCategoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(categoryAdapter);

        for (int i = 0; i < mPicImageViews.length; i++) {
            // Copied into a final local so each listener keeps its own slot number, because the
            // changing loop variable cannot be captured by the anonymous class.
            final int index = i;
            mPicImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileChooser(index);
                }
            });
        }

        mUploadDiscussionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both title and content must contain a non-whitespace character. The category
                // always has a value from the spinner, and the pictures are optional.
                if (mTitleEditText.getText().toString().trim().length() > 0
                        && mContentEditText.getText().toString().trim().length() > 0) {
                    ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, so the null
                    // check must come before isConnected.
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        mCategory = mCategorySpinner.getSelectedItem().toString();
                        post.setPostTitle(mTitleEditText.getText().toString().trim());
                        post.setPostContent(mContentEditText.getText().toString().trim());
                        post.setPost_category(mCategory);
                        post.setPostDate(simpleDateFormat.format(new Date()));
                        post.setPostById(user.getUserId());
                        post.setPostByName(user.getUserName());
                        post.setPostByPic(user.getPic());
                        post.setPostBySpeciality(user.getSpeciality());
                        // The progress dialog shown in onPreExecute cannot be cancelled, and it
                        // stays over the form until the reply arrives.
                        new AsyncUploadDiscussion().execute();
                    } else {
                        notifyAlert("No Internet Connection");
                    }
                } else {
                    notifyAlert("Enter Data Correctly");
                }
            }
        });
        return v;
    }

    /**
     * Opens a picker for any image type. The result comes back to onActivityResult with request
     * code PICK_PIC_REQUEST plus index.
     */
    public void showFileChooser(int index) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Choose Picture to Upload.."), PICK_PIC_REQUEST + index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Undoes the offset added in showFileChooser: picking for the third image view sends 12,
        // which gives index 2. Codes from other requests fall outside 0 to 3 and are ignored.
        int index = requestCode - PICK_PIC_REQUEST;
        try {
            if (index >= 0 && index < mPics.length) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // Reads the whole picture through the content resolver and keeps the string
                    // that getStringFile makes from it, which is what the upload sends.
                    mPics[index] = new DiscussionFragment().getStringFile(mContext.getContentResolver().openInputStream(uri));
                    String path = FilePath.getPath(mContext, uri);
                    // Keeps only the part after the last slash, so a path ending in
                    // /images/knee.jpg gives knee.jpg. A path without a slash is kept whole,
                    // because lastIndexOf returns -1.
                    mPicNames[index] = path.substring(path.lastIndexOf("/") + 1);
                    mPicImageViews[index].setImageURI(uri);
                } else
                    Toast.makeText(mContext, "You haven't picked any picture", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception from opening the stream, from getStringFile or from using the path
            // ends up here and is shown as a toast instead of closing the app.
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a message with a single OK button that only closes the dialog.
     */
    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        notifyAlert.show();
    }

    /**
     * Gives the four footer text views the icon font so their text draws as icons, and makes each
     * one replace the content of content_home_acivity with another screen. The transactions are
     * committed without addToBackStack, so Back does not bring the replaced screen back.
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
        // The icon held in the logout field opens DiscussionListFragment, the disclaimer icon
        // opens OnlineMembersFragment and the contact icon opens VideoLectureFragment.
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
     * Sends the post and the four picture slots in one request off the main thread and shows a
     * progress dialog meanwhile; the server's JSON reply decides between a success toast and an
     * alert.
     */
    class AsyncUploadDiscussion extends AsyncTask<String, Integer, String> {
        boolean running;
        /**
         * Created with mContext when the task object is built, so a task must be made only after
         * onCreateView has set that field.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            running = true;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            // Posts only while running is true. onPreExecute sets it and only onCancelled clears
            // it.
            if (running) {
                // Keys and values alternate, each name followed by its value. The author id is
                // turned into text, and each picture slot is paired with its file name under the
                // matching _type key.
                return SignInActivity.post(User.upload_discussion, "post_title", post.getPostTitle(), "post_content", post.getPostContent(),
                        "post_category", post.getPost_category(), "post_by_id", Integer.toString(post.getPostById()),
                        "post_by_name", post.getPostByName(), "post_by_pic", post.getPostByPic(),
                        "post_by_specialty", post.getPostBySpeciality(), "post_date", post.getPostDate(),
                        "post_pic_a", mPics[0], "post_pic_a_type", mPicNames[0], "post_pic_b", mPics[1], "post_pic_b_type", mPicNames[1],
                        "post_pic_c", mPics[2], "post_pic_c_type", mPicNames[2], "post_pic_d", mPics[3], "post_pic_d_type", mPicNames[3]);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // Stays -1 when the reply is not JSON or has no integer success field, so those
                // replies take the same alert path as an explicit failure.
                int success = -1;
                try {
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext, "Discussion Posted Successfully", Toast.LENGTH_LONG).show();
                    // On success the screen is left by popping the fragment back stack.
                    getFragmentManager().popBackStack();
                } else {
                    notifyAlert("Something went wrong .. please try again");
                }
            } else {
                // A null result comes from SignInActivity.post or from the running guard, and it
                // is reported as a network error.
                notifyAlert("Network Error. Please try again");
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
