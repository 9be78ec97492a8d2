/*
 * Shows a remote drug reference page inside a WebView, with a progress layout during loads, a
 * cached fallback when offline, and a footer of icon buttons that move to other screens.
 * onCreateView inflates the layout and wires the footer through inializeFooter. It then sets up
 * caching and JavaScript and installs a WebViewClient that toggles the progress layout and hides
 * parts of each loaded page, and finally loads url. isOnline and inializeFooter both read
 * mContext, so it must be set from getActivity() before either runs.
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
import android.view.Display;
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

public class DrugsFragment extends Fragment {
    /**
     * Start page loaded once setup is done; links tapped afterwards open in the same WebView.
     */
    String url = "https://reference.medscape.com/drugs/cardiovascular";
    public ProgressBar progressBar;
    private ImageView imgRefresh;
    Context mContext;
    WebView webView;
    public LinearLayout layoutProgress;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_textbooks, container, false);
        // Set here because inializeFooter and isOnline both read mContext.
        mContext = getActivity();
        inializeFooter(v);
        imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
        mContext = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        webView = (WebView) v.findViewById(R.id.webView);
        // When offline, the no-internet frame is shown, but loading still goes ahead below so
        // cached content can appear.
        if (!isOnline()) {
            FrameLayout frame_nointernet = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            frame_nointernet.setVisibility(View.VISIBLE);
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes, the cap for the app cache kept under the
        // application's cache directory.
        final int cacheSize = 10 * 1024 * 1024; // 10 MiB

        webView.getSettings().setAppCacheMaxSize(cacheSize);
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_DEFAULT follows normal HTTP cache rules; the offline branch below switches to a
        // cache-first mode before loading.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);


        // Hidden until onPageFinished so that only the progress layout shows while the first page
        // loads.
        webView.setVisibility(View.GONE);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDisplayZoomControls(true);
        //this will keep links in same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Reveals the page and stops the spinner that onPageStarted turned on.
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                // Hides the element with id masthead and the first element with class "gutterless
                // row-fluid". If the masthead is absent, the script throws inside the page, so the
                // second element is not hidden either.
                view.loadUrl("javascript:(function() { document.getElementById('masthead').style.display='none';document.getElementsByClassName('gutterless row-fluid')[0].style.display='none';})()");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every navigation, so the progress layout reappears for each followed
                // link, not just the first load.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }
        });
        if (!isOnline()) {
            // Uses any cached copy even if expired, and goes to the network only when nothing is
            // cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(this.url);
        } else if (isOnline())
            webView.loadUrl(this.url);
        else {
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            frameLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }



    /**
     * True only when an active network exists and reports connected; a null NetworkInfo means no
     * active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    TextView mContactFooterButtonIcon,mHomeFooterButtonIcon,mLogoutFooterButtonIcon,mDisclaimerFooterButtonIcon;
    /**
     * All four icons share one icon font so their text renders as glyphs; each listener swaps the
     * content of content_home_acivity or leaves the session.
     */
    private void inializeFooter(View v) {
        mHomeFooterButtonIcon =(TextView)v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon =(TextView)v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon =(TextView)v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon =(TextView)v.findViewById(R.id.contact_icon_footer_view);

        Typeface typeface = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(typeface);
        mLogoutFooterButtonIcon.setTypeface(typeface);
        mDisclaimerFooterButtonIcon.setTypeface(typeface);
        mContactFooterButtonIcon.setTypeface(typeface);


        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // No addToBackStack call, so Back does not return to this fragment after the swap.
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity splashScreen =new SplashActivity();
                splashScreen.setLogOut(mContext);
                Intent signInIntent = new Intent(mContext,SignInActivity.class);
                // CLEAR_TOP with NEW_TASK brings sign-in forward and drops activities above it if
                // it is already in the task; finish() closes the host activity as well.
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment cFragment = new DisclaimerFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment cFragment = new ContactFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }

}
