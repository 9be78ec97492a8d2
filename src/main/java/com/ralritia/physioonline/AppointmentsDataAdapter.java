/*
 * Binds a list of User records to appointment rows, reusing each inflated row through a holder
 * kept in its tag. Each bind fills the row's text views from fields of that position's User and
 * loads its picture from a URL. It then wires four buttons. Done and cancel hand that user's data,
 * plus the Email and Name given to the constructor, to setActive on a new AppointmentListFragment.
 * Call opens the dialer, and msg passes the User to that fragment's message method. remove edits
 * the same list the click handlers read and then asks the view to redraw.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AppointmentsDataAdapter extends ArrayAdapter<User> {

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    private class ViewHolder {
        TextView member_name_tv;
        TextView member_speciality_tv;
        CircleImageView member_image_view;
        TextView day_tv;
        TextView time_tv;
        TextView fee_tv, gender_tv;
        Button msg, call, done, cancel;
        LinearLayout ll_ly;

    }
    List<User> list;
    Context context;
    LayoutInflater inflater;
    /**
     * Both are fixed at construction and passed unchanged into every setActive call, next to the
     * clicked row's own email and name.
     */
    String Email = "", Name ="";
    public AppointmentsDataAdapter(Context context, int layoutResourceId, List<User> list, String email, String name) {

        super(context, layoutResourceId, list);
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.Email = email;
        this.Name = name;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means there is no row to recycle. Otherwise the holder saved by
        // setTag below is read back instead of searching the views again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.appoint_list_row, null);
            holder.member_image_view = (CircleImageView) convertView.findViewById(R.id.online_image_view);
            holder.member_name_tv = (TextView) convertView.findViewById(R.id.online_name_tv);
            holder.member_speciality_tv = (TextView) convertView.findViewById(R.id.online_specialty_tv);
            holder.day_tv = (TextView) convertView.findViewById(R.id.day_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.fee_tv = (TextView) convertView.findViewById(R.id.fee_tv);
            holder.gender_tv = (TextView) convertView.findViewById(R.id.gender_tv);
            holder.msg = (Button)convertView.findViewById(R.id.msg_btn);
            holder.call = (Button)convertView.findViewById(R.id.cal_btn);
            holder.cancel = (Button)convertView.findViewById(R.id.cancel_btn);
            holder.done = (Button)convertView.findViewById(R.id.done_btn);
            holder.ll_ly = (LinearLayout)convertView.findViewById(R.id.ll_ly);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the adapter's own items, while the click handlers read list.get(position),
        // so both must keep the same order for a row to act on the user it shows.
        User data = getItem(position);
        holder.member_name_tv.setText(data.getUserName());
        holder.member_speciality_tv.setText(data.getAddress());
        holder.day_tv.setText(data.getIntro());
        holder.time_tv.setText(data.getSpeciality());
        holder.fee_tv.setText(data.getCnin());
        holder.gender_tv.setText(data.getGender());
        // Reset on every bind because a recycled row keeps the visibility left by its previous
        // item. The panel is shown again only when the rating is the string "1".
        holder.ll_ly.setVisibility(View.GONE);

        // A user type of 1 hides done and any other value shows it. Both branches are set because
        // of row recycling.
        if(data.getUserType()==1)
            holder.done.setVisibility(View.GONE);
        else
            holder.done.setVisibility(View.VISIBLE);
        if(data.getRating().equals("1")){
            holder.ll_ly.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on each bind, so a recycled row's buttons act on the final
        // position captured here, not an earlier one.
        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentListFragment ac = new AppointmentListFragment();
                // Done passes status "2", and cancel below passes "0" with otherwise identical
                // arguments.
                ac.setActive(list.get(position).getUserId(), "2", list.get(position).getUserEmail(), Email
                        , list.get(position).getIntro(), list.get(position).getSpeciality(), list.get(position).getCnin(),
                        list.get(position).getUserType(), list.get(position).getUserName(), Name
                        , list.get(position).getPmdc(), list.get(position).getActive(), context);

            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentListFragment ac = new AppointmentListFragment();
                ac.setActive(list.get(position).getUserId(), "0", list.get(position).getUserEmail(), Email
                        , list.get(position).getIntro(), list.get(position).getSpeciality(), list.get(position).getCnin(),
                        list.get(position).getUserType(), list.get(position).getUserName(), Name
                        , list.get(position).getPmdc(), list.get(position).getActive(), context);



            }
        });
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // For example, a phone value of 5551234 gives the URI tel:5551234.
                callIntent.setData(Uri.parse("tel:"+list.get(position).getPhone()));
                context.startActivity(callIntent);
            }
        });
        holder.msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentListFragment ac = new AppointmentListFragment();
                ac.message(list.get(position), context);
            }
        });
        // The profile_icon drawable stays in place until the image at the picture URL has loaded.
        UrlImageViewHelper.setUrlDrawable(holder.member_image_view, data.getPic(), R.drawable.profile_icon);
        return convertView;
    }
    /**
     * Removes the user from the list and then notifies observers so the list view rebuilds its
     * rows from the changed data.
     */
    @Override
    public void remove(User object) {
        list.remove(object);
        notifyDataSetChanged();
    }
}
