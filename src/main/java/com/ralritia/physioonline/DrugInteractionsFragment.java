/*
 * Shows a fixed external web page in a WebView, with the same footer navigation as other
 * fragments. onCreateView sets up caching and JavaScript and hides the WebView behind a progress
 * layout until a page finishes. It picks the cache mode from isOnline: when offline, it shows the
 * no-internet frame and loads from the cache before trying the network. The WebViewClient keeps
 * links inside the view, and after each load it runs a script that hides two header elements of
 * the page.
 */
package com.ralritia.physioonline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DrugInteractionsFragment extends Fragment {
	private ImageView imgRefresh;
	public ProgressBar progressBar;
	public LinearLayout layoutProgress;
	WebView webView;
	/**
	 * Loaded once from onCreateView. Inside the WebViewClient callbacks, the url parameter shadows
	 * this field.
	 */
	String url = "https://reference.medscape.com/drug-interactionchecker";

	TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon,
			mDisclaimerFooterButtonIcon, mContactFooterButtonIcon;

	Context mContext;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the fragment_textbooks layout. It must contain img_refresh, webView, progressBar,
		// layoutProgress, frame_no_internet and the four footer views, or the casts below get
		// null.
		View v = inflater.inflate(R.layout.fragment_textbooks, container, false);
		mContext = getActivity();

		inializeFooter(v);
		imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
		mContext = getActivity();

		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		webView = (WebView) v.findViewById(R.id.webView);

		// The no-internet frame is shown in addition to the cached load attempted further down.
		if (!isOnline()) {
			FrameLayout frame_no_internet = (FrameLayout) v
					.findViewById(R.id.frame_no_internet);
			frame_no_internet.setVisibility(View.VISIBLE);
		}

		// Allows 10 * 1024 * 1024 = 10,485,760 bytes of app cache, stored under the application's
		// cache directory.
		webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
		webView.getSettings().setAppCachePath(
				mContext.getApplicationContext().getCacheDir()
						.getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);
		// Hidden until onPageFinished, so a half-loaded page is never shown; the progress layout
		// covers the wait.
		webView.setVisibility(View.GONE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDisplayZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Reveals the page and stops the spinner, then injects the script that hides the
				// page header. This runs after every finished load, including followed links.
				webView.setVisibility(View.VISIBLE);
				layoutProgress.setVisibility(View.GONE);
				progressBar.setIndeterminate(false);
				// hide the page header elements
				view.loadUrl("javascript:(function() { "
						+ "document.getElementById('masthead').style.display='none';"
						+ "document.getElementsByClassName('gutterless row-fluid')[0].style.display='none';"
						+ "})()");

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown again at the start of every page load, including links followed inside the
				// view.
				layoutProgress.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(true);
				super.onPageStarted(view, url, favicon);
			}
		});

		// Offline, the cache is read before the network so a page stored earlier can still show;
		// online, LOAD_DEFAULT set above is kept.
		if (!isOnline()) {
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.loadUrl(url);
		} else if (isOnline()) {
			webView.loadUrl(url);
		} else {
			FrameLayout frame_no_internet = (FrameLayout) v
					.findViewById(R.id.frame_no_internet);
			frame_no_internet.setVisibility(View.VISIBLE);
		}

		return v;
	}

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then gives null,
	 * or when the active network is not connected.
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

	/**
	 * Same footer wiring as DoctorsDirectoryFragment: three icons replace the fragment in
	 * content_home_acivity, and logout returns to sign-in.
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

}
