/*
 * Shows tournaments in a list with three collapsible sections: current, future and past. The
 * constructor and setTournamentItems sort the list by begin time, then initTournamentMap splits it
 * into the three section lists that getView reads on every bind. getView builds each section's
 * header and, inside it, one inflated sub-row per tournament, and expands only the section whose
 * title contains selectedItem. Tapping a header or its arrow changes selectedItem and calls
 * notifyDataSetChanged so every section is rebound. Taps on a sub-row or on its video area go to
 * the TournamentClickListener.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TournamentAdapter extends ArrayAdapter<Tournament> {
    private WifiInfo accessPoint;
	private Activity activity;
	/**
	 * Uppercase keyword matched against the section titles to choose the expanded section. It
	 * starts on the current section, and updateSelectedItem sets it to CURRENT, PAST, FUTURE or
	 * empty.
	 */
	private String selectedItem = "CURRENT";
	/**
	 * Caller's list, sorted in place; initTournamentMap rebuilds the three section lists below
	 * from it.
	 */
	private List<Tournament> allTournament;

    private List<Tournament> currentTournament;
    private List<Tournament> pastTournament;
    private List<Tournament> futureTournament;

    /**
     * May be null; every click handler checks it before calling.
     */
    TournamentClickListener tournamentClickListener;

    public interface TournamentClickListener{
        void onTournamentClick(Tournament clickedTournament);
        void onTournamentVideoClick(Tournament tournament);
    }

    static class TournamentViewHolder {
        TextView textTitle;
        LinearLayout tournamentsLayout;
        ImageView imageArrow;
    }

	public TournamentAdapter(
			final Activity activity,
			List<Tournament> tournament,
			TournamentClickListener tournamentClickListener,
            WifiInfo accessPoint) {
		// No items are handed to the superclass; getCount and getView are overridden so rows come
		// from the section lists instead.
		super(activity, R.layout.tournament_item);
		this.activity = activity;
        this.tournamentClickListener = tournamentClickListener;
		this.allTournament = tournament;
        this.accessPoint = accessPoint;

        // Sorting first keeps each section list in begin-time order, because initTournamentMap
        // adds entries in iteration order.
        sortTournamentList(allTournament);
        initTournamentMap();
	}

    /**
     * Splits allTournament by the device's current time. A tournament that begins later is future
     * and one that has already ended is past. One running now is current only if getIsActive is
     * true; otherwise it counts as past. Past entries are kept only when app data reports a video
     * for them, so an ended tournament without a video appears in no section.
     */
    private void initTournamentMap(){
        // Fresh lists on each call, so repeated calls do not duplicate entries.
        pastTournament = new ArrayList<>();
        this.currentTournament = new ArrayList<>();
        futureTournament = new ArrayList<>();

        // Current time rebuilt field by field down to the second. It is compared against begin and
        // end times converted to the device time zone.
        Date now = new Date(Calendar.getInstance().getTime().getYear(), Calendar.getInstance().getTime().getMonth(), Calendar.getInstance().getTime().getDate(),
                Calendar.getInstance().getTime().getHours(), Calendar.getInstance().getTime().getMinutes(), Calendar.getInstance().getTime().getSeconds());

        for(Tournament t: allTournament){
            if(t.getBeginTimeWithDeviceTimeZone().compareTo(now) > 0){
                futureTournament.add(t);
            }else if(t.getEndTimeWithDeviceTimeZone().compareTo(now) < 0){
                addPastTournament(t);
            }else if(t.getIsActive()){
                this.currentTournament.add(t);

            }else{
                addPastTournament(t);
            }
        }
    }

    private void addPastTournament(Tournament pastTournament){
        if(PortalApplication.getAppData().tournamentHasVideo(pastTournament.getId())){
            this.pastTournament.add(pastTournament);
        }
    }

    @Override
	public Tournament getItem(int position) {
		// Rows are sections, not tournaments, so no single Tournament backs a position.
		return null;
	}
   	
	// Three fixed sections: current, future and past tournaments
	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
        TournamentViewHolder viewHolder;
		// Listeners are attached only when a row is first inflated. They read the title at click
		// time, so they stay correct after the row is recycled for another section.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.tournament_item, null);
			viewHolder = new TournamentViewHolder();

			viewHolder.tournamentsLayout = (LinearLayout) convertView
					.findViewById(R.id.tournamentsLayout);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.tournamentsLayout
					.getLayoutParams();
			params.setMargins(0, 10, 0, 0);
			// Collapsed by default; the selection check at the end of getView sets the final
			// visibility.
			viewHolder.tournamentsLayout.setVisibility(View.GONE);
			
			viewHolder.imageArrow = (ImageView) convertView 
					.findViewById(R.id.imageArrow);

			viewHolder.textTitle = (TextView) convertView
					.findViewById(R.id.textTitle);

			viewHolder.textTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The uppercased title, count prefix included, is matched by keyword in
					// updateSelectedItem. Rebinding all rows then expands only the chosen section.
					String s = ((TextView) view).getText().toString()
							.toUpperCase();
					updateSelectedItem(s);
					notifyDataSetChanged();
				}
			});

			viewHolder.imageArrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
                    // The arrow has no text of its own, so the title is looked up in the arrow's
                    // parent view. If no title is found, the tap is ignored.
                    TextView textTitle = (TextView) ((View) view.getParent()).findViewById(R.id.textTitle);

                    if(textTitle != null) {
                        String s = textTitle.getText().toString().toUpperCase();
                        updateSelectedItem(s);
                        notifyDataSetChanged();
                    }
				}
			});

			convertView.setTag(viewHolder);
		} else
			viewHolder = (TournamentViewHolder) convertView.getTag();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        List<Tournament> sectionTournaments = null;
		if (viewHolder != null) {
			// Position order is 0 current, 1 future, 2 past. The header shows the section size in
			// brackets before the label; for example, two future tournaments give "(2) " followed
			// by the future label.
			switch (position) {
			case 0:
                sectionTournaments = currentTournament;
                viewHolder.textTitle
						.setText("(" + sectionTournaments.size() + ") "
								+ activity.getString(R.string.label_title_current_tournament));
				break;

			case 1:
                sectionTournaments = futureTournament;
                viewHolder.textTitle
						.setText("("	+ sectionTournaments.size() + ") "
								+ activity.getString(R.string.label_title_future_tournament));
				break;

			case 2:
                sectionTournaments = pastTournament;
				viewHolder.textTitle
						.setText("("	+ sectionTournaments.size() + ") "
								+ activity.getString(R.string.label_title_past_tournament));
				break;
			}

            // A recycled row may still hold another section's sub-rows, so they are cleared before
            // rebuilding.
            viewHolder.tournamentsLayout.removeAllViews();

			if (sectionTournaments.size() > 0) {
				for (int i = 0; i < sectionTournaments.size(); i++) {
                    // Final so that each click listener captures its own tournament.
                    final Tournament tournament = sectionTournaments.get(i);
					View subView = inflater.inflate(
							R.layout.tournament_sub_item, null);
                    TextView textName = (TextView) subView.findViewById(R.id.textName);
                    textName.setText(tournament.getName());

                    TextView timeTextView = (TextView) subView.findViewById(R.id.textTime);
					// Shows the raw begin time, not the device-time-zone value used to pick the
					// section.
					timeTextView
							.setText(Utils.dateToLongDateString(tournament
									.getBeginTime()));

                    subView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(tournamentClickListener != null)
                                tournamentClickListener.onTournamentClick(tournament);
                        }
                    });

                    LinearLayout videoLayout = (LinearLayout) subView
							.findViewById(R.id.layoutVideo);
                    videoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(tournamentClickListener != null){
                                tournamentClickListener.onTournamentVideoClick(tournament);
                            }
                        }
                    });
					// The video area is shown only when app data lists a video for this
					// tournament; current and future rows are checked too.
					if (PortalApplication.getAppData().tournamentHasVideo(tournament.getId()))
						videoLayout.setVisibility(View.VISIBLE);
					else
						videoLayout.setVisibility(View.GONE);

					viewHolder.tournamentsLayout.addView(subView);
				}

				viewHolder.tournamentsLayout.invalidate();
			}

			// Expansion follows the header text. The section whose uppercased title contains
			// selectedItem is shown, coloured light blue and given the blue arrow; the others are
			// collapsed and shown in white. This relies on the title labels containing CURRENT,
			// FUTURE or PAST.
			String sectionText = viewHolder.textTitle.getText().toString();
			if (sectionText.toUpperCase().indexOf(selectedItem) >= 0) {
				viewHolder.textTitle.setTextColor(activity.getResources()
						.getColor(R.color.light_blue));
				viewHolder.tournamentsLayout.setVisibility(View.VISIBLE);
				viewHolder.imageArrow.setBackgroundResource(R.drawable.bg_tournament_arrow_blue);
			} else {
				viewHolder.textTitle.setTextColor(activity.getResources()
						.getColor(R.color.white));
				viewHolder.tournamentsLayout.setVisibility(View.GONE);
				viewHolder.imageArrow.setBackgroundResource(R.drawable.bg_tournament_arrow);
			}
		}
		return convertView;
	}


	/**
	 * Sorts ascending by raw begin time, in place, using pairwise swaps: slot i is compared with
	 * every later slot and takes any earlier-starting tournament. With begin times 3,1,2, the pass
	 * for i=0 swaps in 1, giving 1,3,2; the pass for i=1 swaps in 2, giving 1,2,3. The cost grows
	 * with the square of the list size.
	 */
	private void sortTournamentList(List<Tournament> tournamentList)
	{
		for(int i = 0 ; i < tournamentList.size() - 1 ; ++i){
			Tournament sorterTournament = tournamentList.get(i);
			for(int j = i + 1 ; j < tournamentList.size() ; ++j){
				Tournament sortedTournament = tournamentList.get(j);

				if(sorterTournament.getBeginTime().compareTo(sortedTournament.getBeginTime()) > 0){
					tournamentList.set(i, tournamentList.get(j));
					tournamentList.set(j, sorterTournament);
					// Keeps the comparison value in step with the element now at slot i.
					sorterTournament = sortedTournament;
				}
			}
		}
	}

    /**
     * A null list keeps the current sections but still triggers a rebind.
     */
    public void setTournamentItems(List<Tournament> tournament){
        if(tournament != null) {
            allTournament = tournament;

            sortTournamentList(allTournament);
            initTournamentMap();
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the access point, reclassifies the tournaments against the current time and rebinds
     * all sections.
     */
    public void updateWifiSpots(WifiInfo accessPoint){
        this.accessPoint = accessPoint;
        initTournamentMap();
        notifyDataSetChanged();
    }

	/**
	 * Keywords are checked in the order CURRENT, PAST, FUTURE, so a title containing more than one
	 * takes the first match. A title with none of them sets an empty selection.
	 */
	private void updateSelectedItem(String sectionText) {
		if (sectionText.indexOf("CURRENT") >= 0)
			selectedItem = "CURRENT";
		else if (sectionText.indexOf("PAST") >= 0)
			selectedItem = "PAST";
		else if (sectionText.indexOf("FUTURE") >= 0)
			selectedItem = "FUTURE";
		else
			selectedItem = "";
	}
}
