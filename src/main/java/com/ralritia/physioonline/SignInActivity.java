/*
 * Three controls each read trimmed fields into shared String fields and then start an AsyncTask
 * that posts them through the static post helper, which other screens also call. Sign-in and
 * sign-up both end in openHome, which saves the user through SplashActivity.setRegister, reads it
 * back, and opens Home or the Disclaimer depending on the stored active flag. The reset path makes
 * a six-digit code on the device, asks the server to mail it, and hands the same code to
 * ResetCodeActivity. Every task except the signup mail shows a non-cancelable dialog.
 */
package com.ralritia.physioonline;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with email and password, sign up (name, email, password) as the type chosen on the Start
 * screen, or ask for a password reset code. A signed-in user is stored and sent on as
 * SplashActivity sends a returning one.
 */
public class SignInActivity extends AppCompatActivity {

    Context mContext;
    EditText mNameEditText, mEmailEditText, mPasswordEditText;
    Button mSignInButton, mSignUpButton;
    TextView mForgotPasswordTextView;
    // 2 physiotherapist, 1 patient. The logout footers send no extras: sign-up is then a patient's.
    int type = 1;
    /**
     * The click handlers write these fields and the tasks' doInBackground reads them, so each task
     * uses the values stored by the click that started it.
     */
    String name = "", email = "", password = "", code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        mContext = this;

        type = getIntent().getBooleanExtra("doctor", false) ? 2 : 1;

        mNameEditText = (EditText) findViewById(R.id.name_edittext);
        mEmailEditText = (EditText) findViewById(R.id.email_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignUpButton = (Button) findViewById(R.id.sign_up_button);
        mForgotPasswordTextView = (TextView) findViewById(R.id.forgot_password);
        mSignUpButton.setText(type == 2 ? "Sign Up as Physiotherapist" : "Sign Up as Patient");

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = mEmailEditText.getText().toString().trim();
                password = mPasswordEditText.getText().toString().trim();
                // Only emptiness is checked here; the email format is not validated.
                if (email.length() > 0 && password.length() > 0) {
                    new AsyncSignIn().execute();
                } else {
                    notifyAlert("Enter Email and Password");
                }
            }
        });

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = mNameEditText.getText().toString().trim();
                email = mEmailEditText.getText().toString().trim();
                password = mPasswordEditText.getText().toString().trim();
                if (name.length() > 0 && email.length() > 0 && password.length() > 0) {
                    new AsyncSignUp().execute();
                } else {
                    notifyAlert("Enter Name, Email and Password");
                }
            }
        });

        mForgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = mEmailEditText.getText().toString().trim();
                if (email.length() > 0) {
                    // nextInt(1000000) gives 0 to 999999 and %06d pads with zeros, so 4217 becomes
                    // "004217"; Locale.US keeps the digits ASCII whatever the device locale.
                    code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
                    new AsyncSendResetMail().execute();
                } else {
                    notifyAlert("Enter your Email");
                }
            }
        });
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

    /** Stores the user (setRegister writes "active") and opens Home or the Disclaimer as SplashActivity would. */
    private void openHome(User user, boolean ad, int registered) {
        // SplashActivity is created with new only to reach its storage methods; this instance is
        // never started as an activity.
        SplashActivity bao = new SplashActivity();
        // The registered flag is stored as a string: "0" comes from sign-in and "1" from sign-up.
        bao.setRegister(user.getUserEmail(), user.getUserId(), user.getUserType(), user.getUserName(), user.getPic(),
                user.getGender(), user.getSpeciality(), user.getAddress(), user.getPhone(), user.getIntro(),
                "" + registered, user.getActive(), user.getDob(), user.getPmdc(), user.getCnin(), mContext);
        // The user is read back from storage, so the next screen gets the same fields a returning
        // user would load at splash.
        User stored = bao.getLogedInID(mContext);
        Intent intent;
        // An active value of 1 skips the Disclaimer; any other value, 0 included, shows it with
        // the registered and ad extras.
        if (stored.getActive() == 1) {
            intent = new Intent(mContext, HomeAcivity.class);
        } else {
            intent = new Intent(mContext, Disclaimer.class);
            intent.putExtra("registered", registered);
            intent.putExtra("ad", ad);
        }
        intent.putExtra("type", stored.getUserType());
        // putExtra accepts the User here, which requires User to be Serializable or Parcelable.
        intent.putExtra("object", stored);
        startActivity(intent);
        finish();
    }

    /** POSTs the key, value pairs URL-encoded and returns the answer, or null on a network error. */
    static String post(String link, String... fields) {
        try {
            // IOException from postData becomes null, so each caller treats a null result as a
            // network error.
            return AddressListFragment.postData(link, fields);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    class AsyncSignIn extends AsyncTask<String, Integer, String> {
        /**
         * Each task makes its own dialog when the click handler creates the task object.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            dialog.setCancelable(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            return post(User.login_user_url, "email", email, "password", password);
        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is dismissed first so the alert or the next screen is not covered by it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                notifyAlert("Network Error. Please try again");
                return;
            }
            try {
                JSONArray jArray = new JSONObject(result).getJSONArray("server_response");
                // Exactly one row means the credentials matched; zero rows or several rows are
                // both reported as a wrong email or password.
                if (jArray.length() == 1) {
                    JSONObject json_data = jArray.getJSONObject(0);
                    User user = new User();
                    // getInt and getString throw JSONException when a key is missing, which leads
                    // to the generic alert. The server's "designation" fills intro, "city" fills
                    // address and "cnic" fills cnin.
                    user.setUserId(json_data.getInt("id"));
                    user.setUserName(json_data.getString("name"));
                    user.setUserEmail(json_data.getString("email"));
                    user.setUserType(json_data.getInt("type"));
                    user.setActive(json_data.getInt("active"));
                    user.setPic(json_data.getString("pic"));
                    user.setGender(json_data.getString("gender"));
                    user.setSpeciality(json_data.getString("specialty"));
                    user.setIntro(json_data.getString("designation"));
                    user.setAddress(json_data.getString("city"));
                    user.setPhone(json_data.getString("phone"));
                    user.setDob(json_data.getString("dob"));
                    user.setPmdc(json_data.getString("pmdc"));
                    user.setCnin(json_data.getString("cnic"));
                    // With ad false and registered 0, a returning user is not sent to add a
                    // practice address.
                    openHome(user, false, 0);
                } else {
                    notifyAlert("Wrong Email or Password");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyAlert("Something went wrong .. please try again");
            }
        }
    }

    class AsyncSignUp extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            dialog.setCancelable(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            // type is sent as the string "1" or "2".
            return post(User.insert_user_url, "name", name, "email", email, "password", password, "type", "" + type);
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                notifyAlert("Network Error. Please try again");
                return;
            }
            try {
                JSONObject json_data = new JSONObject(result);
                if (json_data.getInt("success") == 1) {
                    // The constructor gets the id from the reply, the typed name and email, the
                    // password twice, an empty string and the type.
                    User user = new User(json_data.getInt("id"), name, email, password, password, "", type);
                    user.setActive(json_data.getInt("active"));
                    // The mail task starts without anyone waiting for it or reading its result, so
                    // sign-up goes on whatever the mail request returns. It reads name and email
                    // from the fields when it runs.
                    new AsyncMailSignup().execute();
                    // A new physiotherapist adds a practice address first.
                    openHome(user, type == 2, 1);
                } else {
                    // Any success value other than 1 is reported as an already-registered email.
                    notifyAlert("This Email is already registered");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyAlert("Something went wrong .. please try again");
            }
        }
    }

    class AsyncMailSignup extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... args) {
            // There is no onPostExecute, so the reply is ignored.
            return post(User.mail_signup, "name", name, "email", email);
        }
    }

    class AsyncSendResetMail extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            dialog.setCancelable(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            // The code is generated on the device and sent to the server, which mails it.
            return post(User.send_reset_mail_url, "email", email, "code", code);
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                notifyAlert("Network Error. Please try again");
                return;
            }
            int success = -1;
            try {
                success = new JSONObject(result).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success == 1) {
                Toast.makeText(mContext, "Code sent to your Email", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(mContext, ResetCodeActivity.class);
                // ResetCodeActivity receives this code and the email; finish is not called, so
                // this screen stays below it in the back stack.
                intent.putExtra("code", code);
                intent.putExtra("email", email);
                startActivity(intent);
            } else {
                // A reply that is not JSON also ends up here, because success stays -1.
                notifyAlert("This Email is not registered");
            }
        }
    }
}
