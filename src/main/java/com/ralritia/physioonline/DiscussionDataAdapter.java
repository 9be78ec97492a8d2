/*
 * Binds a list of Post objects to discussion rows, reusing row views through a ViewHolder stored
 * in each row's tag. Each bind sets the text fields and splits the post's timestamp into separate
 * date and time strings. It also loads four image slots from URLs with a placeholder drawable.
 * Slots B to D are shown or hidden per post, and remove() edits the backing list directly before
 * asking for a redraw.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DiscussionDataAdapter extends ArrayAdapter<Post> {

    Context context;
    /**
     * The same reference handed to super; remove() edits it in place, so anything else holding
     * this list sees the removal.
     */
    List<Post> list;
    LayoutInflater inflater;

    public DiscussionDataAdapter(Context context, int resourceId,
                              List<Post> list) {
        super(context,resourceId, list);

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Caches a row's child views so findViewById runs only when a new row is inflated, not on each
     * rebind of a recycled row.
     */
    private class ViewHolder {
        TextView title_tv,post_content,post_by_name_tv,post_comment_count,post_date,post_time;
        ImageView post_pic;
        ImageView post_pic_b;
        ImageView post_pic_c;
        ImageView post_pic_d;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        // A null convertView means no recycled row is available. A new row stores its holder in
        // the tag, and a recycled row hands back the holder set when it was first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            row =  inflater.inflate(R.layout.discusion_list_row, null);
            holder.title_tv = (TextView) row.findViewById(R.id.discussion_title_tv);
            holder.post_content = (TextView) row.findViewById(R.id.discussion_content_tv);
            holder.post_by_name_tv = (TextView) row.findViewById(R.id.discussion_by_name_tv);
            holder.post_comment_count = (TextView) row.findViewById(R.id.discussion_comments_tv);
            holder.post_date = (TextView) row.findViewById(R.id.discussion_date_tv);
            holder.post_time = (TextView) row.findViewById(R.id.discussion_time_tv);

            holder.post_pic = (ImageView) row.findViewById(R.id.discussion_image_view);
            holder.post_pic_b = (ImageView) row.findViewById(R.id.discussion_image_b_view);
            holder.post_pic_c = (ImageView) row.findViewById(R.id.discussion_image_c_view);
            holder.post_pic_d = (ImageView) row.findViewById(R.id.discussion_image_d_view);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Post dataCenter = getItem(position);
        holder.title_tv.setText(dataCenter.getPostTitle());
        holder.post_content.setText(dataCenter.getPostContent());
        holder.post_by_name_tv.setText(dataCenter.getPostByName());
        holder.post_comment_count.setText(dataCenter.getPostCommentCount());
        // The post date must match yyyy-MM-dd HH:mm:ss. The date field shows the parts reordered
        // as month-day-year, and a stored time of 14:07:00 shows as 02:07 PM in an English locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");
        try {
            Date rawDate = simpleDateFormat.parse(dataCenter.getPostDate());
            holder.post_date.setText(dateFormat.format(rawDate));
            holder.post_time.setText(timeformat.format(rawDate));
        } catch (ParseException e) {
            holder.post_date.setText("");
            holder.post_time.setText("");
        }

        if (dataCenter.getPostId().equals("100")){
            Toast.makeText(context,dataCenter.getPostPicA(),Toast.LENGTH_LONG).show();
        }

        // Each slot starts loading its URL with post_default_img as the default drawable; slot A's
        // visibility is not changed here, so it stays as the layout sets it.
        UrlImageViewHelper.setUrlDrawable(holder.post_pic, dataCenter.getPostPicA(),
                R.drawable.post_default_img);
        UrlImageViewHelper.setUrlDrawable(holder.post_pic_b, dataCenter.getPostPicB(),
                R.drawable.post_default_img);
        UrlImageViewHelper.setUrlDrawable(holder.post_pic_c, dataCenter.getPostPicC(),
                R.drawable.post_default_img);
        UrlImageViewHelper.setUrlDrawable(holder.post_pic_d, dataCenter.getPostPicD(),
                R.drawable.post_default_img);

        // hide the extra pictures a post doesn't have; recycled rows must show them again
        if (dataCenter.getPostPicB()==null || dataCenter.getPostPicB().equals("")){
            // The null test runs first, so equals is not called on null. For example, a post with
            // B set and C and D empty hides slots C and D only.
            holder.post_pic_b.setVisibility(View.GONE);
        } else {
            holder.post_pic_b.setVisibility(View.VISIBLE);
        }
        if (dataCenter.getPostPicC()==null || dataCenter.getPostPicC().equals("")){
            holder.post_pic_c.setVisibility(View.GONE);
        } else {
            holder.post_pic_c.setVisibility(View.VISIBLE);
        }
        if (dataCenter.getPostPicD()==null || dataCenter.getPostPicD().equals("")){
            holder.post_pic_d.setVisibility(View.GONE);
        } else {
            holder.post_pic_d.setVisibility(View.VISIBLE);
        }
        return row;

    }

    /**
     * List.remove(Object) drops only the first element equal to object; if none matches, the list
     * is unchanged but the refresh still happens.
     */
    @Override
    public void remove(Post object) {
        list.remove(object);
        notifyDataSetChanged();
    }

}
