/*
 * Fills a list with one row per Survey, showing its title plus its stored date string split into a
 * separate date text and a 12-hour time text. Rows are inflated once and then recycled, with a
 * ViewHolder kept in the row's tag so lookups of its three text views are skipped on reuse.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SurveyDataAdapter extends ArrayAdapter<Survey> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyy");
    /**
     * Reads the stored survey date; its result feeds both dateFormat and timeformat.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Twelve-hour clock with an AM or PM marker.
     */
    SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm aa");

    LayoutInflater inflater;
    Context context;
    /**
     * Same list passed to the constructor; remove edits it directly.
     */
    List<Survey> list;


    public SurveyDataAdapter(Context c, int resource,
                          List<Survey> objects) {
        super(c, resource, objects);

        this.context = c;
        this.list = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the list has no recycled view to hand over.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_list_row,
                    null);
            holder.survey_title_tv = (TextView) convertView.findViewById(R.id.survey_content_tv);
            holder.survey_date_tv = (TextView) convertView.findViewById(R.id.survey_date_tv);
            holder.survey_time_tv = (TextView) convertView.findViewById(R.id.survey_time_tv);
            // The tag holds the holder so a recycled row skips findViewById.
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        Survey dataCenter = getItem(position);
        holder.survey_title_tv.setText(dataCenter.getSurveyTitle());
        try {
            Date date =simpleDateFormat.parse(dataCenter.getSurveyDate());
            holder.survey_date_tv.setText(dateFormat.format(date));
            holder.survey_time_tv.setText(timeformat.format(date));
        } catch (ParseException e) {
            // Blanking on a parse failure stops a recycled row from still showing the previous
            // survey's date and time.
            holder.survey_date_tv.setText("");
            holder.survey_time_tv.setText("");
        }


        return convertView;
    }

    @Override
    public void remove(Survey object) {
        list.remove(object);
        // Tells the list view to redraw now that the item is gone.
        notifyDataSetChanged();
    }

    /**
     * Caches the three text views of one row.
     */
    private class ViewHolder {
        TextView survey_time_tv ,survey_date_tv,survey_title_tv;

    }
}
