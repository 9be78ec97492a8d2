/*
 * Binds a list of survey_model items to rows of the survey_report_row layout, one question and its
 * four option texts per row. getView inflates a row only when no recycled view is passed in,
 * caches its five TextViews in a ViewHolder kept as the view's tag, and then fills them from
 * getItem(position). remove edits the held list directly and then asks the list view to redraw.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class survey_adapter extends ArrayAdapter<survey_model> {

    LayoutInflater inflater;
    Context context;
    List<survey_model> list;

    /**
     * Resource id 0 is passed because getView inflates survey_report_row itself instead of letting
     * the superclass build rows.
     */
    public survey_adapter(Context context, List<survey_model> list) {
        super(context, 0, list);

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to reuse, so one is inflated and its views are
        // looked up once. A recycled row brings its holder back through the tag, which skips the
        // findViewById calls.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_report_row, null);
            holder.question_tv = (TextView) convertView.findViewById(R.id.question_tv);
            holder.option1_tv = (TextView) convertView.findViewById(R.id.option1_tv);
            holder.option2_tv = (TextView) convertView.findViewById(R.id.option2_tv);
            holder.option3_tv = (TextView) convertView.findViewById(R.id.option3_tv);
            holder.option4_tv = (TextView) convertView.findViewById(R.id.option4_tv);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Every TextView is set on every call, so a recycled row never keeps texts from the item
        // it showed before.
        survey_model dataCenter = getItem(position);
        holder.question_tv.setText(dataCenter.getQuestion_for_survey());
        holder.option1_tv.setText(dataCenter.getOption_1());
        holder.option2_tv.setText(dataCenter.getOption_2());
        holder.option3_tv.setText(dataCenter.getOption_3());
        holder.option4_tv.setText(dataCenter.getOption_4());

        return convertView;
    }

    /**
     * Removes from the held list rather than through the superclass, then notifies so the ListView
     * redraws with one row fewer.
     */
    @Override
    public void remove(survey_model object) {
        list.remove(object);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView question_tv, option1_tv, option2_tv, option3_tv, option4_tv;
    }
}
