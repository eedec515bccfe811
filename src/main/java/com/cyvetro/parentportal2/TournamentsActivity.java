/*
 * Lists tournaments and, when one is tapped, loads its detail for the featured matches and the
 * ring server. The list reloads on every start while online, into one adapter that is created on
 * the first reply and refilled on later ones. The detail reply is kept in selectedTournament,
 * which the rings screen and the match taps read. A video tap and a match tap each open their own
 * screen with the tournament, and the match tap adds the match.
 */
package com.cyvetro.parentportal2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ListView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetTournamentDetailTask;
import com.cyvetro.parentportal2.asynctasks.GetTournamentsTask;
import com.cyvetro.parentportal2.entities.FeaturedMatchAdapter;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.entities.TournamentAdapter;
import com.cyvetro.parentportal2.entities.WifiAccessPoint;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.List;

/**
 * Lists current, future and past tournaments. A tapped tournament's detail fills the featured
 * match list and, when it names a ring-event server, connects to it and opens the rings.
 */
public class TournamentsActivity extends MatchBaseActivity{

	private ListView listTournaments;
	private ListView listFeaturedMatches;
	private TournamentAdapter tournamentAdapter;
	/**
	 * Null until a detail reply arrives. Match taps come only from the featured list built from
	 * this tournament, so they never read it before it is set.
	 */
	private Tournament selectedTournament;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournaments_screen);

		// Set before initUIControls and before any task, since every task is tagged with this
		// screen name.
		activityName = TournamentsActivity.class.getSimpleName();

		initUIControls();
	}
	@Override
	public void initUIControls() {
		super.initUIControls();
		listTournaments = (ListView)findViewById(R.id.listTournaments);
		listFeaturedMatches = (ListView)findViewById(R.id.listFeaturedMatches);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The adapter asks the app data which tournaments have videos, so it is loaded first
		Utils.loadAppData(this);
		// Offline starts skip the reload, and the list keeps whatever it last showed.
		if(Utils.checkInternetConnection(this) == true)
			loadTournaments();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(TournamentsActivity.class.getSimpleName(), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(TournamentsActivity.class.getSimpleName(), false);
	}

	/******************************************************************/
	/*********************** Methods *********************************/
	/******************************************************************/
	private void loadTournaments(){
		GetTournamentsTask<String> task = new GetTournamentsTask<String>();
		// Text shown in the ProgressView while the request runs.
		task.setSpecificProgressContent("Loading tournaments...");
		executeTask(task, new APITask.APITaskListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(APIResult result) {
				if(!result.isSuccess()){
					displayServiceErrorMessage(result);
					return;
				}

				List<Tournament> list = (List<Tournament>)result.getResultObject();
				// The Wi-Fi connection info is read once, when the adapter is first built; later
				// reloads only replace its items.
				if(tournamentAdapter == null){
					WifiInfo accessPoint = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
					tournamentAdapter = new TournamentAdapter(TournamentsActivity.this, list, tournamentClickListener, accessPoint);
					listTournaments.setAdapter(tournamentAdapter);
				}
				else
					tournamentAdapter.setTournamentItems(list);
			}

			@Override
			public void onError() {
			}
		}, null, activityName);
	}

	private void loadTournamentDetail(String tournamentId){
		GetTournamentDetailTask<String> task = new GetTournamentDetailTask<String>();
		task.setSpecificProgressContent("Loading tournament...");
		executeTask(task, new APITask.APITaskListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(APIResult result) {
				if(!result.isSuccess()){
					displayServiceErrorMessage(result);
					return;
				}

				// The detail comes back as a list, and only its first element is used, so an empty
				// list would throw here.
				selectedTournament = ((List<Tournament>)result.getResultObject()).get(0);
				listFeaturedMatches.setAdapter(new FeaturedMatchAdapter(TournamentsActivity.this, selectedTournament.getMatchList(),
						selectedTournament.getTimeZone(), matchClickListener));

				// The last access point holds the server, whether the reply sent it inside <wifi> or directly
				List<WifiAccessPoint> accessPoints = selectedTournament.getWifiAccessPointList();
				// The access point list must be non-empty, because get(size - 1) throws on an
				// empty list.
				WifiAccessPoint accessPoint = accessPoints.get(accessPoints.size() - 1);
				// A tournament with no host still shows its featured matches, but it connects to
				// nothing and stays on this screen.
				if(accessPoint.getHost() != null){
					// connectTCPServer takes no arguments, so the server has to be set first; the
					// second argument is passed as null.
					PortalApplication.getinstance().setTCPServer(accessPoint, null);
					PortalApplication.getinstance().connectTCPServer();

					gotoRingsScreen();
				}
			}

			@Override
			public void onError() {
			}
		}, null, activityName, tournamentId);
	}

	private void gotoRingsScreen(){
		Intent intent = new Intent(this, RingsActivity.class);
		// The tournament is sent as a serializable extra, so the rings screen gets its own copy of
		// it.
		intent.putExtra("Tournament", selectedTournament);

		startActivity(intent);
	}

	/******************************************************************/
	/*********************** Events *********************************/
	/******************************************************************/
	TournamentAdapter.TournamentClickListener tournamentClickListener = new TournamentAdapter.TournamentClickListener() {

		@Override
		public void onTournamentClick(Tournament clickedTournament) {
			// Only the id is sent; the row's object is not kept, and selectedTournament changes
			// only when the detail arrives.
			loadTournamentDetail(clickedTournament.getId());
		}

		@Override
		public void onTournamentVideoClick(Tournament tournament) {
			Intent intent = new Intent(TournamentsActivity.this, HorizontalVideosActivity.class);
			// The video screen gets the tapped row's tournament, not selectedTournament.
			intent.putExtra("Tournament", tournament);

			startActivity(intent);
		}
	};

	FeaturedMatchAdapter.MatchClickListener matchClickListener = new FeaturedMatchAdapter.MatchClickListener() {

		@Override
		public void onMatchClick(Match match) {
			Intent intent = new Intent(TournamentsActivity.this, MatchDetailActivity.class);
			// Both come from the same detail reply, so the match always belongs to the tournament
			// that is passed with it.
			intent.putExtra("Tournament", selectedTournament);
			intent.putExtra("Match", match);

			startActivity(intent);
		}
	};
}
