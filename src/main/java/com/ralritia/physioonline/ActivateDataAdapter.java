/*
 * Binds a list of users to rows that show each name and a button that flips that user's active
 * flag. A click passes the user id and the opposite flag value to ActivateFragment.setActive,
 * which sends it to the server.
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

public class ActivateDataAdapter extends ArrayAdapter<User> {
    LayoutInflater inflater;
    List<User> list;
    Context context;
    public ActivateDataAdapter(Context context, int resource, List<User> objects) {
        super(context, resource, objects);
        this.context = context;
        list = objects;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
        // convertView is null, otherwise the cached views are reused.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activate_list_row, null);
            holder.member_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mActiveButton = (Button) convertView.findViewById(R.id.activate_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User dataCenter = getItem(position);
        holder.member_name_tv.setText(dataCenter.getUserName());

        // Only an active value of 1 counts as active; 0 or any other value shows Activate.
        if (dataCenter.getActive() == 1) {
            holder.mActiveButton.setText("Deactivate");
        } else {
            holder.mActiveButton.setText("Activate");
        }
        // Set again on every bind, replacing the previous position's listener, so a recycled
        // button acts on its current user.
        holder.mActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the user's active state
                String action = "0";
                // Reads the flag at click time: 0 sends "1", any other value sends "0"; e.g. a
                // user with active 1 is sent "0".
                if (list.get(position).getActive() == 0) {
                    action = "1";
                }
                new ActivateFragment().setActive(list.get(position).getUserId(), action, context);
            }
        });
        return convertView;
    }
    @Override
    public void remove(User object) {
        // Removes from the list given to the constructor and redraws the rows.
        list.remove(object);
        notifyDataSetChanged();
    }
    private class ViewHolder {
        TextView member_name_tv;
        Button mActiveButton;
    }
}
