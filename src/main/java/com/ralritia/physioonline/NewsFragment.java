/*
 * Shows a single news item in full: title, content, date, time and picture. onCreateView reads the
 * News object from the fragment's arguments unless a notify_id argument is present, and in that
 * case the views keep their layout defaults. The date uses the same parse pattern and display
 * patterns as the news list rows. The remaining lifecycle methods only call the superclass.
 */
package com.ralritia.physioonline;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsFragment  extends Fragment  {

    TextView mNewsTitleTextView;
    TextView mNewsContentTextView;
    TextView mNewsDateTextView;
    TextView mNewsTimeTextView;
    News news;
    Context mContext;
    ImageView mNewsImageView;

    public NewsFragment() {

    }

    /**
     * Output patterns for the date and time views, applied to what simpleDateFormat parses from
     * the stored yyyy-MM-dd HH:mm:ss text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        mContext = getActivity();
        mNewsTitleTextView = (TextView) v.findViewById(R.id.news_title_tv);
        mNewsContentTextView = (TextView) v.findViewById(R.id.news_content_tv);
        mNewsDateTextView = (TextView) v.findViewById(R.id.news_date_tv);
        mNewsTimeTextView = (TextView) v.findViewById(R.id.news_time_tv);
        mNewsImageView = (ImageView) v.findViewById(R.id.news_image_view);

        // Replaced by the argument object below whenever no notify_id is given.
        news = new News();
        // Needs a non-null arguments Bundle; a null getArguments() throws here.
        if(getArguments().getString("notify_id") == null) {
            // Reads the item stored under "News"; if that key is missing, news becomes null and
            // the next line throws.
            news = (News) getArguments().getSerializable("News");
            mNewsTitleTextView.setText(news.getNewsTitle());
            mNewsContentTextView.setText(news.getNewsContent());
            Date date = null;
            try {
                date = simpleDateFormat.parse(news.getNewsDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // On a parse failure, date stays null and the date and time views keep their layout
            // text.
            if (date != null) {
                mNewsDateTextView.setText(dateFormat.format(date));
                mNewsTimeTextView.setText(timeformat.format(date));
            }
            // Shows post_default_img until the picture at the stored URL has loaded, or if loading
            // fails.
            UrlImageViewHelper.setUrlDrawable(mNewsImageView, news.getNewsPic(), R.drawable.post_default_img);
        }
        return v;
    }


    /**
     * Each of these lifecycle overrides only calls the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
