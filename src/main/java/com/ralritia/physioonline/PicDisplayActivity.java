/*
 * Shows one image full screen in a zoomable ImageViewTouch, with the URL taken from the launching
 * intent; the toolbar is installed as the action bar and then hidden.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PicDisplayActivity extends AppCompatActivity {

    Context mContext;

    ImageViewTouch mUserImageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_display);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        mContext=this;

        // The intent must carry extras with a "url" string; post_default_img is passed to
        // UrlImageViewHelper as the placeholder drawable for the image view.
        String url=getIntent().getExtras().getString("url");

        mUserImageView = (ImageViewTouch) findViewById(R.id.image_view);
        UrlImageViewHelper.setUrlDrawable(mUserImageView,url,R.drawable.post_default_img);



    }

}
