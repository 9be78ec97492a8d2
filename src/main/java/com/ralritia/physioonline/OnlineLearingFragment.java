/*
 * Shows an online learning site in a WebView, with the same cache, progress-overlay and offline
 * handling as the journal screen, plus two footer icons. After each page finishes, it runs a
 * script that fills the site's sign-in form with fixed member details and submits it. This happens
 * only on the site's own pages and on Android 4.4 or later, so the user is taken past the login
 * page.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OnlineLearingFragment extends Fragment {
	WebView webView;
	Context mContext;
	String url = "";
	public ProgressBar progressBar;
	TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon;
	public LinearLayout layoutProgress;
	private ImageView imgRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_textbooks, container, false);
		mContext = getActivity();
		 inializeFooter(v);
		// The start address is also used as the base in onPageFinished to tell the site's own
		// pages from others.
		url = "https://pharmevomedweb.com/search.aspx?type=Category&ti=Orthopaedic_Surgery&cookieCheck=true";
		imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
		mContext = getActivity();
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		webView = (WebView) v.findViewById(R.id.webView);
		if (!isOnline()) {
			FrameLayout frame_no_internet = (FrameLayout) v
					.findViewById(R.id.frame_no_internet);
			frame_no_internet.setVisibility(View.VISIBLE);
		}

		// The 10 MB application cache in the app's cache directory serves pages when offline,
		// through LOAD_CACHE_ELSE_NETWORK below.
		webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024); // 10MB
		webView.getSettings().setAppCachePath(
				mContext.getApplicationContext().getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);
		// Hidden until onPageFinished, while the progress layout shows instead.
		webView.setVisibility(View.GONE);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDisplayZoomControls(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every link inside this WebView; returning true marks the load as handled
				// here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				layoutProgress.setVisibility(View.GONE);
				progressBar.setIndeterminate(false);

				// Fill in the login form and submit it
				String js = "javascript:document.getElementsByClassName('gigya-input-text')[0].value='member@mail.example';"
						+ "document.getElementsByClassName('gigya-input-password')[0].value='YOUR_PASSWORD';"
						+ "document.getElementsByClassName('gigya-input-submit')[0].click();";

				// only on the site's own pages, never on a page that a link or redirect leads to
				if (MOMFragment.isHomeSite(url, OnlineLearingFragment.this.url)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// The script's return value is not needed, so the callback does nothing.
					view.evaluateJavascript(js, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
						}
					});
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				layoutProgress.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
				super.onPageStarted(view, url, favicon);
			}
		});

		// Offline, cached copies are used even if stale; online, LOAD_DEFAULT from above stays in
		// place.
		if (!isOnline()) {
			// this will load the url from the cache
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.loadUrl(url);
		} else if (isOnline()) {
			webView.loadUrl(url); // load normally
		} else {
			FrameLayout frame_no_internet = (FrameLayout) v
					.findViewById(R.id.frame_no_internet);
			frame_no_internet.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * True only when an active network exists and is connected; with no network,
	 * getActiveNetworkInfo gives null.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	private void inializeFooter(View v) {
		mHomeFooterButtonIcon = (TextView) v
				.findViewById(R.id.home_icon_footer_view);
		mLogoutFooterButtonIcon = (TextView) v
				.findViewById(R.id.logout_icon_footer_view);
		Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");
		mHomeFooterButtonIcon.setTypeface(iconFont);
		mLogoutFooterButtonIcon.setTypeface(iconFont);
		// Replaces the content without adding to the back stack, so Back does not return to this
		// screen.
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
}
