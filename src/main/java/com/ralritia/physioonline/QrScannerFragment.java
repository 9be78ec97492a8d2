/*
 * Two buttons start separate flows that end in the same AsyncQr task. Scan hands off to an
 * external scanner through startActivityForResult, and onActivityResult passes the scanned text
 * on. Unlink starts the task directly with an empty code. The finished task's result picks a toast
 * and then finishes the activity, so each completed link or unlink attempt closes the screen.
 */
package com.ralritia.physioonline;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the web portal to the signed-in account by a QR code. A scanner app reads the code (this
 * activity has no camera code); the code and the user's id go to insert_qr.php. Unlink sends the
 * id to logout_qr.php. The server's answer is toasted and the activity closes.
 */
public class QrScannerFragment extends AppCompatActivity {

    /**
     * onActivityResult matches this request code, so only the scanner's answer starts a link
     * request.
     */
    static final int SCAN_REQUEST = 11;

    Context mContext;
    Button mScanButton, mUnlinkButton;
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        mContext = this;
        // The stored signed-in user is read once here; its id goes with every request the task
        // posts.
        user = new SplashActivity().getLogedInID(mContext);
        mScanButton = (Button) findViewById(R.id.scan_button);
        mUnlinkButton = (Button) findViewById(R.id.unlink_button);

        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an implicit intent for an external scanner's scan action.
                // startActivityForResult throws ActivityNotFoundException when no app handles it,
                // and that case shows an alert instead of crashing.
                Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
                scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(scanIntent, SCAN_REQUEST);
                } catch (ActivityNotFoundException e) {
                    notifyAlert("No QR scanner app found");
                }
            }
        });
        mUnlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlink request sends an empty code; AsyncQr sets its link flag from the URL,
                // so this call reports as an unlink.
                new AsyncQr().execute(User.logout_qr_url, "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns a result other than RESULT_OK or null data, so nothing is sent;
        // SCAN_RESULT holds the scanned text.
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK && data != null) {
            new AsyncQr().execute(User.insert_qr_url, data.getStringExtra("SCAN_RESULT"));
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
     * Posts the user's id and the code (args[1]) to the URL args[0]: insert_qr.php links the code,
     * logout_qr.php unlinks the account.
     */
    class AsyncQr extends AsyncTask<String, Integer, String> {
        /**
         * running is set in onPreExecute and cleared by onCancelled, and doInBackground posts only
         * while it is true.
         */
        boolean running;
        /**
         * The link flag is set from the URL in doInBackground and read in onPostExecute to choose
         * between the linked and unlinked messages.
         */
        boolean link;

        @Override
        public void onPreExecute() {
            running = true;
        }

        @Override
        public String doInBackground(String... args) {
            link = args[0].equals(User.insert_qr_url);
            if (running) {
                return SignInActivity.post(args[0], "id", String.valueOf(user.getUserId()), "code", args[1]);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                // The value stays -1 when the reply is not JSON or has no success key, so a
                // malformed reply shows the failure toast.
                int success = -1;
                try {
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext, link ? "Linked Successfully" : "Unlinked Successfully",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "Network Error. Please try again", Toast.LENGTH_LONG).show();
            }
            finish();
        }

        @Override
        public void onCancelled(String result) {
            running = false;
            super.onCancelled();
        }
    }
}
