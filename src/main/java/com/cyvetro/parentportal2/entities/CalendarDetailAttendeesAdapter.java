/*
 * ArrayAdapter that shows each attendance's student name in one text view per row. It keeps its
 * own list reference and overrides getItem and getCount to read from it, so rows follow that list
 * rather than the base adapter's storage. getView reuses recycled rows through a holder kept in
 * the view's tag.
 */
package com.cyvetro.parentportal2.entities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarDetailAttendeesAdapter extends ArrayAdapter<PublicAttendance> {


    public String closeNote = "";
    public String closeEventNote = "";

    android.app.Activity activity;
    private List<PublicAttendance> attendances = new ArrayList<PublicAttendance>();


    public CalendarDetailAttendeesAdapter(android.app.Activity activity, List<PublicAttendance> attendances) {
        super(activity, R.layout.calendar_detail_attendees_item);
        this.activity = activity;

        // The caller's list is kept by reference rather than copied, so changes made to it through
        // the caller show up here.
        this.attendances = attendances;
    }

    @Override
    public PublicAttendance getItem(int position) {
        return attendances.get(position);
    }

    @Override
    public int getCount() {
        return attendances.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CalendarDetailViewHolder holder;
        // A new row is inflated once and its TextView is cached in the tag; recycled rows read the
        // holder back instead of searching the layout again.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.calendar_detail_attendees_item, null);

            holder = new CalendarDetailViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);

            convertView.setTag(holder);
        }
        else
        {
            holder = (CalendarDetailViewHolder)convertView.getTag();
        }
        holder.nameTV.setText(getItem(position).getStudentName());

        return convertView;
    }

    static class CalendarDetailViewHolder {
        TextView nameTV;
    }
}
