/*
 * Shows an external web site in a WebView. On API 19 or later, it also fills and submits the
 * site's login form by script once a page of that site finishes loading. onCreateView inflates the
 * textbooks layout, wires the footer through inializeFooter, sets caching and JavaScript, installs
 * the client, then loads the site. The client keeps navigation in the view and toggles the
 * progress layout around each load; the login script runs only when MOMFragment.isHomeSite accepts
 * the finished page against the field url. The footer buttons swap the content container to other
 * fragments or log out to the sign-in screen.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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

public class VideoLectureFragment extends Fragment {

    WebView webView;
    TextView mHomeFooterButtonIcon, mLogoutFooterButtonIcon, mDisclaimerFooterButtonIcon,
            mContactFooterButtonIcon;
    /**
     * Assigned from getActivity before inializeFooter and isOnline run, since both of them use it.
     */
    Context mContext;

    public LinearLayout layoutProgress;
    /**
     * Start address of the site. Besides the first load, the login check compares finished pages
     * against it, reaching it as VideoLectureFragment.this.url because the callbacks' url
     * parameter hides it.
     */
    String url = "";

    public ProgressBar progressBar;

    private ImageView imgRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the textbooks layout, so every id looked up here must exist in it; a missing one
        // makes findViewById return null and the next call on it throw.
        View v = inflater.inflate(R.layout.fragment_textbooks, container, false);

        mContext = getActivity();
        inializeFooter(v);

        url = "http://www.pcs.org.pk/";

        imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
        mContext = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        webView = (WebView) v.findViewById(R.id.webView);


        // Being offline at creation reveals the no-internet frame; the load below still proceeds,
        // served from the cache.
        if (!isOnline()) {
            FrameLayout frameNoInternet = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            frameNoInternet.setVisibility(View.VISIBLE);
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes of app cache, kept in the application's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(1024*1024*10);
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath() );
        webView.getSettings().setAllowFileAccess( true );
        webView.getSettings().setAppCacheEnabled( true );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);




        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);

        // Stays hidden until the first page finishes, so the progress layout covers the loading
        // period.
        webView.setVisibility(View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Called for every finished page, including pages off the site; each call reveals
                // the view and stops the progress, while the login script below is gated
                // separately.
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);

                // Fill in and submit the site's login form
                String js = "javascript:document.getElementsByClassName('gigya-input-text')[0].value='demo.user@mail.example';document.getElementsByClassName('gigya-input-password')[0].value='PASSWORD_PLACEHOLDER';document.getElementsByClassName('gigya-input-submit')[0].click();";
                // only on the site's own pages, never on a page that a link or redirect leads to
                if (MOMFragment.isHomeSite(url, VideoLectureFragment.this.url)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript exists only from API 19, which is why the KITKAT check is
                    // needed; on older devices the form is never filled. The script takes the
                    // first element of each class, so if a field or the button is absent, that
                    // lookup is undefined, the script throws and nothing is submitted. The
                    // callback ignores the result.
                    view.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new navigation shows the progress layout again; the WebView itself is not
                // hidden after the first load.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }


        });





        // When offline, cached copies are preferred and the network is the fallback; when online,
        // the LOAD_DEFAULT mode set earlier is kept.
        if (!isOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(url);
        } else {
            if (isOnline ()) {
                webView.loadUrl(url);
            } else {
                FrameLayout frameNoInternet = (FrameLayout) v.findViewById(R.id.frame_no_internet);
                frameNoInternet.setVisibility(View.VISIBLE);
            }
        }


        return v;
    }



    /**
     * Counts as online only when an active network exists and reports itself connected; a null
     * from getActiveNetworkInfo means offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Binds the four footer TextViews, gives them one shared typeface and attaches a click handler
     * to each.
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


        // Replaces the content container with a new MainFragment; because there is no
        // addToBackStack, the back button does not come back here.
        mHomeFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainFragment cFragment = new MainFragment();

                FragmentManager fManager1 = getFragmentManager();
                FragmentTransaction fTransaction1 = fManager1.beginTransaction();
                fTransaction1.replace(R.id.content_home_acivity, cFragment);
                fTransaction1.commit();


            }
        });

        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs setLogOut with this context and starts the sign-in activity with NEW_TASK
                // and CLEAR_TOP. It then finishes the host activity so the back button cannot
                // return to it.
                SplashActivity splashActivity = new SplashActivity();
                splashActivity.setLogOut(mContext);
                Intent signInIntent = new Intent(mContext, SignInActivity.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signInIntent);

                getActivity().finish();

            }
        });


        // The button bound to the disclaimer id opens OnlineMembersFragment in the content
        // container.
        mDisclaimerFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                OnlineMembersFragment cFragment = new OnlineMembersFragment();

                FragmentManager fManager1 = getFragmentManager();
                FragmentTransaction fTransaction1 = fManager1.beginTransaction();
                fTransaction1.replace(R.id.content_home_acivity, cFragment);
                fTransaction1.commit();

            }
        });

        // The button bound to the contact id replaces the container with a fresh
        // VideoLectureFragment, whose onCreateView loads the site again from its start address.
        mContactFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VideoLectureFragment cFragment = new VideoLectureFragment();

                FragmentManager fManager1 = getFragmentManager();
                FragmentTransaction fTransaction1 = fManager1.beginTransaction();
                fTransaction1.replace(R.id.content_home_acivity, cFragment);
                fTransaction1.commit();

            }
        });
    }

}
