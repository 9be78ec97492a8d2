/*
 * Feedback screen that also builds the shared footer. A send tap needs a non-blank message. The
 * trimmed subject is stored on the signed-in User object, and AsyncSendMail reads it back with the
 * name and email when it posts, showing a blocking progress dialog until the answer arrives. On
 * success both fields are cleared and a toast is shown. A null answer, or any success value other
 * than 1, shows an alert and keeps the text for another try.
 */
package com.ralritia.physioonline;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: sends the subject and message with the signed-in user's name and email to the
 * portal's feedback inbox (an empty "to").
 */
public class ContactFragment extends Fragment {

    /**
     * TextViews that show icon glyphs once inializeFooter gives them the font-awesome typeface.
     */
    TextView mHomeFooterButtonIcon,
            mLogoutFooterButtonIcon,
            mDisclaimerFooterButtonIcon,
            mContactFooterButtonIcon;
    EditText mSubjectEditText, mMessageEditText;
    Button mSendButton;
    Context mContext;
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        mContext = getActivity();
        inializeFooter(v);
        // The stored signed-in user. Its subject field carries the subject from the click handler
        // to AsyncSendMail.
        user = new SplashActivity().getLogedInID(mContext);
        mSubjectEditText = (EditText) v.findViewById(R.id.subject_edittext);
        mMessageEditText = (EditText) v.findViewById(R.id.message_edittext);
        mSendButton = (Button) v.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the message is checked; a blank subject is sent as an empty string.
                if (mMessageEditText.getText().toString().trim().length() > 0) {
                    user.setSubject(mSubjectEditText.getText().toString().trim());
                    // The message goes as the task's argument, while the subject travels on user;
                    // both are trimmed.
                    new AsyncSendMail().execute(mMessageEditText.getText().toString().trim());
                } else {
                    notifyAlert("Enter Data Correctly");
                }
            }
        });
        return v;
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

    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);

        // One typeface, looked up through FontManager, is applied to all four icons.
        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User type 1 goes to MainPatFragment and every other type to MainFragment.
                if (new SplashActivity().getLogedInID(mContext).getUserType() == 1) {
                    MainPatFragment cFragment = new MainPatFragment();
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
                // setLogOut runs before SignInActivity starts. CLEAR_TOP with NEW_TASK, together
                // with finishing this activity, keeps Back from returning to the signed-in
                // screens.
                new SplashActivity().setLogOut(mContext);
                Intent signInIntent = new Intent(mContext, SignInActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
                getActivity().finish();
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerFragment cFragment = new DisclaimerFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ContactFragment replaces the current one, so tapping this icon here
                // empties the form.
                ContactFragment cFragment = new ContactFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

    /**
     * Posts the message (args[0]) with `user`'s name, email and subject to send_mail.php.
     */
    class AsyncSendMail extends AsyncTask<String, Integer, String> {
        /**
         * Set in onPreExecute and cleared by onCancelled; doInBackground posts only while it is
         * true.
         */
        boolean running;
        /**
         * The dialog is created with the task, so the task must be built after onCreateView has
         * set mContext.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);

        @Override
        public void onPreExecute() {
            running = true;
            // The dialog cannot be cancelled by Back or by outside taps, so the form stays blocked
            // until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("Processing");
            dialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            if (running) {
                return SignInActivity.post(User.send_mail, "to", "", "from", user.getUserEmail(), "name", user.getUserName(),
                        "subject", user.getSubject(), "message", args[0]);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // success stays -1 when the answer is not JSON or lacks "success", and that falls
                // through to the generic alert.
                int success = -1;
                try {
                    success = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success == 1) {
                    Toast.makeText(mContext, "Message Sent Successfully", Toast.LENGTH_LONG).show();
                    mSubjectEditText.setText("");
                    mMessageEditText.setText("");
                } else {
                    notifyAlert("Something went wrong. Please try again");
                }
            } else {
                // A null answer from post is reported as a network error.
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
