/*
 * Fills a calendar ListView with CalendarItem rows, in either a full layout or a compact one that
 * is picked once in the constructor. When the adapter is built for a closed day, it ignores the
 * events and shows a single row holding the two closing notes instead. getView inflates a row and
 * caches its child views in a CalendarItemViewHolder stored as the row's tag, then reuses that
 * holder for recycled rows. Rows are filled from the item's schedule entry, its times, and belt,
 * age and activity text looked up through DataHelper for the current studio. setCalendarEvents
 * swaps the data and triggers a redraw.
 */
package com.cyvetro.parentportal2.entities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CalendarItemAdapter extends ArrayAdapter<CalendarItem> {

    android.app.Activity activity;
    private boolean isInFullMode;
    private boolean isClosedList;
    private List<CalendarItem> events = new ArrayList<CalendarItem>();

    /**
     * Text shown in the single row of a closed list; it is rewritten every time that row is bound.
     */
    public String closeNote = "";
    public String closeEventNote = "";

    /**
     * The parent constructor gets no list, so ArrayAdapter's own storage stays empty; the count,
     * the items and the row views all come from the overrides below, which read the events field
     * instead.
     */
    public CalendarItemAdapter(android.app.Activity activity, List<CalendarItem> events, boolean isInFullMode, boolean isClosed, String closeNote, String closeEventNote) {
        super(activity, R.layout.calendar_event_item);

        this.events = events;
        this.isInFullMode = isInFullMode;
        this.isClosedList = isClosed;
        this.activity = activity;

        this.closeNote = closeNote;
        this.closeEventNote = closeEventNote;
    }

    @Override
    public CalendarItem getItem(int position) {
        // A closed list has no real items, so its single placeholder row maps to null.
        if (isClosedList)
            return null;

        return events.get(position);
    }

    @Override
    public int getCount() {
        // Exactly one row for a closed day, whatever the size of the events list.
        if (isClosedList)
            return 1;

        return events.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        CalendarItemViewHolder viewHolder;

        if (convertView == null) {
            // The layout choice depends only on isInFullMode, which is never reassigned. A
            // recycled convertView therefore always has the same layout as the row being bound.
            if (isInFullMode) {
                rowView = View.inflate(getContext(), R.layout.calendar_item, null);
                viewHolder = new CalendarItemViewHolder();
                viewHolder.imageIndent = (ImageView) rowView.findViewById(R.id.imageIndent);
                viewHolder.layoutClosed = (LinearLayout) rowView.findViewById(R.id.layoutClosed);
                viewHolder.textClosed = (TextView) rowView.findViewById(R.id.textClosed);
                viewHolder.textClosedNote = (TextView) rowView.findViewById(R.id.textClosedNote);
                viewHolder.textClosedEventNote = (TextView) rowView.findViewById(R.id.textClosedEventNote);
                viewHolder.textEventName = (TextView) rowView.findViewById(R.id.textEventName);
                viewHolder.textEventTime = (TextView) rowView.findViewById(R.id.textEventTime);
                viewHolder.textLevel = (TextView) rowView.findViewById(R.id.textLevel);
                viewHolder.textClass = (TextView) rowView.findViewById(R.id.textClass);
                viewHolder.textAge = (TextView) rowView.findViewById(R.id.textAge);
                viewHolder.textStatus = (TextView) rowView.findViewById(R.id.textStatus);
                viewHolder.arrowMore = (ImageView) rowView.findViewById(R.id.arrowMore);
                viewHolder.fullStatusTV = (TextView) rowView.findViewById(R.id.fullStatusTV);

            } else {
                rowView = View.inflate(getContext(), R.layout.calendar_event_item, null);
                viewHolder = new CalendarItemViewHolder();
                viewHolder.imageIndent = (ImageView) rowView.findViewById(R.id.imageIndent);
                viewHolder.layoutClosed = (LinearLayout) rowView.findViewById(R.id.layoutClosed);
                viewHolder.textClosed = (TextView) rowView.findViewById(R.id.textClosed);
                viewHolder.textClosedNote = (TextView) rowView.findViewById(R.id.textClosedNote);
                viewHolder.textClosedEventNote = (TextView) rowView.findViewById(R.id.textClosedEventNote);
                viewHolder.textEventName = (TextView) rowView.findViewById(R.id.textEventName);
                viewHolder.textEventTime = (TextView) rowView.findViewById(R.id.textEventTime);
                viewHolder.textLevel = (TextView) rowView.findViewById(R.id.textLevelAge);
                viewHolder.textStatus = (TextView) rowView.findViewById(R.id.textStatus);
                viewHolder.arrowMore = (ImageView) rowView.findViewById(R.id.arrowMore);
                viewHolder.fullStatusTV = (TextView) rowView.findViewById(R.id.fullStatusTV);
            }

            // Closed-mode visibility is set only when a row is inflated. This is enough because
            // isClosedList never changes, so a recycled row was already set up the same way.
            if (isClosedList) {
                if (isInFullMode) {
                    viewHolder.layoutClosed.setVisibility(View.VISIBLE);
                    viewHolder.imageIndent.setVisibility(View.GONE);
                    viewHolder.textEventName.setVisibility(View.GONE);
                    viewHolder.textEventTime.setVisibility(View.GONE);
                    viewHolder.textClass.setVisibility(View.GONE);
                    viewHolder.textLevel.setVisibility(View.GONE);
                    viewHolder.textAge.setVisibility(View.GONE);
                    viewHolder.textStatus.setVisibility(View.GONE);
                    viewHolder.arrowMore.setVisibility(View.GONE);

                } else {
                    viewHolder.layoutClosed.setVisibility(View.VISIBLE);
                    viewHolder.imageIndent.setVisibility(View.GONE);
                    viewHolder.textEventName.setVisibility(View.GONE);
                    viewHolder.textEventTime.setVisibility(View.GONE);
                    viewHolder.textStatus.setVisibility(View.GONE);
                    viewHolder.arrowMore.setVisibility(View.GONE);
                }
            }

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (CalendarItemViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // A closed row only needs its two notes refreshed; returning here skips the event lookup.
        if (isClosedList) {
            viewHolder.textClosedNote.setText(closeNote);
            viewHolder.textClosedEventNote.setText(closeEventNote);
            return rowView;
        }

        CalendarItem event = events.get(position);
        // Rows for null list entries are returned as they are. Their text may then still show
        // whatever the recycled row held before.
        if (event == null || viewHolder == null)
            return rowView;

        if (isInFullMode) {
            viewHolder.textEventName.setText(event.getPublicScheduleItem().getName());
        } else {
            // In compact mode the name is cut to a length read from a string resource and parsed
            // as an int. A resource that is not a whole number would throw NumberFormatException
            // here.
            viewHolder.textEventName.setText(Utils.truncateText(event.getPublicScheduleItem().getName(), Integer.parseInt(this.activity.getResources().getString(R.string.max_calendar_event_name_characters))));
        }

        // Test classes are red; other rows get back the default colour (the time's, never
        // changed), since a recycled row may come from a test class.
        if (event.getPublicScheduleItem().getIsTestClass()) {
            viewHolder.textEventName.setTextColor(this.activity.getResources().getColor(R.color.dark_red));
        } else {
            viewHolder.textEventName.setTextColor(viewHolder.textEventTime.getTextColors());
        }

        // Belt, age and activity labels are resolved against the studio id stored in DataHelper,
        // so they depend on which studio is currently selected.
        String studioId = DataHelper.getStudioIdOnRef();
        if (isInFullMode) {
            // Full mode shows a begin-end range plus separate labelled age, level and activity
            // lines. Compact mode shows only the begin time, with level and age joined by " - " in
            // a single view.
            viewHolder.textEventTime.setText(Utils.dateToTimeString(event.getBeginTime()) + " - " + Utils.dateToTimeString(event.getEndTime()));
            viewHolder.textAge.setText(this.activity.getString(R.string.label_calendar_item_age) + " " + DataHelper.getAgeRangesString(studioId, event.getAgeRanges()));
            viewHolder.textLevel.setText(this.activity.getString(R.string.label_calendar_item_level) + " " + DataHelper.getBeltLevelString(studioId, event.getMinBelt(), event.getMaxBelt()));
            viewHolder.textClass.setText(DataHelper.getActivitiesString(studioId, event.getActivities()));
        } else {
            viewHolder.textEventTime.setText(Utils.dateToTimeString(event.getBeginTime()));
            viewHolder.textLevel.setText(DataHelper.getBeltLevelStringCalendar(studioId, event.getMinBelt(), event.getMaxBelt()) + " - " + DataHelper.getAgeRangesString(studioId, event.getAgeRanges()));
        }
        // Only CANCELLED changes the row. It shows the status text in place of the more arrow, so
        // CLOSED and MOVED items look like NORMAL ones here.
        if (event.getStatus() == Constants.CalendarItemStatus.CANCELLED) {
            viewHolder.textStatus.setVisibility(View.VISIBLE);
            viewHolder.arrowMore.setVisibility(View.GONE);
        } else {
            viewHolder.textStatus.setVisibility(View.GONE);
            viewHolder.arrowMore.setVisibility(View.VISIBLE);
        }

        /* Show "FULL" only when a positive max on-site attendee count has been reached by the attendants */

        if (  event.getPublicScheduleItem().getMaxOnSiteAttendees()>0 &&  event.getPublicScheduleItem().getMaxOnSiteAttendees()<=event.getAttendants()) {
            // For example, with a maximum of 20, the indicator appears once attendants reach 20.
            // With a maximum of 0, it never appears, however many attend.
            viewHolder.fullStatusTV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so rows keep the same layout
            // whether or not they are full.
            viewHolder.fullStatusTV.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * A null list is replaced by an empty one, so getCount returns 0 rather than failing. The
     * given list is kept by reference, so later changes made to it by the caller show up on the
     * next redraw.
     */
    public void setCalendarEvents(List<CalendarItem> events) {
        if (events == null)
            this.events = new ArrayList<CalendarItem>();
        else
            this.events = events;

        this.notifyDataSetChanged();
    }

    /**
     * Holds the child views looked up once per inflated row, so binding a recycled row needs no
     * further findViewById calls. Fields that don't exist in the chosen layout stay null.
     */
    static class CalendarItemViewHolder {
        ImageView imageIndent;
        LinearLayout layoutClosed;
        TextView textClosed;
        TextView textClosedNote;
        TextView textClosedEventNote;
        TextView textEventName;
        TextView textEventTime;
        TextView textLevel;
        TextView textClass;
        TextView textAge;
        TextView textStatus;
        ImageView arrowMore;
        TextView fullStatusTV;
    }
}
