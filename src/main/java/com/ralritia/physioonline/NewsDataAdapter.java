/*
 * Turns a list of News items into list rows. Each row shows the title, the content, a date and a
 * time reformatted from the stored timestamp, and a picture loaded by URL with a default image. A
 * ViewHolder kept in each row's tag avoids repeated view lookups when rows are recycled.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The list given to the constructor is also stored as list, and remove changes that same list.
 */
public class NewsDataAdapter extends ArrayAdapter<News> {

    Context context;
    LayoutInflater inflater;
    List<News> list;

    public NewsDataAdapter(Context context, int resourceId,
                           List<News> list) {
        super(context, resourceId, list);
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches a row's child views. It is created once per inflated row and read back from the tag
     * when the row is reused.
     */
    private class ViewHolder {
        TextView title_tv;
        TextView news_content;
        TextView news_date;
        TextView news_time;
        ImageView news_pic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View row = convertView;

        // A new row is inflated only when no recycled view is supplied; otherwise the holder
        // stored in the tag is reused.
        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.news_list_row, null);
            holder.title_tv = (TextView) row.findViewById(R.id.news_title_tv);
            holder.news_content = (TextView) row.findViewById(R.id.news_content_tv);
            holder.news_date = (TextView) row.findViewById(R.id.news_date_tv);
            holder.news_time = (TextView) row.findViewById(R.id.news_time_tv);

            holder.news_pic = (ImageView) row.findViewById(R.id.news_image_view);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        News dataCenter = getItem(position);
        holder.title_tv.setText(dataCenter.getNewsTitle());
        holder.news_content.setText(dataCenter.getNewsContent());

        // The stored date must be in the form yyyy-MM-dd HH:mm:ss. For example, a value with hour
        // 14 and minute 05 shows as 02:05 PM in the time view.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
        try {
            Date date = simpleDateFormat.parse(dataCenter.getNewsDate());
            holder.news_date.setText(dateFormat.format(date));
            holder.news_time.setText(timeformat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Loads the picture from its URL into the image view, showing post_default_img until it
        // loads or if it fails.
        UrlImageViewHelper.setUrlDrawable(holder.news_pic, dataCenter
                .getNewsPic(), R.drawable.post_default_img);

        return row;
    }

    @Override
    public void remove(News object) {
        list.remove(object);
        notifyDataSetChanged();
    }

}
