/*
 * Shows a User passed in the starting intent and, in own-profile mode, lets it be edited and saved
 * to the server. onCreate fills the fields through shown(), then either locks every field or wires
 * up two paths. Picking a new picture uploads it at once with AsyncUploadPic, and Save copies the
 * fields back into the same User and sends them with AsyncUpdateProfile. On success, each path
 * passes the new values to SplashActivity's setRegister or setLogIn, together with the email, id
 * and type read back from getLogedInID.
 */
package com.ralritia.physioonline;

import android.app.Activity;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a member's profile. "hidden" 0 (the default) is the signed-in user's own profile: the fields and
 * picture can be changed and saved. "hidden" 1 is another member's profile: read-only, no save.
 */
public class EditProfileActivity extends AppCompatActivity {

    Context mContext;
    User user;
    /**
     * 0 unless the intent carries "hidden"; only the value 1 switches the screen to read-only.
     */
    int hidden;
    /**
     * Filled by onActivityResult just before AsyncUploadPic runs: selectedFilePath holds the
     * picture's string form, not a path, and file_name holds its file name.
     */
    String selectedFilePath = "", file_name = "";

    private static int PICK_FILE_REQUEST = 2;

    ImageView mProfileImageView;
    EditText mNameEditText, mPhoneEditText, mSpecialtyEditText, mAddressEditText,
            mDesignationEditText, mDobEditText, mPmdcEditText, mCnicEditText;
    RadioButton mMaleRadioButton, mFemaleRadioButton;
    Button mSaveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is set as the action bar and then hidden.
        toolbar.setVisibility(View.GONE);

        mContext = this;

        Intent intent = getIntent();
        // The intent must carry extras with a User under "object"; without any extras getExtras
        // returns null and this line throws.
        user = (User) intent.getExtras().getSerializable("object");
        hidden = intent.getIntExtra("hidden", 0);

        mProfileImageView = (ImageView) findViewById(R.id.profile_image_view);
        mNameEditText = (EditText) findViewById(R.id.name_edittext);
        mPhoneEditText = (EditText) findViewById(R.id.phone_edittext);
        mSpecialtyEditText = (EditText) findViewById(R.id.specialty_edittext);
        mAddressEditText = (EditText) findViewById(R.id.address_edittext);
        mDesignationEditText = (EditText) findViewById(R.id.designation_edittext);
        mDobEditText = (EditText) findViewById(R.id.dob_edittext);
        mPmdcEditText = (EditText) findViewById(R.id.pmdc_edittext);
        mCnicEditText = (EditText) findViewById(R.id.cnic_edittext);
        mMaleRadioButton = (RadioButton) findViewById(R.id.male_radio);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.female_radio);
        mSaveButton = (Button) findViewById(R.id.contineu_profile_button);

        // the stored user holds "-1" (and pic "*") for what was never set
        mNameEditText.setText(shown(user.getUserName()));
        mPhoneEditText.setText(shown(user.getPhone()));
        mSpecialtyEditText.setText(shown(user.getSpeciality()));
        mAddressEditText.setText(shown(user.getAddress()));
        mDesignationEditText.setText(shown(user.getIntro()));
        mDobEditText.setText(shown(user.getDob()));
        mPmdcEditText.setText(shown(user.getPmdc()));
        mCnicEditText.setText(shown(user.getCnin()));
        // Compared without regard to case, so a stored "male" also checks the box; any other value
        // leaves both buttons unchecked.
        mMaleRadioButton.setChecked(shown(user.getGender()).equalsIgnoreCase("Male"));
        mFemaleRadioButton.setChecked(shown(user.getGender()).equalsIgnoreCase("Female"));
        UrlImageViewHelper.setUrlDrawable(mProfileImageView, user.getPic(), R.drawable.profile_default);

        // Read-only mode returns before any listener is set, so tapping the picture does nothing
        // and nothing can be saved.
        if (hidden == 1) {
            EditText[] fields = {mNameEditText, mPhoneEditText, mSpecialtyEditText, mAddressEditText,
                    mDesignationEditText, mDobEditText, mPmdcEditText, mCnicEditText};
            for (EditText field : fields) {
                field.setEnabled(false);
            }
            mMaleRadioButton.setEnabled(false);
            mFemaleRadioButton.setEnabled(false);
            mSaveButton.setVisibility(View.GONE);
            return;
        }

        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; the other fields may be empty and are then sent as
                // empty strings.
                if (mNameEditText.getText().toString().trim().length() > 0) {
                    ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        // The edits are written into the User that was passed in before the
                        // request goes out, so they remain in that object even if the server
                        // rejects them.
                        user.setUserName(mNameEditText.getText().toString().trim());
                        user.setPhone(mPhoneEditText.getText().toString().trim());
                        user.setSpeciality(mSpecialtyEditText.getText().toString().trim());
                        user.setAddress(mAddressEditText.getText().toString().trim());
                        user.setIntro(mDesignationEditText.getText().toString().trim());
                        user.setDob(mDobEditText.getText().toString().trim());
                        user.setPmdc(mPmdcEditText.getText().toString().trim());
                        user.setCnin(mCnicEditText.getText().toString().trim());
                        // If neither radio button is checked, an empty gender is sent.
                        user.setGender(mMaleRadioButton.isChecked() ? "Male" : mFemaleRadioButton.isChecked() ? "Female" : "");
                        new AsyncUpdateProfile().execute();
                    } else {
                        notifyAlert("No Internet Connection");
                    }
                } else {
                    notifyAlert("Enter Data Correctly");
                }
            }
        });
    }

    /**
     * Maps null and the markers "-1" and "*" to an empty field; for example shown("-1") gives ""
     * while shown("Sports") returns "Sports" unchanged.
     */
    private String shown(String value) {
        if (value == null || value.equals("-1") || value.equals("*")) {
            return "";
        }
        return value;
    }

    public void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // The chosen image comes back to onActivityResult under PICK_FILE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Choose Picture to Upload.."), PICK_FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_FILE_REQUEST) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();

                    // the picture travels Base64-encoded, as DiscussionFragment sends a file
                    selectedFilePath = new DiscussionFragment().getStringFile(mContext.getContentResolver().openInputStream(uri));
                    String path = FilePath.getPath(mContext, uri);
                    // Keeps the text after the last slash, for example a path ending in
                    // /DCIM/me.jpg gives me.jpg.
                    file_name = path.substring(path.lastIndexOf("/") + 1);
                    // The upload starts as soon as a picture is chosen, separately from Save. The
                    // image view changes only after the server returns the new picture's address.
                    new AsyncUploadPic().execute();
                } else
                    Toast.makeText(mContext, "You haven't picked any picture", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception from reading the picture or from using its path ends up here and is
            // shown as a toast, and then no upload is started.
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    public void notifyAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        notifyAlert.show();
    }

    /**
     * Sends the edited profile fields in the background behind a progress dialog that cannot be
     * cancelled, and on success stores them through SplashActivity and closes the screen.
     */
    class AsyncUpdateProfile extends AsyncTask<String, Integer, String> {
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
            if (running) {
                // The address is sent under the key "city" and the intro under "designation"; the
                // user id is sent as text.
                return SignInActivity.post(User.update_profile_url, "id", Integer.toString(user.getUserId()),
                        "name", user.getUserName(), "phone", user.getPhone(), "specialty", user.getSpeciality(),
                        "city", user.getAddress(), "designation", user.getIntro(), "dob", user.getDob(),
                        "pmdc", user.getPmdc(), "cnic", user.getCnin(), "gender", user.getGender());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result != null) {
                // Stays -1 when the reply is not JSON or has no integer success, so the alert path
                // handles those replies too.
                int status = -1;
                try {
                    status = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status == 1) {
                    // id, type, email, active and the registration flag stay as stored
                    User stored = new SplashActivity().getLogedInID(mContext);
                    // Only the profile fields come from the edited user; the eleventh argument is
                    // passed as an empty string.
                    new SplashActivity().setRegister(stored.getUserEmail(), stored.getUserId(), stored.getUserType(),
                            user.getUserName(), user.getPic(), user.getGender(), user.getSpeciality(), user.getAddress(),
                            user.getPhone(), user.getIntro(), "", stored.getActive(), user.getDob(), user.getPmdc(),
                            user.getCnin(), mContext);
                    Toast.makeText(mContext, "Profile Updated Successfully", Toast.LENGTH_LONG).show();
                    // The screen closes only on success; after a failure the edits stay in the
                    // fields so Save can be tried again.
                    finish();
                } else {
                    notifyAlert("Something went wrong .. please try again");
                }
            } else {
                notifyAlert("Network Error. Please try again");
            }
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }

    /**
     * Uploads the picked picture on its own, then shows the picture whose address the server
     * returns and passes that address to SplashActivity.setLogIn.
     */
    class AsyncUploadPic extends AsyncTask<String, Integer, String> {
        boolean running;
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            running = true;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Uploading File");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                return SignInActivity.post(User.insert_pic_url, "id", Integer.toString(user.getUserId()),
                        "pic", selectedFilePath, "name", file_name);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            if (result != null) {
                // pic stays empty unless success is 1 and the reply has a "pic" string, so a
                // failure flag, a missing field or unparsable JSON all lead to the alert.
                String pic = "";
                try {
                    JSONObject uniObj = new JSONObject(result);
                    if (uniObj.getInt("success") == 1) {
                        pic = uniObj.getString("pic");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (pic.length() > 0) {
                    user.setPic(pic);
                    User stored = new SplashActivity().getLogedInID(mContext);
                    // The stored email, id and type are passed back unchanged with an empty fourth
                    // argument and the new picture address.
                    new SplashActivity().setLogIn(stored.getUserEmail(), stored.getUserId(), stored.getUserType(), "", pic, mContext);
                    // The server's picture replaces the old one on screen, with profile_default
                    // shown while it loads.
                    UrlImageViewHelper.setUrlDrawable(mProfileImageView, pic, R.drawable.profile_default);
                    Toast.makeText(mContext, "Picture Updated Successfully", Toast.LENGTH_LONG).show();
                } else {
                    notifyAlert("Something went wrong .. please try again");
                }
            } else {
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
