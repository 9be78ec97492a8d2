/*
 * Binds each chat Comment to a recycled chat_list_row. The sender name and date are always shown.
 * The body is either the message text or, for a file message, the file name with a download
 * button. Each row keeps its looked-up views in a ViewHolder tag, so only a newly inflated row
 * pays for findViewById. A download click hands the message URL and this adapter's context to
 * DiscussionFragment.downloadfile.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/** The messages of one chat (a Comment each: content, sender, date, type 0 text / 1 file URL). */
public class ChatDataAdapter extends ArrayAdapter<Comment> {
    Context context;
    List<Comment> list;
    LayoutInflater inflater;

    public ChatDataAdapter(Context ctx, int resourceId, List<Comment> messages) {
        super(ctx, resourceId, messages);
        this.context = ctx;
        this.list = messages;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row that has scrolled off screen. Because rows are reused, every text,
        // the button's visibility and its listener are set again below; otherwise the previous
        // message's values would still show.
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.chat_list_row, null);
            holder.chat_by_name_tv = (TextView) row.findViewById(R.id.chat_by_name_tv);
            holder.chat_content_tv = (TextView) row.findViewById(R.id.chat_content_tv);
            holder.chat_date_tv = (TextView) row.findViewById(R.id.chat_date_tv);
            holder.download_file_btn = (Button) row.findViewById(R.id.download_file_btn);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Comment message = getItem(position);
        holder.chat_by_name_tv.setText(message.getCommentByName());
        holder.chat_date_tv.setText(message.getCommentDate());

        if (message.getCommentType() == 1) {
            // a file message carries the file's URL: show its name and offer the download
            String url = message.getCommentContent();
            // Everything after the last slash is shown, so ".../files/report.pdf" gives
            // "report.pdf". A URL without a slash gives lastIndexOf -1, so the start index is 0
            // and the whole string shows.
            holder.chat_content_tv.setText(url.substring(url.lastIndexOf("/") + 1));
            holder.download_file_btn.setVisibility(View.VISIBLE);
            holder.download_file_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DiscussionFragment().downloadfile(message.getCommentContent(), context);
                }
            });
        } else {
            holder.chat_content_tv.setText(message.getCommentContent());
            holder.download_file_btn.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public void remove(Comment object) {
        // This is the same list handed to super, so removing from it and then notifying redraws
        // the ListView without the row.
        this.list.remove(object);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView chat_by_name_tv, chat_content_tv, chat_date_tv;
        Button download_file_btn;
    }
}
