/*
 * Lists one match's scoring and penalty events as alternating gray rows showing round time, round,
 * competitor name in that competitor's color, event type and points. The constructors and
 * setRingEventItems copy the caller's events into a private filtered list, which getView reads by
 * position. sortRingEvents reorders that copy newest first on request. Row views are recycled
 * through a RingEventViewHolder kept in the view tag, and names come from the Match given at
 * construction.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MatchEventAdapter extends ArrayAdapter<RingEvent> {
    private List<RingEvent> allEvents;
    /**
     * Layout inflated for each row; the four-argument constructor replaces it, and any replacement
     * must contain the five TextView ids that getView reads.
     */
    private int itemLayoutId = R.layout.match_event_item;
    /**
     * Supplies the names shown; each event's score color picks its red or blue competitor.
     */
    private Match match;

    public MatchEventAdapter(Activity context, Match match, List<RingEvent> allEvents) {
        super(context, R.layout.match_event_item);
        this.allEvents = new ArrayList<>();
        // The constructors and setRingEventItems copy only the four event types this adapter shows.
        for (RingEvent ringEvent : allEvents) {
            if (ringEvent.type == Constants.RING_EVENT_TYPE.SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.PENALTY || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY)
                this.allEvents.add(ringEvent);
        }
        this.match = match;
    }

    public MatchEventAdapter(Activity context, Match match, List<RingEvent> allEvents, int settingViewId) {
        // The base adapter still gets the default layout, but rows use itemLayoutId because
        // getView inflates rows itself.
        super(context, R.layout.match_event_item);
        itemLayoutId = settingViewId;
        this.allEvents = new ArrayList<>();
        for (RingEvent ringEvent : allEvents) {
            if (ringEvent.type == Constants.RING_EVENT_TYPE.SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.PENALTY || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY)
                this.allEvents.add(ringEvent);
        }
        this.match = match;
    }

    @Override
    public int getCount() {
        return allEvents.size();
    }

    @Override
    public RingEvent getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingEventViewHolder holder;
        // Read before the view check, so position must be below getCount.
        RingEvent event = allEvents.get(position);
        if (convertView == null) {
            convertView = View.inflate(getContext(), itemLayoutId, null);
            holder = new RingEventViewHolder();
            holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            holder.textCompetitor = (TextView) convertView.findViewById(R.id.textCompetitor);
            holder.textPoints = (TextView) convertView.findViewById(R.id.textPoints);
            holder.textRound = (TextView) convertView.findViewById(R.id.textRound);
            holder.textType = (TextView) convertView.findViewById(R.id.textType);

            convertView.setTag(holder);
        } else {
            holder = (RingEventViewHolder) convertView.getTag();
        }
        if (holder != null) {

            // Set on every bind because a recycled row keeps its old background: position 0 is
            // gray, 1 is dark gray, 2 is gray again.
            if (position%2 == 0) {
                convertView.setBackgroundColor(Color.GRAY);
            } else {
                convertView.setBackgroundColor(Color.DKGRAY);
            }

            //set data
            if (event != null) {
                holder.textTime.setText(DataHelper.getTimeString(event.matchEvent.roundTime));
                holder.textRound.setText(event.matchEvent.roundId);
                // Any color other than RED, null included, shows the blue competitor in blue.
                if (event.matchEvent.scoreColor == Constants.MATCH_SCORE_COLOR.RED) {
                    holder.textCompetitor.setTextColor(Color.RED);
                    holder.textCompetitor.setText(this.match.redCompetitor.name);
                } else {
                    holder.textCompetitor.setTextColor(Color.BLUE);
                    holder.textCompetitor.setText(this.match.blueCompetitor.name);
                }

                switch (event.type) {
                    case SCORE:
                        holder.textType.setText(event.matchEvent.pointType);
                        holder.textPoints.setText(String.valueOf(event.matchEvent.points));
                        break;
                    case ADJUST_SCORE:
                        // Blank text clears a type left over from a recycled row.
                        holder.textType.setText("");
                        holder.textPoints.setText(String.valueOf(event.matchEvent.points));
                        break;
                    case PENALTY:
                        holder.textType.setText(event.matchEvent.penaltyType);
                        // Penalties show a letter instead of a number. An adjustment shows +P when
                        // its action is Add, in any case, and -P for any other action, so action
                        // must not be null here.
                        holder.textPoints.setText("P");
                        break;
                    case ADJUST_PENALTY:
                        holder.textType.setText(event.matchEvent.penaltyType);
                        if (event.matchEvent.action.equalsIgnoreCase("Add"))
                            holder.textPoints.setText("+P");
                        else
                            holder.textPoints.setText("-P");
                        break;
                    // The filter in the constructors and setRingEventItems admits only the four
                    // cases above, so no other type reaches this point.
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Copies the shown event types of the caller's list; when needSort is set, the copy is sorted.
     */
    public void setRingEventItems(List<RingEvent> items, boolean needSort) {
        // A null list keeps the current events but still refreshes the view; otherwise the old
        // list is replaced, not merged.
        if (items != null) {
            this.allEvents = new ArrayList<>();
            for (RingEvent ringEvent : items) {
                if (ringEvent.type == Constants.RING_EVENT_TYPE.SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_SCORE || ringEvent.type == Constants.RING_EVENT_TYPE.PENALTY || ringEvent.type == Constants.RING_EVENT_TYPE.ADJUST_PENALTY)
                    this.allEvents.add(ringEvent);
            }
            if (needSort) {
                sortRingEvents();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the current filtered copy in place without notifying, so when it is called alone,
     * notifyDataSetChanged must follow. Each comparison parses both utc strings again.
     */
    public void sortRingEvents() {
        Collections.sort(this.allEvents, new Comparator<RingEvent>() {
            @Override
            public int compare(RingEvent lhs, RingEvent rhs) {
                Date lDate = Utils.stringToDate(lhs.matchEvent.utc);
                Date rDate = Utils.stringToDate(rhs.matchEvent.utc);

                // Sorts newest first by the event utc; events with equal times keep their order.
                return Long.compare(rDate.getTime(), lDate.getTime());
            }
        });
    }

    @Override
    public void clear() {
        // Empties allEvents, the list that getCount and getView use, rather than only
        // ArrayAdapter's own storage, then refreshes the view.
        if (allEvents != null)
            allEvents.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's five TextViews so each inflated row is looked up once.
     */
    static class RingEventViewHolder {
        TextView textPoints, textTime, textCompetitor, textType, textRound;
    }

}
