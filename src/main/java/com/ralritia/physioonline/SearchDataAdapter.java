/*
 * An ArrayAdapter that inflates address_list_row only when no recycled row is given, and it caches
 * the row's child views in a ViewHolder stored as the row's tag. Each bind fills the holder from
 * the User at that position and loads the picture by URL. remove edits the list passed to the
 * constructor and refreshes the list view.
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

/**
 * Shows one practice address per row: the physiotherapist's name and qualification, the address,
 * the fee (kept in pmdc), the days (kept in dob), the hours (kept in cnin), gender and picture.
 */
public class SearchDataAdapter extends ArrayAdapter<User> {

    List<User> list;
    Context context;
    LayoutInflater inflater;

    public SearchDataAdapter(Context ctx, int resourceId, List<User> objects) {
        super(ctx, resourceId, objects);
        context = ctx;
        list = objects;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        View rowView = view;
        // A null view means there is no recycled row, so the row is inflated and its children are
        // looked up once. Otherwise the holder saved with setTag is reused, which avoids
        // findViewById on every bind.
        if (view == null) {
            vh = new ViewHolder();
            // Because the parent is null, the layout_ attributes on the row's root are not
            // applied.
            rowView = inflater.inflate(R.layout.address_list_row, null);
            vh.name_tv = (TextView) rowView.findViewById(R.id.online_name_tv);
            vh.speciality_tv = (TextView) rowView.findViewById(R.id.online_specialty_tv);
            vh.address_tv = (TextView) rowView.findViewById(R.id.address_tv);
            vh.day_tv = (TextView) rowView.findViewById(R.id.day_tv);
            vh.time_tv = (TextView) rowView.findViewById(R.id.time_tv);
            vh.fee_tv = (TextView) rowView.findViewById(R.id.fee_tv);
            vh.gender_tv = (TextView) rowView.findViewById(R.id.gender_tv);
            vh.image_view = (ImageView) rowView.findViewById(R.id.online_image_view);
            rowView.setTag(vh);
        } else {
            vh = (ViewHolder) rowView.getTag();
        }

        User data = getItem(position);
        vh.name_tv.setText(data.getUserName());
        vh.speciality_tv.setText(data.getSpeciality());
        vh.address_tv.setText(data.getAddress());
        vh.day_tv.setText(data.getDob());
        vh.time_tv.setText(data.getCnin());
        vh.fee_tv.setText(data.getPmdc());
        vh.gender_tv.setText(data.getGender());
        // profile_icon is the placeholder drawable handed to the helper for this image view.
        UrlImageViewHelper.setUrlDrawable(vh.image_view, data.getPic(), R.drawable.profile_icon);

        return rowView;
    }

    @Override
    public void remove(User object) {
        // The removal goes to the same list object the adapter was built on, and
        // notifyDataSetChanged then redraws the rows.
        list.remove(object);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView name_tv, speciality_tv, address_tv, day_tv, time_tv, fee_tv, gender_tv;
        ImageView image_view;
    }
}
