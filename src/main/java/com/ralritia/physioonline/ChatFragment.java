/*
 * Chat screen between the signed-in user and one other member. onCreateView fills recipent from
 * the arguments or through a profile request, then sets up an adapter over mChatList and a Handler
 * runnable. onResume starts the runnable, which runs AsyncGetChat at once and then every five
 * seconds until onPause removes it. Sending a text or a picked file goes through AsyncSendMessage,
 * which reads message_type and the other shared fields and triggers an immediate reload on
 * success. AsyncGetChat rebuilds mChatList only when the server returns more rows than are shown.
 */
package com.ralritia.physioonline;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation between the signed-in user and one member: "recipent" (a User, from the member lists) or
 * "notify_id" (the member's id, from a chat notification). Reloaded every few seconds while the screen is resumed.
 */
public class ChatFragment extends Fragment {

    Context mContext;
    /**
     * user is the stored signed-in member. recipent is the other side of the chat, either passed
     * in whole or filled in by AsyncGetRecipent.
     */
    User user, recipent;

    TextView mRecipentNameTextView;
    ImageView mRecipentImageView;
    ListView mChatListView;
    EditText mMessageEditText;
    ImageButton mSendMessageButton;
    ImageView mAttachFileImageView;

    /**
     * Backing list of mChatDataAdapter. AsyncGetChat and AsyncGetRecipent change it on the UI
     * thread, and the adapter must then be notified.
     */
    ArrayList<Comment> mChatList;
    ChatDataAdapter mChatDataAdapter;

    Handler mHandler;
    Runnable mChatPoll;

    SimpleDateFormat simpleDateFormat;
    /**
     * Shared between the click handlers and AsyncSendMessage. message_type is "0" for text and "1"
     * for the file held in selectedFilePath under the name file_name.
     */
    String mMessageString = "", message_type = "0", selectedFilePath = "", file_name = "";

    private static int PICK_FILE_REQUEST = 2;

    public ChatFragment() {
        // Pattern of the send time posted with each new message, using a 24-hour clock.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);

        mContext = getActivity();

        mRecipentNameTextView = (TextView) v.findViewById(R.id.recipent_name_tv);
        mRecipentImageView = (ImageView) v.findViewById(R.id.recipent_image_view);
        mChatListView = (ListView) v.findViewById(R.id.listview_chat);
        mMessageEditText = (EditText) v.findViewById(R.id.write_message_edittext);
        mSendMessageButton = (ImageButton) v.findViewById(R.id.send_message_btn);
        mAttachFileImageView = (ImageView) v.findViewById(R.id.attach_file_imageView);

        user = new SplashActivity().getLogedInID(mContext);

        // getArguments() must have been set by the caller. A non-numeric notify_id makes parseInt
        // throw NumberFormatException.
        if (getArguments().getString("notify_id") != null) {
            // from a notification: only the member's id is known, the rest comes from the profile
            recipent = new User();
            recipent.setUserId(Integer.parseInt(getArguments().getString("notify_id")));
            new AsyncGetRecipent().execute();
        } else {
            recipent = (User) getArguments().getSerializable("recipent");
            showRecipent();
        }

        // The adapter keeps this list, so later clear and add calls show up after
        // notifyDataSetChanged.
        mChatList = new ArrayList<>();
        mChatDataAdapter = new ChatDataAdapter(mContext, R.layout.chat_list_row, mChatList);
        mChatListView.setAdapter(mChatDataAdapter);

        mHandler = new Handler();
        // The runnable reposts itself right after starting a fetch, so fetches start every 5000 ms
        // however long each one takes. On a slow network two fetches can overlap.
        mChatPoll = new Runnable() {
            @Override
            public void run() {
                new AsyncGetChat().execute();
                mHandler.postDelayed(this, 5000);
            }
        };

        mSendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored, and the trimmed text is what gets sent.
                if (mMessageEditText.getText().toString().trim().length() > 0) {
                    mMessageString = mMessageEditText.getText().toString().trim();
                    // message_type is set before the task is created because AsyncSendMessage
                    // copies it into its own field at construction.
                    message_type = "0";
                    new AsyncSendMessage().execute();
                }
            }
        });

        mAttachFileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        return v;
    }

    private void showRecipent() {
        mRecipentNameTextView.setText(recipent.getUserName());
        // profile_default is the placeholder for the member's picture.
        UrlImageViewHelper.setUrlDrawable(mRecipentImageView, recipent.getPic(), R.drawable.profile_default);
    }

    @Override
    public void onResume() {
        super.onResume();
        // post rather than postDelayed gives an immediate fetch on every resume.
        mHandler.post(mChatPoll);
    }

    @Override
    public void onPause() {
        // This stops future rounds only; a fetch already started still delivers its result.
        mHandler.removeCallbacks(mChatPoll);
        super.onPause();
    }

    public void showFileChooser() {
        Intent intent = new Intent();
        // Any MIME type may be picked.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_FILE_REQUEST) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // The picked content is read through DiscussionFragment.getStringFile into the
                    // string later posted as "file". A failure to open the stream lands in the
                    // catch below and shows as a toast.
                    selectedFilePath = new DiscussionFragment().getStringFile(mContext.getContentResolver().openInputStream(uri));
                    // The name posted with the file is the URI's last path segment.
                    file_name = uri.getLastPathSegment();
                    notifyPermissionAlert("Upload File ?");
                } else
                    Toast.makeText(mContext, "You haven't picked any file", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, e.toString() + " :Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    private void notifyPermissionAlert(String message) {
        AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
        notifyAlert.setMessage(message);
        notifyAlert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Yes sends the file that was already read. No leaves selectedFilePath and
                        // file_name as they are, and the next pick overwrites them.
                        message_type = "1";
                        new AsyncSendMessage().execute();
                    }
                });

        notifyAlert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        notifyAlert.show();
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

    class AsyncGetChat extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... args) {
            // Asks for the messages between my_id, the signed-in user, and user_id, the other
            // member.
            return SignInActivity.post(User.get_chat_url,
                    "my_id", Integer.toString(user.getUserId()), "user_id", Integer.toString(recipent.getUserId()));
        }

        @Override
        public void onPostExecute(String result) {
            // A null answer means the request failed; it is dropped and the next poll tries again.
            if (result != null) {
                try {
                    JSONArray jArray = new JSONObject(result).getJSONArray("server_response");
                    // only a longer conversation replaces the one shown
                    if (jArray.length() > mChatList.size()) {
                        // The list is rebuilt from scratch. With 3 rows shown, an answer of 5
                        // replaces them with all 5, while an answer of 3 leaves the list alone.
                        mChatList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            Comment message = new Comment();
                            message.setCommentId(Integer.toString(json_data.getInt("message_id")));
                            message.setCommentContent(json_data.getString("message"));
                            message.setCommentType(json_data.getInt("type"));
                            message.setCommentByID(json_data.getInt("from_id"));
                            message.setCommentDate(json_data.getString("date"));
                            // Only two people are in this chat, so any sender id other than the
                            // signed-in user's gets the recipent's name.
                            message.setCommentByName(message.getCommentByID() == user.getUserId() ? user.getUserName() : recipent.getUserName());
                            mChatList.add(message);
                        }
                        mChatDataAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class AsyncSendMessage extends AsyncTask<String, Integer, String> {

        /**
         * Field initializers run when the task is constructed on the UI thread. That fixes the
         * dialog, the message type and the send time before any later tap can change the shared
         * fields.
         */
        private ProgressDialog dialog = new ProgressDialog(mContext);
        String type = message_type;
        String currentTime = simpleDateFormat.format(new Date());

        @Override
        public void onPreExecute() {
            // Only file uploads block the screen with a progress dialog; text sends just hide the
            // send button.
            if (type.equals("1")) {
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage("Uploading File");
                dialog.show();
            }
            // Hiding the button keeps another send from starting until onPostExecute shows it
            // again.
            mSendMessageButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public String doInBackground(String... args) {
            String from = Integer.toString(user.getUserId()), to = Integer.toString(recipent.getUserId());
            if (type.equals("1")) {
                // The file string and its name go to send_file_message_url; plain text goes to
                // send_message_url below.
                return SignInActivity.post(User.send_file_message_url, "from_id", from, "to_id", to, "date", currentTime,
                        "file", selectedFilePath, "file_name", file_name);
            }
            return SignInActivity.post(User.send_message_url, "from_id", from, "to_id", to, "date", currentTime,
                    "message", mMessageString);
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            mSendMessageButton.setVisibility(View.VISIBLE);

            // status stays -1 for a null, non-JSON or success-less answer, and all of these are
            // reported as a connection failure.
            int status = -1;
            if (result != null) {
                try {
                    status = new JSONObject(result).getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (status == 1) {
                // Only a text send clears the box, since a file send never took its content from
                // it.
                if (type.equals("0"))
                    mMessageEditText.setText("");
                // Reloads right away instead of waiting up to five seconds for the next poll.
                new AsyncGetChat().execute();
            } else {
                Toast.makeText(mContext, "Connection Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    class AsyncGetRecipent extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... args) {
            // Looks the member up by the id taken from the notification.
            return SignInActivity.post(User.profile_by_id_url, "id", Integer.toString(recipent.getUserId()));
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONArray jArray = new JSONObject(result).getJSONArray("server_response");
                    // Any row count other than one leaves the header empty and the list unchanged,
                    // with no alert.
                    if (jArray.length() == 1) {
                        JSONObject json_data = jArray.getJSONObject(0);
                        recipent.setUserName(json_data.getString("name"));
                        recipent.setUserEmail(json_data.getString("email"));
                        recipent.setSpeciality(json_data.getString("specialty"));
                        recipent.setPic(json_data.getString("pic"));
                        showRecipent();
                        // the rows read so far lack the member's name
                        mChatList.clear();
                        new AsyncGetChat().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Only a failed request, which returns null, shows an alert; a malformed answer is
                // just logged.
                notifyAlert("Something went wrong. Please try again");
            }
        }
    }
}
