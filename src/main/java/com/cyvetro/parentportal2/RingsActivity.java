/*
 * Shows one tile per ring of the tournament passed in the intent, each with the ring's first
 * match, and keeps those tiles live from server messages. Every time the screen resumes or the
 * connection returns, it sends a hello request; the ring list that comes back is laid out by ring
 * index and handed to the grid. Later ring events either update a match in place or install a new
 * match on its ring, and then the grid is rebound. Each tile's countdown ticker writes its time
 * back into the match through the tile's position, and tapping a tile opens the live match screen
 * for that ring.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;
import com.vn.daltenor.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class RingsActivity extends MatchBaseActivity{
							
	private LinearLayout ringLayout;
	private ListView<Ring> ringGridView;
	private List<Ring> dataSource;
	private Tournament selectedTournament;
	// The ticker last bound to each position: the grid also binds tiles that it then drops (to
	// measure one), and their tickers must not run on into the ring's match.
	private final Map<Integer, CountdownTicker> tickers = new HashMap<Integer, CountdownTicker>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rings_screen);
		
		activityName = RingsActivity.class.getSimpleName();
		// Starts empty so the later callbacks can clear, grow and index it before any ring data
		// has arrived.
		dataSource = new ArrayList<Ring>();
		
		initUIControls();
		loadData();
	}
	@Override
	public void initUIControls() {
		super.initUIControls();
		ringLayout = (LinearLayout)findViewById(R.id.ringLayout);

		initRingGrid();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		//stop timers
		stopTimers();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(RingsActivity.class.getSimpleName(), true);
		// The hello request goes out only while the device reports a connection, and the menu is
		// rebuilt so the Videos item matches the current tournament. If the send returns false,
		// the waiting screen is closed at once; otherwise it stays up until onHelloRequestReceived
		// or noTcpConnectionAvailable closes it.
		if(Utils.checkInternetConnection(this) == true){
			invalidateOptionsMenu();
			
			displayWaitingScreen("Connecting...", activityName);
			//try send hello to server
			
			if(selectedTournament != null){
				if(this.sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId()) == false){
					//stop waiting dialog
					dismissWaitingScreen();
				}
			}
			else
				dismissWaitingScreen();
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(RingsActivity.class.getSimpleName(), false);
	}
	
	private void initRingGrid(){
		// Guards against a second grid being created and added to the layout if initUIControls
		// runs again.
		if(this.ringGridView != null)
			return;
		
		ringGridView = new ListView<Ring>(this){
			@Override
			protected int getItemGridLayoutId(){
				return R.layout.ring_item;
			}
			@Override
			protected int getItemLayoutId(){
				// Only the grid layout is used, so the plain list item layout and setupItem are
				// left empty.
				return 0;
			}
			@Override
			protected boolean supportGridMode(){
				return true;
			}
			@Override
			protected int getGridColumnWidthDimenId(){
				return R.dimen.ring_item_width;
			}
			@Override
			protected void setupItem(int index, Ring item, View view) {
			}
			
			@Override
			protected void setupGridItem(final int index, Ring item, View view) {
				// A null item leaves the recycled view exactly as it was last bound.
				if(item == null)
					return;
				
				view.setVisibility(View.VISIBLE);
				
				//fetch views
				final LinearLayout parentLayout = (LinearLayout)view.findViewById(R.id.parentLayout);
				ImageView imageNotConnected = (ImageView)view.findViewById(R.id.imageNotConnected);
				
				//get first match in the list
				Match match = item.getFirstMatch();
				// A ring with no first match shows only the not-connected image, and none of the
				// match fields below are touched.
				if(match == null){
					//ring no data
					parentLayout.setVisibility(View.GONE);
					imageNotConnected.setVisibility(View.VISIBLE);
				}
				else{
					parentLayout.setVisibility(View.VISIBLE);
					imageNotConnected.setVisibility(View.GONE);
					
					//get references
					final LinearLayout cupLayout = (LinearLayout)view.findViewById(R.id.layoutCup);
					final RelativeLayout roundLayout = (RelativeLayout)view.findViewById(R.id.layoutRound);
					// The cup panel replaces the round panel as soon as the match has a winner,
					// whatever the current event type is.
					if(match.hasWinner() == true){
						roundLayout.setVisibility(View.GONE);
						cupLayout.setVisibility(View.VISIBLE);
					} else {
						roundLayout.setVisibility(View.VISIBLE);
						cupLayout.setVisibility(View.GONE);
					}
					
					final CountdownTicker textTime = (CountdownTicker)view.findViewById(R.id.textTime);
					// put returns the ticker that was bound to this position before. That ticker
					// is paused only if it is a different view and no other position still holds
					// it. For example, a measuring tile bound at position 2 and then replaced by
					// the real tile is paused, because no position keeps it any more.
					CountdownTicker dropped = tickers.put(index, textTime);
					if(dropped != null && dropped != textTime && !tickers.containsValue(dropped))
						dropped.pause();
					textTime.setListener(new CountdownTicker.CountdownTickerListener() {
						@Override
						public void onTick(int currentTime){
							// index is the grid position, and it equals the ring's slot in
							// dataSource because ring n is stored at n - 1.
							updateRoundTime(index, currentTime);
						}
						
						@Override
						public void onTimerEnded() {
							updateRoundTime(index, 0);
						}
					});

					
					((TextView)view.findViewById(R.id.textRingNumber)).setText("Ring " + item.index);
					((TextView)view.findViewById(R.id.textMatchNumber)).setText(match.matchNumber);
					((TextView)view.findViewById(R.id.textRound)).setText(match.currentRound);
					((TextView)view.findViewById(R.id.textNameBlue)).setText(match.blueCompetitor.name);
					((TextView)view.findViewById(R.id.textNameRed)).setText(match.redCompetitor.name);
					((TextView)view.findViewById(R.id.textScoreBlue)).setText(String.valueOf(match.blueScore));
					((TextView)view.findViewById(R.id.textScoreRed)).setText(String.valueOf(match.redScore));
					
					// A flag is set only when the code has at least two characters, and only the
					// first two are used, so "USA" looks up "US".
					if(match.blueCompetitor.nationalityCode != null
							&& match.blueCompetitor.nationalityCode.length() > 1)
						((ImageView)view.findViewById(R.id.imageBlue)).setImageResource(DataHelper.getFlagImage(match.blueCompetitor.nationalityCode.substring(0, 2)));
					if(match.redCompetitor.nationalityCode != null
							&& match.redCompetitor.nationalityCode.length() > 1)
						((ImageView)view.findViewById(R.id.imageRed)).setImageResource(DataHelper.getFlagImage(match.redCompetitor.nationalityCode.substring(0, 2)));
					
					// Each bind starts from a paused ticker, so a rebind never leaves a ticker
					// running on stale data.
					textTime.pause();
					// A match counts as not started on a NEW_MATCH event or when no round name is
					// set yet.
					if(match.currentEventType == Constants.RING_EVENT_TYPE.NEW_MATCH
							|| (match.currentRound == null || match.currentRound.isEmpty() == true))
						textTime.isMatchStarted = false;
					else
						textTime.isMatchStarted = true;
						
					textTime.setDisplayTime(match.currentRoundTime);
					
					// Ticking resumes only for event types outside this list, such as SCORE or
					// NEW_MATCH. For TIME_OUT, ROUND_END, the adjust events, NONE, MATCH_END and
					// WINNER the ticker stays paused at the time the server sent. When it resumes,
					// the ticking time is first raised by one.
					if(match.currentEventType != Constants.RING_EVENT_TYPE.TIME_OUT
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.ROUND_END
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_TIME
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_PENALTY
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.ADJUST_SCORE
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.NONE
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.MATCH_END
							&&
							match.currentEventType != Constants.RING_EVENT_TYPE.WINNER){
						//resume ticking
						textTime.tickingTime ++;
						textTime.resume();
					}
						
					
					//reset/update other time and information relegate to time
					switch (match.currentEventType) {
					case TIME_OUT:
					case ROUND_END:
						break;
					case ADJUST_TIME:
						break;
					case ADJUST_PENALTY:
						break;
					case ADJUST_SCORE:
						break;
					case SCORE:
						break;
					case NEW_MATCH:
						break;
					case MATCH_END:
						break;
					case NONE:
						break;
					case WINNER:
						if(match.hasWinner() == true){
							roundLayout.setVisibility(View.GONE);
							cupLayout.setVisibility(View.VISIBLE);
							
							((TextView)cupLayout.findViewById(R.id.textWinType)).setText(match.winType);
							// The cup is placed on the left when red leads, on the right when blue
							// leads, and in the centre on a tie.
							if(match.redScore > match.blueScore)
								cupLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							else
								if(match.redScore < match.blueScore)
									cupLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
								else
									cupLayout.setGravity(Gravity.CENTER);
							cupLayout.invalidate();
						} else {
							roundLayout.setVisibility(View.VISIBLE);
							cupLayout.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
				//1 click controller
				view.setTag(item);
				// The tag carries the ring to onItemClickListener, which reads it back with
				// getTag.
				view.setOnClickListener(onItemClickListener);
			
			}
		};
		// This listener on the grid itself only logs. Tile taps are handled by
		// onItemClickListener.
		ringGridView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.getAnonymousLogger().info("You have long pressed on this item");
			}
		});
		ringGridView.setDeviderHeight(0);
		ringLayout.addView(ringGridView);
		ringGridView.showGrid();
	}
	
	/******************************************************************/
	/*********************** Methods *********************************/
	/******************************************************************/
	private void loadData()
	{
		// With no "Tournament" extra, selectedTournament stays null, so no hello request is ever
		// sent and the waiting screen is simply dismissed.
		Object object = getIntent().getSerializableExtra("Tournament");
		if(object != null){
			selectedTournament = (Tournament)object;
			this.setTitle(selectedTournament.getName());
			
		}
	}
	@Override
	protected void noTcpConnectionAvailable() {
		//dismiss waiting screen
		dismissWaitingScreen();	
	}
	

	
	@Override
	protected void onHelloRequestReceived(List<Ring> rings) {
		super.onHelloRequestReceived(rings);
		
		//finding last index
		int ringMax = 0;
		for (Ring ring : rings) {
			if(ring.index > ringMax)
				ringMax = ring.index;
		}
		if(ringMax > 0){
			
			if(dataSource.size() > 0)
				dataSource.clear();
			
			//dummy them
			for (int i = 1; i <= ringMax; i++) {
				dataSource.add(new Ring());
			}
			
			//set real data
			for (Ring ring : rings) {
				dataSource.set(ring.index - 1, ring);
			}
			
			ringGridView.setItems(dataSource);
		}
		//dismiss waiting screen
		dismissWaitingScreen();
	}
	
	@Override
	protected void onRingEventReceived(RingEvent ringEvent) {
		super.onRingEventReceived(ringEvent);
		
		// Events other than NEW_MATCH change only the first ring that holds a match with the
		// event's match number. If no ring holds it, nothing changes, but the grid is still
		// rebound.
		if(ringEvent.type != Constants.RING_EVENT_TYPE.NEW_MATCH){
			//iterate into all current rings to find the match
			for (Ring ring : dataSource) {
				Match match = ring.getMatch(ringEvent.matchEvent.matchNumber);
				if(match != null){
					DataHelper.updateMatchInfoWithMatchEvent(match, ringEvent);
					
					//break iterator
					break;
				}
			}
		}
		else { 
			//new match
			
			int ringIndex = 1;
			try {
				// The ring id is used as the 1-based index. If it cannot be parsed, the new match
				// goes to ring 1.
				ringIndex = Integer.parseInt(ringEvent.ringId);
			} catch (Exception e) {
			}
			
			Ring ring = new Ring();
			ring.Id = ringEvent.ringId;
			ring.index = ringIndex;
			ring.addMatch(ringEvent.match);
			
			// For example, a list of size 2 and ring index 5 gets placeholders at 3 and 4 and then
			// the new ring, which lands in slot 4. An index that is already covered replaces that
			// slot, together with all of its earlier matches.
			if(dataSource.size() < ringIndex){
				for (int i = dataSource.size() + 1; i < ringIndex; i++) {
					dataSource.add(new Ring());
				}
				dataSource.add(ring);
			}
			else
				dataSource.set(ringIndex - 1, ring);
		}
		
		//refresh data display
		ringGridView.setItems(dataSource);
		
	}
	
	
	@Override
	protected void tcpConnectionDidConnect() {
		// The hello is resent only on a reconnection attempt, and the super call comes after it.
		if(isTryingReconnection == true){
			displayWaitingScreen("Connecting...", activityName);
			//try send hello to server
			if(selectedTournament != null){
				if(this.sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId()) == false){
					//stop waiting dialog
					dismissWaitingScreen();
				}
			}
			else
				dismissWaitingScreen();
		}
		
		super.tcpConnectionDidConnect();
	}
	
	protected void tcpConnectionDidReconnect() {
		try {
			//try to resend hello after 3secs delay
			final Handler handler = new Handler();
			// new Handler() binds to the calling thread's Looper, and the hello is resent 3000 ms
			// later if a tournament is loaded.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(selectedTournament != null)
						RingsActivity.this.sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	
	/******************************************************************/
	/*********************** Events *********************************/
	/******************************************************************/	
	/*
	 define event
	 */
	 View.OnClickListener onItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The live ticker time is copied into the first match before navigating, so the detail
			// screen starts from the time shown on the tile. Any exception inside the block is
			// caught and ignored, and the tap then does nothing.
			CountdownTicker textTime = (CountdownTicker)v.findViewById(R.id.textTime);
			
			try {
				Ring ring = (Ring)v.getTag();
				if(ring.getFirstMatch() != null){
					//update time if needed
					ring.getFirstMatch().currentRoundTime = textTime.tickingTime;
					
					gotoLiveMatchScreen(ring);
				}
			}catch(Exception e){}
		}
	};
	

	
	private void gotoLiveMatchScreen(Ring ring){
		if(selectedTournament == null ||
			ring == null){
			Utils.showMessageDialog(this, "Tournament", "Can not receive data for this match. Please check again Wireless Connection on the phone.", activityName, null);
			
			return;
		}
		Intent intent = new Intent(this, LiveMatchDetailActivity.class);
		intent.putExtra("Tournament", selectedTournament);
		intent.putExtra("Ring", ring);
		// Request code 1. onActivityResult resends the hello for any result, so the rings are
		// refreshed on return.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//try request an reconnection to server
		this.sendHelloRequest(selectedTournament.getId(), selectedTournament.getProductId());
	}
	
	private void gotoVideoListScreen(){
		Intent intent = new Intent(this, HorizontalVideosActivity.class);
		intent.putExtra("Tournament", selectedTournament);
		
		startActivity(intent);
	}
	
	
	final static int MENU_ITEM_VIDEO = 1;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu Items
		if(selectedTournament != null && PortalApplication.getAppData().tournamentHasVideo(selectedTournament.getId()) == true){
			menu.add(0, MENU_ITEM_VIDEO, Menu.NONE, "Videos").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case MENU_ITEM_VIDEO:
				gotoVideoListScreen();
			break;
		}
		return true;
	}
	
	/**
	 * Update the corresponding round time
	 * @param ringIndex
	 * @param currentTime
	 */
	private void updateRoundTime(int ringIndex, int currentTime){
		// The bounds check covers ticker callbacks for positions that are no longer in dataSource
		// after a rebind with fewer rings.
		if(ringIndex < dataSource.size()){
			Match match = dataSource.get(ringIndex).getFirstMatch();
			if(match != null)
				match.currentRoundTime =  currentTime;
		}
	}
	
	private void stopTimers(){
		//iterate all child views
		ViewGroup listView = (ViewGroup)ringGridView.getChildAt(1);

		for(int i = 0; i < listView.getChildCount(); i++)
		{
			ViewGroup parentLayout = (ViewGroup)listView.getChildAt(i);
			CountdownTicker  textTime = (CountdownTicker)parentLayout.findViewById(R.id.textTime);
			
			textTime.pause();
		}
	}
	
	
}
