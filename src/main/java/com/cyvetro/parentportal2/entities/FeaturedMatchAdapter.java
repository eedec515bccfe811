/*
 * Shows matches as rows with the match number, start time, both competitors' names and flags, and,
 * once a match has a winner, a winner arrow and win type in place of the VS label. The constructor
 * and setMatchItems sort the match list newest first by its utc string. getView reads rows from
 * that list by position and recycles row views through a MatchViewHolder kept in the view tag.
 * Tapping a row passes the match to the MatchClickListener only when the match has a winner.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FeaturedMatchAdapter extends ArrayAdapter<Match> {
    /**
     * Backing list for getCount and getView; the adapter keeps the caller's list object itself, so
     * later changes to that list show after notifyDataSetChanged.
     */
    private List<Match> allMatches;
    /**
     * An empty string selects device-local formatting in getView; any other value is given to
     * Utils as the zone to show times in. It must not be null, because getView calls
     * equalsIgnoreCase on it.
     */
    String tournamentTimezone = "";
    /**
     * May be null, in which case row taps do nothing.
     */
    MatchClickListener matchClickListener;

    public FeaturedMatchAdapter(Activity context, List<Match> matches, String tournamentTimezone, MatchClickListener listener) {
        super(context, R.layout.featured_match_item);
        matchClickListener = listener;
        this.allMatches = matches;
        this.tournamentTimezone = tournamentTimezone;
        // Sorts the caller's list in place, so the caller sees the new order too. Equal timestamps
        // keep their order.
        Collections.sort(this.allMatches, new Comparator<Match>() {
            @Override
            public int compare(Match lhs, Match rhs) {
                Date lDate = Utils.stringToDate(lhs.utc);
                Date rDate = Utils.stringToDate(rhs.utc);

                // Newer dates sort first: if lhs is 10:00 and rhs is 11:00, the result is
                // positive, so lhs goes after rhs.
                return Long.compare(rDate.getTime(), lDate.getTime());
            }
        });
    }

    @Override
    public int getCount() {
        return allMatches.size();
    }

    @Override
    public Match getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row and looks up its views only when there is no view to recycle; a
        // recycled view brings its holder back from its tag.
        MatchViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.featured_match_item, null);
            holder = new MatchViewHolder();
            holder.imageBlue = (ImageView) convertView.findViewById(R.id.imageBlue);
            holder.imageRed = (ImageView) convertView.findViewById(R.id.imageRed);
            holder.imageWinner = (ImageView) convertView.findViewById(R.id.imageWinner);
            holder.textMatchNumber = (TextView) convertView.findViewById(R.id.textMatchNumber);
            holder.textNameBlue = (TextView) convertView.findViewById(R.id.textNameBlue);
            holder.textNameRed = (TextView) convertView.findViewById(R.id.textNameRed);
            holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            holder.textVS = (TextView) convertView.findViewById(R.id.textVS);
            holder.textWinType = (TextView) convertView.findViewById(R.id.textWinType);
            convertView.setTag(holder);
        } else {
            holder = (MatchViewHolder)convertView.getTag();
        }
        if (holder != null) {
            final Match match = allMatches.get(position);
            if (match != null) {
                //set data
                holder.textMatchNumber.setText(match.matchNumber);

                if (tournamentTimezone.equalsIgnoreCase("")) {
                    holder.textTime.setText(this.getTimeString(Utils.stringToDate(match.utc)));
                } else {
                    // Converts the utc string into the tournament zone and formats it with
                    // weekday, date and 12-hour time.
                    holder.textTime.setText(Utils.utcStringToDateStringByTimezone(match.utc, this.tournamentTimezone, "EEE, MMM dd, yyyy, hh:mm a"));
                }

                holder.textNameBlue.setText(match.blueCompetitor.name);
                holder.textNameRed.setText(match.redCompetitor.name);
                holder.imageBlue.setImageResource(DataHelper.getFlagImage(match.blueCompetitor.nationalityCode));
                holder.imageRed.setImageResource(DataHelper.getFlagImage(match.redCompetitor.nationalityCode));
                // hasWinner looks only at winnerColor; the scores below choose which arrow is
                // shown.
                if (match.hasWinner()) {
                    //pick the winner arrow by comparing the scores
                    if (match.redScore == match.blueScore) {
                        holder.imageWinner.setImageResource(R.drawable.arrow_tiewinner);
                    } else if (match.redScore > match.blueScore) {
                        holder.imageWinner.setImageResource(R.drawable.arrow_leftwinner);
                    } else {
                        holder.imageWinner.setImageResource(R.drawable.arrow_rightwinner);
                    }

                    holder.textWinType.setText(match.winType);
                    // Visibility is set in both branches because a recycled row may still show the
                    // previous match's winner state.
                    holder.imageWinner.setVisibility(View.VISIBLE);
                    holder.textWinType.setVisibility(View.VISIBLE);
                    holder.textVS.setVisibility(View.INVISIBLE);
                } else {
                    holder.imageWinner.setVisibility(View.INVISIBLE);
                    holder.textWinType.setVisibility(View.INVISIBLE);
                    holder.textVS.setVisibility(View.VISIBLE);
                }
                // A new listener is set on every bind so a recycled row never reports its previous
                // match; hasWinner is checked again at tap time.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (match.hasWinner() && matchClickListener != null) {
                            matchClickListener.onMatchClick(match);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A null list keeps the current one but still refreshes the view; a non-null list is taken by
     * reference and sorted in place, newest first, as in the constructor.
     */
    public void setMatchItems(List<Match> items) {
        if (items != null) {
            this.allMatches = items;
            Collections.sort(this.allMatches, new Comparator<Match>() {
                @Override
                public int compare(Match lhs, Match rhs) {
                    Date lDate = Utils.stringToDate(lhs.utc);
                    Date rDate = Utils.stringToDate(rhs.utc);

                    return Long.compare(rDate.getTime(), lDate.getTime());
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Formats in the device's default zone as 12-hour time followed by Utils' long date text, so
     * 14:05 becomes "02:05 PM, " and then the date.
     */
    private String getTimeString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return (sdf.format(date) + ", " + Utils.dateToLongDateString(date));
    }

    /**
     * Caches one row's views so getView looks them up once per inflated row.
     */
    static class MatchViewHolder {
        TextView textMatchNumber, textTime, textNameBlue, textNameRed, textWinType, textVS;
        ImageView imageBlue, imageRed, imageWinner;
    }

    /**
     * Receives tapped matches; getView passes only matches that have a winner.
     */
    public interface MatchClickListener {
        public void onMatchClick(Match match);
    }
}
