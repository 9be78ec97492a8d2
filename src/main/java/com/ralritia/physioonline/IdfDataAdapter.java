/*
 * Binds a list of User objects to list rows, each showing the user's name, email and a profile
 * picture fetched from the user's picture address. Row views are reused through a view holder.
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

import java.util.List;

public class IdfDataAdapter extends ArrayAdapter<User>{

    List<User> list;
    Context context;

    LayoutInflater inflater;

    public IdfDataAdapter(Context ctx, int resourceId, List<User> objects) {
        super(ctx, resourceId, objects);
        context = ctx;
        list = objects;
        this.inflater = LayoutInflater.from(ctx);

    }

    /**
     * A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a new row is
     * inflated. The second text view is filled with the email.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        View rowView = view;
        if (view == null) {
            vh = new ViewHolder();
            rowView = inflater.inflate(R.layout.idf_list_row, null);
            vh.member_name_tv = (TextView) rowView.findViewById(R.id.online_name_tv);
            vh.member_speciality_tv = (TextView) rowView.findViewById(R.id.online_specialty_tv);
            vh.member_image_view = (ImageView) rowView.findViewById(R.id.online_image_view);

            rowView.setTag(vh);
        } else {
            vh = (ViewHolder) rowView.getTag();
        }

        User dataCenter = getItem(position);
        vh.member_name_tv.setText(dataCenter.getUserName());
        vh.member_speciality_tv.setText(dataCenter.getUserEmail());

        // profile_icon serves as the placeholder while the image at getPic() is fetched.
        UrlImageViewHelper.setUrlDrawable(vh.member_image_view, dataCenter.getPic(), R.drawable.profile_icon);

        return rowView;
    }

    /**
     * Removes the user from the list given to the constructor, then notifies so attached views
     * redraw.
     */
    @Override
    public void remove(User object)
    {
        list.remove(object);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView member_name_tv,member_speciality_tv;
        ImageView member_image_view;
    }
}
