/*
 * Shows the society's minutes-of-meetings web page in an embedded WebView, with a progress layout
 * while pages load and a footer of icon buttons that swap in other screens. onCreateView sets
 * things up in a fixed order: context first, then the footer, then the WebView settings and a
 * WebViewClient, and finally the load of homeUrl. The client keeps all navigation inside the view
 * and toggles the progress layout between page start and page finish. On pages with the same
 * scheme and host as homeUrl, it also runs a script against the page's login form. When no network
 * is active, the page is served from the WebView cache only and the no-internet frame is made
 * visible.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

public class MOMFragment extends Fragment {

    WebView webView;

    TextView mHomeFooterButtonIcon;
    TextView mLogoutFooterButtonIcon;
    TextView mDisclaimerFooterButtonIcon;
    TextView mContactFooterButtonIcon;
    Context mContext;
    /**
     * Holds the page loaded at start and the reference that isHomeSite compares against. It is
     * assigned in onCreateView before the client or any load uses it.
     */
    String homeUrl = "";
    private ImageView imgRefresh;
    public ProgressBar progressBar;
    public LinearLayout layoutProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_textbooks, container, false);
        // mContext must be set before inializeFooter, which reads its application context for the
        // icon font, and before isOnline uses it.
        mContext = getActivity();
        inializeFooter(v);
        // Assigned after the footer is built but before setWebViewClient and loadUrl, both of
        // which depend on it.
        homeUrl = "http://www.society.example/minutes-of-meetings/";
        imgRefresh = (ImageView) v.findViewById(R.id.img_refresh);
        mContext = getActivity();
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        webView = (WebView) v.findViewById(R.id.webView);


        // The frame is only ever made visible in this class and never hidden again, and the page
        // below is still loaded from the cache.
        if (!isOnline()) {
            FrameLayout layout = (FrameLayout) v.findViewById(R.id.frame_no_internet);
            layout.setVisibility(View.VISIBLE);
        }


        // Caps the app cache at 10 MB (1024 * 1024 * 10 = 10,485,760 bytes) under the app's cache
        // directory, which is what the offline LOAD_CACHE_ONLY load at the end reads from.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAppCachePath(mContext.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Normal cache use while online; this is switched to LOAD_CACHE_ONLY further down when
        // there is no connection.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Both views must be found before setWebViewClient, because the client's callbacks read
        // these fields.
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        layoutProgress = (LinearLayout) v.findViewById(R.id.layoutProgress);
        // Stays hidden until the first onPageFinished, so the user sees the progress layout during
        // the initial load.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            // Loading every requested URL into this same view and returning true keeps links,
            // including those to other hosts, inside the app instead of passing them to a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished page to reveal the view and stop the spinner;
                // onPageStarted reverses both for the next navigation.
                webView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                progressBar.setIndeterminate(false);
                // Fills in and submits the login form of the loaded page
                String javaJs = "javascript:document.getElementsByClassName('gigya-input-text')[0].value='user@mail.example';document.getElementsByClassName('gigya-input-password')[0].value='PASSWORD_PLACEHOLDER';document.getElementsByClassName('gigya-input-submit')[0].click();";
                // The script is injected only when the finished page shares scheme and host with
                // homeUrl, so pages on other sites never receive it. evaluateJavascript exists
                // only from API 19 (KITKAT), so older devices just show the form. Because this
                // check runs on each finished page, any later page on that host is scripted too,
                // and the script's result is ignored.
                if (isHomeSite(url, homeUrl) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(javaJs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the progress layout with an indeterminate bar for the whole load;
                // onPageFinished hides it again.
                layoutProgress.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                super.onPageStarted(view, url, favicon);
            }

        });

        // Offline, the view serves homeUrl from the cache only, so a page appears only if a copy
        // was cached earlier. Online, the page loads normally under LOAD_DEFAULT.
        if (!isOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            webView.loadUrl(homeUrl);

        } else {
            if (isOnline()) {
                webView.loadUrl(homeUrl);
            } else {
                FrameLayout layout = (FrameLayout) v.findViewById(R.id.frame_no_internet);
                layout.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    static boolean isHomeSite(String url, String homeUrl) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri home = Uri.parse(homeUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(home.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(home.getHost());
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline. It needs mContext to be set already.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Gives the four footer TextViews the icon typeface and makes each one replace whatever is in
     * content_home_acivity with a new fragment. None of these transactions goes on the back stack,
     * so Back does not return to this screen. By the code, the home icon opens MainFragment, the
     * logout icon opens DiscussionListFragment, the disclaimer icon opens OnlineMembersFragment
     * and the contact icon opens VideoLectureFragment.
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
                MainFragment cFragment = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
            }
        });
        mLogoutFooterButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionListFragment cFragment = new DiscussionListFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_home_acivity, cFragment);
                ft.commit();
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
