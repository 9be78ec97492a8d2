/*
 * Shows a web page in a WebView under a footer for moving between screens. The address comes from
 * the "url" argument, which TextBooksListFragment sets for example, or falls back to a default
 * site. onCreateView checks connectivity and configures caching and JavaScript. It also installs a
 * WebViewClient that keeps link navigation inside the view, shows a progress layout while a page
 * loads and hides parts of the page once it finishes. When there is no connection, a no-internet
 * frame is shown and the page is loaded from the cache where one exists.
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

public class TextBooksFragment extends Fragment {
    WebView webView;
    TextView mHomeFooterButtonIcon, mDisclaimerFooterButtonIcon, mContactFooterButtonIcon, mLogoutFooterButtonIcon;
    Context mContext;

    private ImageView imgRefresh;
    private ImageView mLogoImageView;

    public LinearLayout layoutProgress;
    public ProgressBar progressBar;
    /**
     * The page to load, set from the fragment arguments in onCreateView.
     */
    String url = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_textbooks, container, false);
        mContext = getActivity();
        inializeFooter(v);

        // The default address is used when there are no arguments and also when the bundle has no
        // "url" key or holds null under it.
        url  = getArguments() != null ? getArguments().getString("url", "http://www.pcs.org.pk/") : "http://www.pcs.org.pk/";



        imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
        mContext = getActivity();

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display;
        display = windowManager.getDefaultDisplay();

        webView = (WebView)v.findViewById(R.id.webView);
        // The no-internet frame is made visible, and loading still goes ahead below using the
        // cache.
        if(!isOnline()){
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            frameLayout.setVisibility(View.VISIBLE);
        }
        // The app cache is capped at 10 * 1024 * 1024 = 10485760 bytes and kept in the app's cache
        // directory, so earlier pages can be served from it.
        webView.getSettings().setAppCacheMaxSize( 10 * 1024 * 1024 ); // 10MB
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath() );
        webView.getSettings().setAllowFileAccess( true );
        webView.getSettings().setAppCacheEnabled( true );
        webView.getSettings().setJavaScriptEnabled( true );
        // LOAD_DEFAULT uses cached copies only under normal HTTP rules; the offline branch below
        // switches to LOAD_CACHE_ELSE_NETWORK.
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);

        // The WebView stays hidden until onPageFinished, so only the progress layout shows during
        // the first load.
        webView.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Reveals the page and hides the progress layout at the end of each load.
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                // The injected script hides the element with id masthead and the first element
                // carrying the classes gutterless and row-fluid. On a page without the masthead
                // element, the script stops at its first statement.
                view.loadUrl("javascript:(function() { " +
                        "document.getElementById('masthead').style.display='none';document.getElementsByClassName('gutterless row-fluid')[0].style.display='none';})()");
                super.onPageFinished(view, url);


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs at the start of every load, including link taps routed through
                // shouldOverrideUrlLoading.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }
        });



        // Online loads keep LOAD_DEFAULT. Offline loads switch to LOAD_CACHE_ELSE_NETWORK, so a
        // cached copy is used even if it is stale.
        if(!isOnline()){
            webView.getSettings().setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(url);
        }
        else if(isOnline()){
            webView.loadUrl(url);
        }
        else{
            FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            frameLayout.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * True only when there is an active network that reports itself connected; it needs mContext
     * set.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Same footer setup as the list screens, except that here the disclaimer icon opens
     * OnlineMembersFragment and the contact icon opens VideoLectureFragment.
     */
    private void inializeFooter(View v) {
        mHomeFooterButtonIcon = (TextView) v.findViewById(R.id.home_icon_footer_view);
        mLogoutFooterButtonIcon = (TextView) v.findViewById(R.id.logout_icon_footer_view);
        mDisclaimerFooterButtonIcon = (TextView) v.findViewById(R.id.disclaimer_icon_footer_view);
        mContactFooterButtonIcon = (TextView) v.findViewById(R.id.contact_icon_footer_view);


        Typeface iconFont = FontManager.getTypeface(mContext.getApplicationContext(), "fontawesome-webfont.ttf");

        mHomeFooterButtonIcon.setTypeface(iconFont);
        mLogoutFooterButtonIcon.setTypeface(iconFont);
        mDisclaimerFooterButtonIcon.setTypeface(iconFont);
        mContactFooterButtonIcon.setTypeface(iconFont);

        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class MainFragment
                MainFragment cFragment = new MainFragment();

                // Open the MainFragment
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Calls setLogOut with mContext, then opens SignInActivity with CLEAR_TOP and
                // NEW_TASK. It finishes the host activity so that back does not return to this
                // screen.
                SplashActivity obj = new SplashActivity();
                obj.setLogOut(mContext);

                Intent signInIntent = new Intent(mContext, SignInActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);

                getActivity().finish();
            }
        });

        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineMembersFragment cFragment = new OnlineMembersFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });

        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLectureFragment cFragment = new VideoLectureFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
    }
}
