/*
 * Fills a list with one row per Pdf, showing that item's file name. getView reuses rows through a
 * ViewHolder kept in each row's tag, so the lookups by id run only when a row is first inflated.
 * remove deletes from the list given at construction and then tells the view to redraw.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DataAdapter extends ArrayAdapter<Pdf> {

    LayoutInflater inflater;
    Context context;
    List<Pdf> list;

    public DataAdapter(Context context, int resourceId, List<Pdf> list) {
        super(context, resourceId, list);

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means the list has no spare row to reuse, so a new one is inflated
        // and its holder is attached as the tag; recycled rows get their holder back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_row, null);
            holder.file_name_tv = (TextView) convertView.findViewById(R.id.file_name_tv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        Pdf dataCenter = getItem(position);
        holder.file_name_tv.setText(dataCenter.getFileName());

        return convertView;
    }

    @Override
    public void remove(Pdf object) {
        // Works on the list passed to the constructor, and notifyDataSetChanged makes the list
        // view redraw without the removed item.
        list.remove(object);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView file_name_tv;
    }
}
