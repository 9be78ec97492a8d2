/*
 * Shows a searchable list of members fetched from a server and opens a selected member's full
 * profile. onCreateView binds the views and starts AsyncSearchMembers with an empty search string.
 * The search icon reruns it with the trimmed text, and the online members button reruns it with an
 * empty string. Both AsyncTask classes post form data to a fixed URL on a background thread, then
 * parse a JSON object whose server_response array drives the UI back on the main thread. The
 * fields mSearchString and MEMBER_ID carry the input into each task, so they are set before
 * execute is called.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsDirectoryFragment extends Fragment {
	TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon,
			mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
	ImageView mSearchImageView;
	EditText mSearchMembersEditText;
	/**
	 * JSON_STRING is reused as the line buffer by AsyncSearchMembers. MEMBER_ID holds the tapped
	 * member's id as a decimal string and is read by AsyncGetProfile.
	 */
	String JSON_STRING = "", MEMBER_ID = "";
	User mUser;
	/**
	 * AsyncSearchMembers clears and refills this list in place and then notifies the adapter that
	 * was built with it, so the field should not be reassigned.
	 */
	ArrayList<User> mOnlineMembersList;
	OnlineMemberDataAdapter mOnlineMemberDataAdapter;
	ListView mOnlineMemberListView;
	RelativeLayout mProgressLayout;
	TextView mOnlineMembersButton;
	/**
	 * Posted as the name parameter. The initial load and the online members button send an empty
	 * string.
	 */
	String mSearchString = "";

	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_doctors_directory,
				container, false);
		// Initialize the Objects
		mContext = getActivity();

		// Initialize the footer
		inializeFooter(v);
		// Initialize the Objects
		mOnlineMemberListView = (ListView) v
				.findViewById(R.id.listview_online_members);
		mSearchMembersEditText = (EditText) v
				.findViewById(R.id.search_members_edittext);
		mProgressLayout = (RelativeLayout) v.findViewById(R.id.progress_layout);

		mOnlineMembersButton = (TextView) v
				.findViewById(R.id.online_members_button);
		mSearchImageView = (ImageView) v.findViewById(R.id.search_online_btn);
		mOnlineMembersList = new ArrayList<User>();

		// Stays hidden until a task's onPreExecute shows it; each onPostExecute hides it again.
		mProgressLayout.setVisibility(View.INVISIBLE);
		// Search results whose id equals this user's id are left out of the list, so mUser must be
		// non-null before the first result is parsed.
		mUser = new SplashActivity().getLogedInID(mContext);

		mOnlineMemberDataAdapter = new OnlineMemberDataAdapter(mContext,
				R.layout.online_members_list_row, mOnlineMembersList);
		mOnlineMemberListView.setAdapter(mOnlineMemberDataAdapter);
		mSearchString = "";
		// The first load runs as soon as the view is built, with mSearchString set to empty just
		// above.
		new AsyncSearchMembers().execute();
		mOnlineMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// this will return the User that was selected
				User user = (User) parent.getAdapter().getItem(position);
				// AsyncGetProfile reads this field, not its execute arguments, so the id is stored
				// before the task starts.
				MEMBER_ID = Integer.toString(user.getUserId());
				new AsyncGetProfile().execute();
			}
		});

		mOnlineMembersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchString = "";
				new AsyncSearchMembers().execute();
			}
		});

		mSearchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// search only if the edit text is not empty
				if (mSearchMembersEditText.getText().toString().trim().length() >= 1) {
					mSearchString = mSearchMembersEditText.getText().toString()
							.trim();

					new AsyncSearchMembers().execute();
				}
			}
		});
		return v;
	}

	/**
	 * The four footer icons use the icon font. Home, disclaimer and contact replace the fragment
	 * in content_home_acivity, and logout signs out.
	 */
	private void inializeFooter(View v) {
		// initialize objects
		mHomeFooterButtonIcon = (TextView) v
				.findViewById(R.id.home_icon_footer_view);
		mLogoutFooterButtonIcon = (TextView) v
				.findViewById(R.id.logout_icon_footer_view);
		mDisclaimerFooterButtonIcon = (TextView) v
				.findViewById(R.id.disclaimer_icon_footer_view);
		mContactFooterButtonIcon = (TextView) v
				.findViewById(R.id.contact_icon_footer_view);

		Typeface iconFont = FontManager.getTypeface(mContext
				.getApplicationContext(), "fontawesome-webfont.ttf");
		mHomeFooterButtonIcon.setTypeface(iconFont);
		mLogoutFooterButtonIcon.setTypeface(iconFont);
		mDisclaimerFooterButtonIcon.setTypeface(iconFont);
		mContactFooterButtonIcon.setTypeface(iconFont);

		// Set the click listeners
		mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainFragment cFragment = new MainFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				ft.replace(R.id.content_home_acivity, cFragment);

				ft.commit();

			}
		});

		mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the login through setLogOut, starts sign-in with CLEAR_TOP and NEW_TASK,
				// then finishes the host activity so it leaves the back stack.
				new SplashActivity().setLogOut(mContext);
				Intent signInIntent = new Intent(mContext, SignInActivity.class);
				signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(signInIntent);
				getActivity().finish();

			}
		});

		mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DisclaimerFragment cFragment = new DisclaimerFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				ft.replace(R.id.content_home_acivity, cFragment);

				ft.commit();

			}
		});

		mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactFragment cFragment = new ContactFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				ft.replace(R.id.content_home_acivity, cFragment);

				ft.commit();

			}
		});

	}

	/**
	 * Runs on the main thread from each onPostExecute. The OK listener is empty, so the click only
	 * dismisses the dialog.
	 */
	public void notifyAlert(String message) {
		// method to notify using alerts
		AlertDialog.Builder notifyAlert = new AlertDialog.Builder(mContext);
		notifyAlert.setMessage(message);

		notifyAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		notifyAlert.show();

	}

	/**
	 * Posts mSearchString and replaces mOnlineMembersList with the returned members. It returns
	 * null when a network error occurs, and that null leads to an alert.
	 */
	class AsyncSearchMembers extends AsyncTask<String, Integer, String> {
		/**
		 * Set true in onPreExecute and false in onCancelled; doInBackground sends no request while
		 * it is false.
		 */
		boolean running;

		public void onPreExecute() {
			running = true;
			mProgressLayout.setVisibility(View.VISIBLE);
		}

		public String doInBackground(String... args) {
			if (running) {
				try {

					URL url = new URL("http://physio-server.example/physio/search_members.php");
					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setDoInput(true);
					OutputStream outputStream = httpURLConnection
							.getOutputStream();
					BufferedWriter bufferedWriter = new BufferedWriter(
							new OutputStreamWriter(outputStream, "UTF-8"));
					// Form encoding of the search text. For example, "a b" becomes name=a+b, and
					// an empty search becomes name=.
					String data = URLEncoder.encode("name", "UTF-8") + "="
							+ URLEncoder.encode(mSearchString, "UTF-8");

					bufferedWriter.write(data);
					bufferedWriter.flush();
					bufferedWriter.close();
					outputStream.close();
					InputStream inputStream = httpURLConnection
							.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream, "iso_8859_1"));
					StringBuilder stringBuilder = new StringBuilder();

					// Loops on the fragment field, which is null when the loop ends. Each line
					// triggers publishProgress, but onProgressUpdate does nothing.
					while ((JSON_STRING = bufferedReader.readLine()) != null) {

						publishProgress(1);
						stringBuilder.append(JSON_STRING + "\n");
					}
					bufferedReader.close();
					inputStream.close();
					httpURLConnection.disconnect();
					// trim drops the trailing newline added by the loop. Either caught exception
					// falls through to return null.
					return stringBuilder.toString().trim();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void onProgressUpdate(Integer... values) {

		}

		/**
		 * Expects an object shaped like {"server_response":[{id,name,email,specialty,pic},...]}. A
		 * JSONException or a null result shows the same alert.
		 */
		public void onPostExecute(String result) {

			mProgressLayout.setVisibility(View.INVISIBLE);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject
							.getJSONArray("server_response");
					// Runs only after server_response is found, so a response without that key
					// leaves the old list on screen.
					mOnlineMembersList.clear();
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject json_data = jArray.getJSONObject(i);
							User user = new User();
							user.setUserId(json_data.getInt("id"));
							user.setUserName(json_data.getString("name"));
							user.setUserEmail(json_data.getString("email"));
							user.setSpeciality(json_data.getString("specialty"));
							user.setPic(json_data.getString("pic"));

							// Leaves the current user out. For example, with mUser id 7 and
							// returned ids 3, 7 and 9, the list gets 3 and 9.
							if (user.getUserId() != mUser.getUserId()) {
								mOnlineMembersList.add(user);

							}
						}
					}
					// Runs even when the array is empty, so the list view shows the cleared list.
					mOnlineMemberDataAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					notifyAlert("Something went wrong. please try agian");
				}
			} else {
				notifyAlert("Something went wrong. please try agian");

			}
		}

		/**
		 * This overload receives the result of a cancelled task. It clears running so a later
		 * doInBackground skips the request.
		 */
		public void onCancelled(String result) {
			running = false;
			super.onCancelled();
		}
	}

	/**
	 * Fetches one member's profile by MEMBER_ID and opens it in EditProfileActivity.
	 */
	class AsyncGetProfile extends AsyncTask<String, Integer, String> {
		boolean running;

		public void onPreExecute() {
			running = true;
			mProgressLayout.setVisibility(View.VISIBLE);
		}

		public String doInBackground(String... args) {
			if (running) {
				try {

					URL url = new URL("http://physio-server.example/physio/profile_by_id.php");
					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setDoInput(true);
					OutputStream outputStream = httpURLConnection
							.getOutputStream();
					BufferedWriter bufferedWriter = new BufferedWriter(
							new OutputStreamWriter(outputStream, "UTF-8"));
					// For example, a tapped user id of 42 is sent as id=42.
					String data = URLEncoder.encode("id", "UTF-8") + "="
							+ URLEncoder.encode(MEMBER_ID, "UTF-8");

					bufferedWriter.write(data);
					bufferedWriter.flush();
					bufferedWriter.close();
					outputStream.close();
					InputStream inputStream = httpURLConnection
							.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream, "iso_8859_1"));
					StringBuilder stringBuilder = new StringBuilder();

					// The local variable shadows the fragment field, so this task leaves
					// JSON_STRING untouched.
					String JSON_STRING;
					while ((JSON_STRING = bufferedReader.readLine()) != null) {

						publishProgress(1);
						stringBuilder.append(JSON_STRING + "\n");
					}
					bufferedReader.close();
					inputStream.close();
					httpURLConnection.disconnect();
					return stringBuilder.toString().trim();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public void onProgressUpdate(Integer... values) {

		}

		public void onPostExecute(String result) {

			mProgressLayout.setVisibility(View.INVISIBLE);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject
							.getJSONArray("server_response");
					// Exactly one record is required; an empty array or several records show the
					// alert instead.
					if (jArray.length() == 1) {

						JSONObject json_data = jArray.getJSONObject(0);
						User user = new User();
						user.setUserId(json_data.getInt("id"));
						user.setUserName(json_data.getString("name"));
						user.setUserEmail(json_data.getString("email"));
						user.setIntro(json_data.getString("designation"));
						user.setSpeciality(json_data.getString("specialty"));
						user.setAddress(json_data.getString("city"));
						user.setPic(json_data.getString("pic"));
						user.setPmdc(json_data.getString("pmdc"));
						user.setCnin(json_data.getString("cnic"));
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
						// The rating is read as an int and stored as text, so 4 becomes "4".
						user.setRating(Integer.toString(json_data
								.getInt("rating")));
						user.setActive(json_data.getInt("active"));

						// The User goes in as extra "object" along with hidden=1, and the new
						// activity is started from this fragment.
						Intent intent = new Intent(mContext,
								EditProfileActivity.class);
						intent.putExtra("object", user);
						intent.putExtra("hidden", 1);
						startActivity(intent);
					} else {
						notifyAlert("Something went wrong. Please try again");

					}

				} catch (JSONException e) {
					// A parse failure here is only printed. The progress layout is already hidden
					// and no alert is shown.
					e.printStackTrace();
				}
			} else {
				notifyAlert("Something went wrong. Please try again");

			}
		}

		public void onCancelled(String result) {
			running = false;
			super.onCancelled();
		}
	}

}
