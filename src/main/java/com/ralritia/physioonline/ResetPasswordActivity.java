/*
 * Checks the two password fields on the main thread and only then starts AsyncResetPassword. That
 * task posts the email from the launching intent with the new password while a non-cancelable
 * progress dialog blocks input. On success it returns to SignInActivity and finishes. On a network
 * or server failure it stays open with an alert so the user can retry.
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/** New password, typed twice, for the "email" whose reset code ResetCodeActivity verified. */
public class ResetPasswordActivity extends AppCompatActivity {

    Context mContext;
    EditText mPasswordEditText, mConfirmPasswordEditText;
    Button mResetButton;
    /**
     * password is written by the click handler before the task starts and is read in
     * doInBackground; mail is null when the intent carries no "email" extra.
     */
    String mail = "", password = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        mContext = this;
        mPasswordEditText = (EditText) findViewById(R.id.password_editText);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_editText);
        mResetButton = (Button) findViewById(R.id.reset_button);
        mail = getIntent().getStringExtra("email");

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed before they are compared, so "abc " and "abc" match, and
                // leading or trailing spaces never become part of the new password.
                password = mPasswordEditText.getText().toString().trim();
                if (password.length() == 0) {
                    notifyAlert("Enter Password");
                } else if (!password.equals(mConfirmPasswordEditText.getText().toString().trim())) {
                    notifyAlert("Passwords do not match");
                } else {
                    new AsyncResetPassword().execute();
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

    class AsyncResetPassword extends AsyncTask<String, Integer, String> {
        /**
         * The dialog is built when the task object is created inside the click handler, on the
         * main thread, with the activity as its context.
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
            return SignInActivity.post(User.reset_pass_url, "email", mail, "password", password);
        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is dismissed before any outcome is shown, so the alert or the next screen
            // is not hidden behind it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                notifyAlert("Network Error. Please try again");
                return;
            }
            // The value stays -1 if the reply is not JSON or lacks success, which leads to the
            // failure alert.
            int success = -1;
            try {
                success = new JSONObject(result).getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success == 1) {
                Toast.makeText(mContext, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(mContext, SignInActivity.class);
                // If SignInActivity is already in the task, CLEAR_TOP finishes the activities
                // above it, so Back does not lead into the reset steps again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                notifyAlert("Something went wrong .. please try again");
            }
        }
    }
}
