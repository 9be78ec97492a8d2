/*
 * Shows a paged list of news items fetched from a server and opens a detail screen when one is
 * tapped. onCreateView builds an adapter over mNewsList and registers a paging listener. Each time
 * the PagingListView asks for more, an AsyncGetNews task posts the current offset and limit. Its
 * onPostExecute parses the JSON reply, appends the items, advances offset and clears moreItems
 * once a short page arrives. offset, moreItems and refresh carry this paging state from one
 * request to the next, and every path ends with onFinishLoading so the list leaves its loading
 * state.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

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

public class NewsListFragment extends Fragment {

	Context mContext;
	PagingListView mNewsListView;
	NewsDataAdapter mNewsDataAdapter;
	TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon;
	ArrayList<News> mNewsList;

	/**
	 * Page size sent to the server, and also the test for the last page: a reply with fewer items
	 * than this means there are no more pages.
	 */
	final int limit = 20;
	/**
	 * Cleared once a page shorter than limit arrives; after that onLoadMoreItems ends loading at
	 * once without sending a request.
	 */
	boolean moreItems = true;
	/**
	 * Start position of the next page to request; it grows by limit after each non-empty page,
	 * giving 0, 20, 40 and so on.
	 */
	int offset = 0;
	/**
	 * True until the first non-empty page is applied, so that page clears mNewsList before adding;
	 * later pages append.
	 */
	boolean refresh = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_news_list, container, false);
		mContext = getActivity();
		inializeFooter(v);
		
		mNewsListView = (PagingListView) v
				.findViewById(R.id.listview_news);
		mNewsList = new ArrayList<News>();
		mNewsDataAdapter = new NewsDataAdapter(mContext,
				R.layout.news_list_row, mNewsList);
		mNewsListView.setAdapter(mNewsDataAdapter);
		mNewsListView.setHasMoreItems(true);

		// Reset here because onCreateView runs again whenever the view is rebuilt, for example on
		// returning from the back stack, and the new empty list must start again from the first
		// page.
		offset = 0;
		moreItems = true;
		refresh = true;
		setPagingListner();
	
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item at the tapped position is handed to NewsFragment as a whole
				// under the key News, so News must be Serializable.
				News news = (News) parent.getAdapter().getItem(position);
				
				Fragment cFragment = new NewsFragment();
				Bundle data = new Bundle(); // data being the Bundle
				data.putSerializable("News", news);
				cFragment.setArguments(data);
				// Create new fragment and transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replace whatever is in the fragment_container view with this
				// fragment,
				// and add the transaction to the back stack if needed
				ft.replace(R.id.content_home_acivity, cFragment);
				// Kept on the back stack so Back returns to this list; the footer transactions
				// below are not added, so Back does not undo them.
				ft.addToBackStack("NewsList");
				ft.commit();
			}
		});
		return v;
	}

	/**
	 * Applies the same paging rules as onPostExecute to a bundled asset rather than the network,
	 * but reads the list from items and the title from title.
	 */
	private ArrayList<News> getNews() {
		try {
			JSONObject jsonNews = new JSONObject(readFromAssets(mContext,
					"news.txt"));
			JSONArray jArray = jsonNews.getJSONArray("items");
			
			if (jArray.length() < limit)
				moreItems = false;

			if (refresh)
				mNewsList.clear();
			if (jArray.length() > 0) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					News news = new News();
					news.setNewsId(Integer.toString(json_data.getInt("news_id")));
					news.setNewsTitle(json_data.getString("title"));
					news.setNewsContent(json_data.getString("news_content"));
					news.setNewsPic(json_data.getString("news_pic"));
					news.setNewsDate(json_data.getString("news_date"));
					mNewsList.add(news);
				}
				mNewsDataAdapter.notifyDataSetChanged();
				mNewsListView.onFinishLoading(true, mNewsList);
				refresh = false;
				offset += limit;
			} else {
				mNewsListView.onFinishLoading(false, null);
				Toast.makeText(mContext, "No more record found",
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mNewsList;
	}

	private void inializeFooter(View v) {
		mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
		mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
		Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
		mHomeFooterButtonIcon.setTypeface(iconFont);
		mLogoutFooterButtonIcon.setTypeface(iconFont);
		mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment cFragment = new MainFragment();
				// Create new fragment and transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replace whatever is in the fragment_container view with this
				// fragment,
				ft.replace(R.id.content_home_acivity, cFragment);
				ft.commit();
			}
		});
		
		mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment cFragment = new VideosFragment();
				// Create new fragment and transaction
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replace whatever is in the fragment_container view with this
				// fragment,
				ft.replace(R.id.content_home_acivity, cFragment);
				ft.commit();
			}
		});
	}

	private void setPagingListner() {
		// The PagingListView calls this when it wants the next page.
		mNewsListView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				if (moreItems) {
					// A new task is created each time because an AsyncTask instance can be
					// executed only once.
					new AsyncGetNews().execute();
				} else {
					// Ends the loading state straight away when the last page has already arrived.
					mNewsListView.onFinishLoading(false, null);
				}
			}
		});
	}

	/**
	 * Joins the asset's lines with nothing between them, because readLine drops line breaks: lines
	 * a and b give ab. This does no harm to JSON, which needs no newlines.
	 */
	static public String readFromAssets(Context context, String filename)
			throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(filename)));

		// do reading, usually loop until end of file reading
		StringBuilder sb = new StringBuilder();
		String mLine = reader.readLine();
		while (mLine != null) {
			// process line
			sb.append(mLine);
			mLine = reader.readLine();
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Loads the next page of news from the server.
	 */
	class AsyncGetNews extends AsyncTask<String, Integer, String> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public String doInBackground(String... args) {
			String result = null;
			try {
				String apilink = "http://news.example/physio/get_news_list.php";
				URL url = new URL(apilink);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setConnectTimeout(10000);
				OutputStream outputStream = urlConnection.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(outputStream, "UTF-8"));
				// Form-encoded body, for example offset=40&limit=20 for the third page. offset is
				// read here on the worker thread, but only onPostExecute changes it, so each
				// request carries the offset as it stood before its own reply.
				String data = URLEncoder.encode("offset", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(offset), "UTF-8")
						+ "&" + URLEncoder.encode("limit", "UTF-8") + "="
						+ URLEncoder.encode(Integer.toString(limit), "UTF-8");
				bufferedWriter.write(data);
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
				InputStream inputStream = urlConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "iso_8859_1"));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					this.publishProgress(1);
					stringBuilder.append(line);
				}

				bufferedReader.close();
				inputStream.close();
				urlConnection.disconnect();
				result = stringBuilder.toString().trim();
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
			// Runs on the main thread with the body or null. With limit 20, a reply of 20 items
			// appends them, leaves moreItems true and moves offset from 0 to 20. A following reply
			// of 7 appends them, clears moreItems and moves offset to 40. A reply of 0 items shows
			// the toast, clears moreItems and leaves offset as it was.
			if (result != null) {
				try {
					// convert string to JSON Object
					JSONObject jsonResult = new JSONObject(result);
					// fetch json array from object
					JSONArray jArray = jsonResult.getJSONArray("server_response");

					if (jArray.length() < limit)
						moreItems = false;

					if (refresh)
						mNewsList.clear();
					if (jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							News news = new News();
							news.setNewsId(Integer.toString(json_data.getInt("news_id")));
							news.setNewsTitle(json_data.getString("news_title"));
							news.setNewsContent(json_data.getString("news_content"));
							news.setNewsPic(json_data.getString("news_pic"));
							news.setNewsDate(json_data.getString("news_date"));
							mNewsList.add(news);
						}
						mNewsDataAdapter.notifyDataSetChanged();
						mNewsListView.onFinishLoading(true, mNewsList);
						// Cleared only after a page is actually applied, so if the first reply is
						// empty or fails, the next good page still replaces the list.
						refresh = false;
						offset += limit;
					} else {
						mNewsListView.onFinishLoading(false, null);
						Toast.makeText(mContext, "No more record found",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable JSON or a missing key ends loading and leaves offset unchanged.
					mNewsListView.onFinishLoading(false, null);
				}
			} else {
				Toast.makeText(mContext, "Network Error. Please try again",
						Toast.LENGTH_LONG).show();
				mNewsListView.onFinishLoading(false, null);
			}
		}

		@Override
		public void onCancelled(String result) {
			mNewsListView.onFinishLoading(false, null);
			super.onCancelled();
		}
	}
}
