/*
 * Fills recycled comments_list_row views for a discussion's comments. Each row shows the sender
 * name, specialty, text, a date and a time split from the stored timestamp, and the sender's
 * picture loaded from its URL. File comments also get a download button, and a tap on the name
 * passes the sender's id to DiscussionFragment.viewProfile. Looked-up views are kept in a
 * ViewHolder tag, so reused rows skip findViewById.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsDataAdapter extends ArrayAdapter<Comment> {

    Context context;
    List<Comment> list;
    LayoutInflater inflater;

    public CommentsDataAdapter(Context context, int resourceId, List<Comment> list) {
        super(context, resourceId, list);
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Child views of one row, found once when the row is inflated and kept as its tag.
     */
    private class ViewHolder {
        TextView comment_by_name_tv, comment_by_speciality_tv, comment_content_tv, comment_date_tv, comment_time_tv;
        ImageView comment_by_pic;
        Button download_file_btn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.comments_list_row, null);
            holder.comment_by_name_tv = (TextView) row.findViewById(R.id.comment_by_name_tv);
            holder.comment_by_speciality_tv = (TextView) row.findViewById(R.id.comment_by_speciality_tv);
            holder.comment_content_tv = (TextView) row.findViewById(R.id.comment_content_tv);
            holder.comment_date_tv = (TextView) row.findViewById(R.id.comment_date_tv);
            holder.comment_time_tv = (TextView) row.findViewById(R.id.comment_time_tv);
            holder.comment_by_pic = (ImageView) row.findViewById(R.id.comment_by_image_view);
            holder.download_file_btn = (Button) row.findViewById(R.id.download_file_btn);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Comment dataCenter = getItem(position);
        holder.comment_by_name_tv.setText(dataCenter.getCommentByName());
        holder.comment_by_speciality_tv.setText(dataCenter.getCommentBYSpecialty());
        holder.comment_content_tv.setText(dataCenter.getCommentContent());

        // The stored value is parsed with the first pattern and printed twice. For example, a time
        // part of "14:05:00" prints as "02:05 PM" in the 12-hour pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
        try {
            Date rawDate = simpleDateFormat.parse(dataCenter.getCommentDate());
            holder.comment_date_tv.setText(dateFormat.format(rawDate));
            holder.comment_time_tv.setText(timeformat.format(rawDate));
        } catch (ParseException e) {
            holder.comment_date_tv.setText("");
            holder.comment_time_tv.setText("");
        }

        // profile_default is the placeholder picture for the sender.
        UrlImageViewHelper.setUrlDrawable(holder.comment_by_pic, dataCenter.getCommentByPic(),
                R.drawable.profile_default);

        // a file comment (type 1) carries the file's url and offers its download
        if (dataCenter.getCommentType() == 1) {
            holder.download_file_btn.setVisibility(View.VISIBLE);
            holder.download_file_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DiscussionFragment().downloadfile(dataCenter.getCommentContent(), context);
                }
            });
        } else {
            // Hiding the button explicitly matters because the row may have held a file comment
            // before.
            holder.download_file_btn.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a reused row passes the id of its current
        // sender.
        holder.comment_by_name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DiscussionFragment().viewProfile(String.valueOf(dataCenter.getCommentByID()), context);
            }
        });
        return row;
    }
}
