/*
 * Shows a web-based live viewer inside a WebView, with a four-button footer for home, logout,
 * disclaimer and contact. onCreateView inflates the layout, wires the footer, configures the
 * WebView and loads viewerUrl. The WebView stays hidden behind a progress layout until a page
 * finishes loading. Then a JavaScript function on that page named loadVideoSource is called with a
 * second address. With no network, a no-internet frame is shown and the page is requested from
 * cache first.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * This fragment shows the live webinar viewer in a WebView
 */

public class LiveLearningFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView before inializeFooter and the network checks, which
     * both read it.
     */
    Context mContext;
    public ProgressBar progressBar;

    TextView mHomeFooterButtonIcon,mLogoutFooterButtonIcon,mDisclaimerFooterButtonIcon,mContactFooterButtonIcon;
    private ImageView imgRefresh;
    WebView webView;
    public LinearLayout layoutProgress;

    /**
     * Address of the viewer page loaded into the WebView. The stream address is passed separately
     * in onPageFinished.
     */
    String viewerUrl = "https://webinar-viewer.example/viewer";
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {



        View rootView = inflater.inflate(R.layout.fragment_textbooks, container, false);
        mContext =getActivity();
        inializeFooter(rootView);

        imgRefresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        mContext =getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Offline, the no-internet frame is made visible, but loading still goes ahead below and
        // is served from cache where possible.
        if(!isOnline()){
            FrameLayout frame_no_internet=(FrameLayout) rootView.findViewById(R.id.frame_no_internet);
            frame_no_internet.setVisibility(View.VISIBLE);
        }
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        layoutProgress  = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
        // Hidden until onPageFinished, so the user sees the progress layout instead of a
        // half-drawn page.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient());

        // The client keeps every link inside this WebView, toggles the progress layout around each
        // page load, and aborts loads that hit an SSL error.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                // The viewer page must define a global loadVideoSource function, which receives
                // the stream address here. onPageFinished runs for each page that finishes, so the
                // call can repeat.
                view.loadUrl("javascript:loadVideoSource('https://live-viewer.example/viewer')");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load that hit the certificate error. The view's SSL choices,
                // resource cache, form data and history are then cleared.
                handler.cancel();
                view.clearSslPreferences();
                //Clear resource cache
                view.clearCache(true);
                //Clear all the form data
                view.clearFormData();
                //Clear history for this WebView
                view.clearHistory();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the indeterminate progress at the start of each page load; onPageFinished
                // hides it again.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);

            }
        });

        // Offline, LOAD_CACHE_ELSE_NETWORK uses a cached copy when one is present. Online, the
        // LOAD_DEFAULT mode set above stays.
        if(!isOnline()){
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(viewerUrl);
        }
        else{
            if(isOnline()) {
                webView.loadUrl(viewerUrl);
            } else {
                   FrameLayout frame_no_internet=(FrameLayout) rootView.findViewById(R.id.frame_no_internet);
                     frame_no_internet.setVisibility(View.VISIBLE);
            }

        }

        return rootView;
    }
    /**
     * True only when there is an active network and it reports connected. No active network gives
     * false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Gives all four footer views the typeface from FontManager and attaches their click handlers.
     */
    private void inializeFooter(View view) {

        mHomeFooterButtonIcon=(TextView) view.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon=(TextView) view.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) view.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) view.findViewById(R.id.contact_icon_footer_view);

        Typeface font = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(font);
        mLogoutFooterButtonIcon.setTypeface(font);
        mDisclaimerFooterButtonIcon.setTypeface(font);
        mContactFooterButtonIcon.setTypeface(font);
        // Home, disclaimer and contact each replace the content container without adding a
        // back-stack entry. Home shows MainFragment regardless of the user type.
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragment mainfragm = new MainFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stored login through SplashActivity.setLogOut, then opens
                // SignInActivity with NEW_TASK and CLEAR_TOP and finishes the host activity.
                SplashActivity bao = new SplashActivity();
                bao.setLogOut(mContext);
                Intent i = new Intent(mContext,SignInActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
            }
        });
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerFragment mainfragm = new DisclaimerFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();
            }
        });
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContactFragment mainfragm = new ContactFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_home_acivity, mainfragm);
                fragmentTransaction.commit();
            }
        });
    }
}
