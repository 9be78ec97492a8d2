/*
 * Lets the user pick one picture, give it a title and upload it as a gallery entry. Tapping the
 * image view opens a picker, and onActivityResult keeps the picture's string form, its file name
 * and a preview. The upload button needs a title, a picked picture and an active network. It fills
 * the title, date and author into the shared Post, and then AsyncUploadGallery posts them and pops
 * the back stack when the server replies with success 1.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGalleryFragment extends Fragment {

    EditText mTitleEditText;
    ImageView mGalleryImageView;
    Button mUploadGalleryButton;
    Context mContext;
    Post post;
    User user;

    // the picked picture as base64 and its file name
    String mPic = "", mPicName = "";
    /**
     * The only request code this screen starts and handles; results with any other code pass
     * through onActivityResult untouched.
     */
    private static int PICK_PIC_REQUEST = 3;
    /**
     * Formats the upload time as year-month-day with 24-hour time to the second.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_gallery, container, false);
        mContext = getActivity();
        mTitleEditText = (EditText) v.findViewById(R.id.title_edittext);
        mGalleryImageView = (ImageView) v.findViewById(R.id.gallery_image_view);
        mUploadGalleryButton = (Button) v.findViewById(R.id.upload_gallery_button);
        // The returned User supplies the author id and name copied into the post on upload.
        user = new SplashActivity().getLogedInID(mContext);
        post = new Post();

        mGalleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // The picker can return any image type; its result arrives in onActivityResult
                // under PICK_PIC_REQUEST.
                startActivityForResult(Intent.createChooser(intent, "Choose Picture to Upload.."), PICK_PIC_REQUEST);
            }
        });

        mUploadGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the discussion form, a picture is required here: an empty mPic gives the
                // same alert as a blank title.
                if (mTitleEditText.getText().toString().trim().length() > 0 && mPic.length() > 0) {
                    ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    // getActiveNetworkInfo is null when nothing is connected, hence the null check
                    // before isConnected.
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // Only the title, date, author id and author name are set, because those
                        // are the only post fields AsyncUploadGallery sends.
                        post.setPostTitle(mTitleEditText.getText().toString().trim());
                        post.setPostDate(simpleDateFormat.format(new Date()));
                        post.setPostById(user.getUserId());
                        post.setPostByName(user.getUserName());
                        new AsyncUploadGallery().execute();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_PIC_REQUEST) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The whole picture is read through the content resolver and kept as the
                    // string that getStringFile returns; this string is the value sent as
                    // post_pic_a.
                    mPic = new DiscussionFragment().getStringFile(mContext.getContentResolver().openInputStream(uri));
                    String path = FilePath.getPath(mContext, uri);
                    // Keeps the text after the last slash, for example a path ending in
                    // /DCIM/knee.jpg gives knee.jpg.
                    mPicName = path.substring(path.lastIndexOf("/") + 1);
                    mGalleryImageView.setImageURI(uri);
                } else
                    Toast.makeText(mContext, "You haven't picked any picture", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Exceptions from opening the stream, building the string or using the path all end up
            // here and are shown as a toast.
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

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
     * Posts the single picture and its title in the background behind a progress dialog that
     * cannot be cancelled, then reads success from the JSON reply.
     */
    class AsyncUploadGallery extends AsyncTask<String, Integer, String> {
        boolean running;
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
            // running is set in onPreExecute and cleared only in onCancelled; only while it is
            // true does the request go out.
            if (running) {
                // Sends the picture under post_pic_a and its name under post_pic_a_type, the same
                // keys the discussion upload uses for its first slot.
                return SignInActivity.post(User.upload_gallery, "post_title", post.getPostTitle(), "post_pic_a", mPic,
                        "post_pic_a_type", mPicName, "post_by_id", Integer.toString(post.getPostById()),
                        "post_by_name", post.getPostByName(), "post_date", post.getPostDate());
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
                // Stays -1 if the reply is not JSON or lacks an integer success, so those cases
                // show the retry alert.
                int success = -1;
                try {
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext, "Picture Uploaded Successfully", Toast.LENGTH_LONG).show();
                    // A successful upload returns to the previous screen by popping the back
                    // stack.
                    getFragmentManager().popBackStack();
                } else {
                    notifyAlert("Something went wrong .. please try again");
                }
            } else {
                // A null result, from SignInActivity.post or the running guard, is reported as a
                // network error.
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
