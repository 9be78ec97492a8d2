/*
 * Fills the rows of the online-members list with each User's name, speciality and picture.
 * Inflated rows are reused through a ViewHolder kept in each row's tag.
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

public class OnlineMemberDataAdapter extends ArrayAdapter<User> {
	Context context;
	List<User> list;
	LayoutInflater inflater;

	public OnlineMemberDataAdapter(Context ctx, int resourceId,
			List<User> users) {
		super(ctx, resourceId, users);
		this.context = ctx;
		this.list = users;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (row == null) {
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.online_members_list_row, null);
			holder.member_name_tv = (TextView) row
					.findViewById(R.id.online_name_tv);
			holder.member_speciality_tv = (TextView) row
					.findViewById(R.id.online_specialty_tv);
			holder.member_image_view = (ImageView) row
					.findViewById(R.id.online_image_view);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		User dataCenter = (User) getItem(position);
		holder.member_name_tv.setText(dataCenter.getUserName());
		holder.member_speciality_tv.setText(dataCenter.getSpeciality());
		// Loads the picture from its address asynchronously, showing profile_default until it
		// arrives or if it fails.
		UrlImageViewHelper.setUrlDrawable(holder.member_image_view,
				dataCenter.getPic(), R.drawable.profile_default);
		
		return row;
	}

	@Override
	public void remove(User object) {
		this.list.remove(object);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView member_name_tv, member_speciality_tv;
		ImageView member_image_view;
	}
}
