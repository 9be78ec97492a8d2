/*
 * Shows the signed-in user's own discussion posts in a paging list and lets them open, create or
 * delete posts. onCreateView wires the views and listeners. The PagingListView then asks for pages
 * through setPagingListner, and each request runs an AsyncGetDiscussion, which POSTs the offset,
 * the limit and the user id and appends the parsed Post objects. The paging state (offset,
 * moreItems, refresh) is held in fields shared between the listener and the task. A long click
 * stores the post id in POST_ID and, once confirmed, AsyncDeleteDiscussion sends it and reloads
 * the screen as a fresh instance.
 */
package com.ralritia.physioonline;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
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

public class DiscussionMyListFragment extends Fragment {
	Context mContext;
	PagingListView mDiscussionListView;
	ArrayList<Post> mDiscussionList;
	DiscussionDataAdapter mDiscussionDataAdapter;
	FloatingActionButton mFabButton;
	TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon,mMyDiscussionbutton,
			mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;
	/**
	 * JSON_STRING is reused by both tasks as the line variable of their read loops. POST_ID is
	 * written by the long-click listener and read later by AsyncDeleteDiscussion, so it holds
	 * whichever post was long-clicked last.
	 */
	String JSON_STRING = "",POST_ID ="";
	/**
	 * Page size, used both as the request's limit and as the test for the last page in
	 * onPostExecute.
	 */
	final int limit = 20;
	String mCategory = "all";
	/**
	 * App folder at the root of external storage, created by creatFolder when the storage
	 * permission allows it.
	 */
	File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
			"GynaeApp");
	/**
	 * moreItems turns false once a page comes back short; refresh stays true until the first page
	 * has loaded, so the list is cleared only then; offset is the row index of the next page to
	 * request.
	 */
	boolean moreItems = true;
	String my_id = "";
	int offset = 0;
	boolean refresh = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_discussion_list, container,
				false);
		mContext = getActivity();
		inializeFooter(v);
		creatFolder(mContext);

		mDiscussionListView = (PagingListView) v.findViewById(R.id.listview_discussion);
		mFabButton = (FloatingActionButton) v
				.findViewById(R.id.fab_createDiscussion);
		mMyDiscussionbutton =   (TextView) v.findViewById(R.id.my_discussion_button);

		// The logged-in user's numeric id, sent as the "myid" form field so the server returns
		// only this user's posts.
		my_id =Integer.toString( new SplashActivity().getLogedInID(mContext).getUserId());

		mDiscussionList = new ArrayList<Post>();
		mDiscussionDataAdapter = new DiscussionDataAdapter(mContext,
				R.layout.discusion_list_row, mDiscussionList);
		mDiscussionListView.setAdapter(mDiscussionDataAdapter);
		// Paging state is reset every time the view is built, so a new or restored view always
		// starts loading from row 0 and clears the list on its first page.
		mDiscussionListView.setHasMoreItems(true);
		offset = 0;
		moreItems = true;
		refresh = true;
		setPagingListner();

		mDiscussionListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						Post discObj = (Post) parent.getAdapter().getItem(position);
						// Kept in the field because the delete runs later, from the dialog's Yes
						// button, not inside this callback.
						POST_ID=discObj.getPostId();
						notifyAlertForDelete(
								"Are Your Sure to Delete this Discussion ?",
								mContext);

						// Returning true consumes the long click, so the ordinary item click does
						// not also open the post.
						return true;
					}
				});

		mDiscussionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Post discObj = (Post) parent.getAdapter().getItem(position);
						DiscussionFragment cFragment = new DiscussionFragment();
						Bundle data = new Bundle();
						// The whole Post is passed in the arguments bundle; putSerializable
						// requires Post to be Serializable.
						data.putSerializable("discussion", discObj);
						cFragment.setArguments(data);
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.replace(R.id.content_home_acivity, cFragment);
						// Added to the back stack so Back returns to this list; the footer buttons
						// and the "my discussions" button below replace without it.
						ft.addToBackStack("DiscussionList");
						ft.commit();

					}
				});

		mFabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateDiscussionFragment cFragment = new CreateDiscussionFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.content_home_acivity, cFragment);
				ft.addToBackStack("DiscussionList");
				ft.commit();
			}
		});

		mMyDiscussionbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing the screen with a new instance of this same fragment reloads the list
				// from offset 0.
				DiscussionMyListFragment cFragment = new DiscussionMyListFragment();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.content_home_acivity, cFragment);
				ft.commit();
			}
		});

		return v;

	}

	private void setPagingListner() {
		mDiscussionListView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {

				// Starts one background page request. Once a short page has cleared moreItems,
				// onFinishLoading(false, null) tells the list to stop asking.
				if (moreItems) {
					new AsyncGetDiscussion().execute();

				} else {
					mDiscussionListView.onFinishLoading(false, null);

				}
			}
		});
	}

	private void inializeFooter(View v) {
		mHomeFooterButtonIcon = (TextView) v
				.findViewById(R.id.home_icon_footer_view);
		mLogoutFooterButtonIcon = (TextView) v
				.findViewById(R.id.logout_icon_footer_view);
		mDisclaimerFooterButtonIcon = (TextView) v
				.findViewById(R.id.disclaimer_icon_footer_view);
		mContactFooterButtonIcon = (TextView) v
				.findViewById(R.id.contact_icon_footer_view);

		// Applies an icon font to the footer TextViews so their text renders as icon glyphs.
		Typeface iconFont = FontManager.getTypeface(
				mContext.getApplicationContext(),
				"fontawesome-webfont.ttf");
		mHomeFooterButtonIcon.setTypeface(iconFont);
		mLogoutFooterButtonIcon.setTypeface(iconFont);
		mDisclaimerFooterButtonIcon.setTypeface(iconFont);
		mContactFooterButtonIcon.setTypeface(iconFont);

		mHomeFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainFragment cFragment = new MainFragment();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.replace(R.id.content_home_acivity, cFragment);
						ft.commit();
					}
				});

		mLogoutFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

		mDisclaimerFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Despite its name, this button opens a share chooser with a plain-text
						// download message and the app name as the subject.
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						share.putExtra(Intent.EXTRA_SUBJECT,
								mContext.getString(R.string.app_name));
						share.putExtra(
								Intent.EXTRA_TEXT,
								"Download this app: \nhttps://play.google.com/store/apps/details?id=com.app.practice360");
						startActivity(Intent.createChooser(share, "Share using"));
					}
				});

		mContactFooterButtonIcon
				.setOnClickListener(new View.OnClickListener() {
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

	public void notifyAlert(String message, Context context) {
		AlertDialog.Builder notifyAlert = new AlertDialog.Builder(context);
		notifyAlert.setMessage(message);
		notifyAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		notifyAlert.show();
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Matches request code 100 used in creatFolder; it retries the folder creation only
			// when the first result is a grant.
			case 100: {
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// creating App Storage Folder
					creatFolder(mContext);

				} else {
					// permission denied,
					Log.e("Value",
							"Permission Denied, You cannot use local drive .");
				}
				return;
			}
		}
	}

	public void notifyAlertForDelete(String message, Context context) {
		AlertDialog.Builder notifyAlert = new AlertDialog.Builder(context);
		notifyAlert.setMessage(message);
		notifyAlert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						new AsyncDeleteDiscussion().execute();
					}
				});
		notifyAlert.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		notifyAlert.show();
	};

	/**
	 * Creates mediaStorageDir when WRITE_EXTERNAL_STORAGE is granted. When it is not granted and
	 * no rationale is due, it requests the permission with code 100 instead. When a rationale is
	 * due, it tries the folder directly. A failed mkdirs only shows a toast.
	 */
	private void creatFolder(Context context) {
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(getActivity(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// creating App Folder
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						Toast.makeText(context, "Not Created", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				ActivityCompat
						.requestPermissions(
								getActivity(),
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								100);
			}
		} else {
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Toast.makeText(context, "Not Created", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Fetches one page of the user's posts. doInBackground returns the raw response text, or null
	 * on any I/O failure, and onPostExecute parses it on the UI thread and updates the paging
	 * state.
	 */
	class AsyncGetDiscussion extends AsyncTask<String, Integer, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(String... args) {
			String result = null;

			try {
				URL url = new URL(
						"http://physio-api.example/physio/get_my_discussion_list.php");
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(10000);
				OutputStream outputStream = httpURLConnection
						.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));

				// Form-encoded body; for the second page of user 42 it is
				// offset=20&limit=20&myid=42.
				String data = URLEncoder.encode("offset", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(offset), "UTF-8");
				data += "&" + URLEncoder.encode("limit", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(limit), "UTF-8");
				data += "&" + URLEncoder.encode("myid", "UTF-8") + "="
						+ URLEncoder.encode(my_id, "UTF-8");

				bufferedWriter.write(data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "iso_8859_1"));
				StringBuilder stringBuilder = new StringBuilder();

				while ((JSON_STRING = bufferedReader.readLine()) != null) {
					publishProgress(1);
					stringBuilder.append(JSON_STRING + "\n");
				}
				bufferedReader.close();
				inputStream.close();
				httpURLConnection.disconnect();
				// Trimmed so the trailing newline added by the loop is removed before JSON
				// parsing; the catch paths fall through to return null.
				return stringBuilder.toString().trim();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPostExecute(String result) {

			if (result != null) {
				try {

					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject.getJSONArray("server_response");

					// For example, 13 rows against a limit of 20 mark this as the last page, so
					// the next onLoadMoreItems stops loading.
					if (jArray.length() < limit) {
						moreItems = false;
					}

					// Clearing only on the first page keeps stale rows from an earlier load out of
					// the list, while later pages append.
					if (refresh) {
						mDiscussionList.clear();
					}

					if (jArray.length() > 0) {
						ArrayList<String> productList = new ArrayList<String>();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							Post post = new Post();
							// Every key is read with getInt or getString, so a missing or mistyped
							// field throws JSONException, which the catch below handles by ending
							// the load.
							post.setPostId(Integer.toString(json_data
									.getInt("post_id")));
							post.setPost_category(json_data
									.getString("post_category"));
							post.setPostTitle(json_data.getString("post_title"));
							post.setPostContent(json_data
									.getString("post_content"));
							post.setPostPicA(json_data
									.getString("post_pic_a"));
							post.setPostPicB(json_data
									.getString("post_pic_b"));
							post.setPostPicC(json_data
									.getString("post_pic_c"));
							post.setPostPicD(json_data
									.getString("post_pic_d"));
							post.setPostByName(json_data
									.getString("post_by_name"));
							post.setPostByPic(json_data
									.getString("post_by_pic"));
							post.setPostDate(json_data.getString("post_date"));
							post.setPostById(json_data.getInt("post_by_id"));
							post.setPostBySpeciality(json_data
									.getString("post_by_specialty"));
							post.setPostCommentCount(Integer
									.toString(json_data.getInt("count_comment")));
							mDiscussionList.add(post);
						}

						mDiscussionDataAdapter.notifyDataSetChanged();
						mDiscussionListView.onFinishLoading(true,
								mDiscussionList);
						// After a full page the offset advances by the limit, 0 to 20 to 40, and
						// refresh is cleared so later pages append.
						refresh = false;
						offset = offset + limit;

					} else {
						// An empty page ends loading and shows a toast; offset and refresh are
						// left unchanged.
						mDiscussionListView.onFinishLoading(false, null);

						Toast.makeText(mContext, "No more record found",
								Toast.LENGTH_LONG).show();

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					mDiscussionListView.onFinishLoading(false, null);
				}

			} else {
				// A null result means the request failed in doInBackground.
				Toast.makeText(mContext,
						"Network Error. Please try again",
						Toast.LENGTH_LONG).show();
				mDiscussionListView.onFinishLoading(false, null);

			}
		}

		@Override
		public void onCancelled(String result) {
			mDiscussionListView.onFinishLoading(false, null);
			super.onCancelled();
		}
	}

	/**
	 * Sends POST_ID to the server and reports the outcome in an alert. The progress dialog is
	 * built when the task is constructed, so mContext must already be set.
	 */
	class AsyncDeleteDiscussion extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog = new ProgressDialog(mContext);

		@Override
		public void onPreExecute() {
			progressDialog.setMessage("Deleting Discussion ..");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		public String doInBackground(String... args) {
			String result = null;

			try {
				URL url = new URL(
						"http://physio-api.example/physio/delete_discussion_byid.php");
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				// Timeout in milliseconds, 100 seconds, ten times the list request's value.
				httpURLConnection.setConnectTimeout(100000);
				OutputStream outputStream = httpURLConnection
						.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));

				// Single form field, e.g. id=57 for the post whose id was stored by the long
				// click.
				String post_data = URLEncoder.encode("id", "UTF-8") + "="
						+ URLEncoder.encode(POST_ID, "UTF-8");

				bufferedWriter.write(post_data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				InputStream inputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "iso_8859_1"));
				StringBuilder stringBuilder = new StringBuilder();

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

			return result;
		}

		@Override
		public void onProgressUpdate(Integer... values) {
		}

		@Override
		public void onPostExecute(String result) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result != null) {
				// Starts at -1 so a response that fails to parse, or lacks "success", is treated
				// as a failed delete.
				int success = -1;
				try {
					JSONObject jsonObject = new JSONObject(result);
					success = jsonObject.getInt("success");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if(success==1) {

					notifyAlert("Discussion Deleted Successfully",mContext);
					// On success the screen is replaced by a fresh instance, which reloads the
					// user's list from offset 0 without the deleted post.
					DiscussionMyListFragment cFragment = new DiscussionMyListFragment();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.content_home_acivity, cFragment);
					ft.commit();

				}else{
					notifyAlert("Delete Failed. Please try again",mContext);

				}

			} else {
				notifyAlert("Network Error. Please try again",mContext);

			}
		}

		/**
		 * Ends the paging list's loading state if the task is cancelled.
		 */
		@Override
		public void onCancelled(String result) {
			mDiscussionListView.onFinishLoading(false, null);
			super.onCancelled();
		}
	}
}
