/*
 * Robolectric tests that walk from Home through the tournaments list to the rings grid, the live
 * match screen and a decided match's events, against the portal server on port 18080 and the
 * ring-event server on port 4444, both started once per class. Before each test a SocketService is
 * created and its binder registered, so the app's bindService for that component reaches this
 * instance. Helpers chain screens from recorded intents (next), read TextViews by id (text), and
 * build adapter rows on their own through getView (section, row) instead of reading laid-out
 * children. Waits go through StandIns.idleUntil because loading runs on real threads. One test
 * runs a second ring server on port 4449 from the RULES text, connects the app's TCP client to it
 * and watches the tiles change as events are pushed.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.customcontrols.CountdownTicker;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.FeaturedMatchAdapter;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchEvent;
import com.cyvetro.parentportal2.entities.MatchEventAdapter;
import com.cyvetro.parentportal2.entities.Ring;
import com.cyvetro.parentportal2.entities.RingEvent;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.entities.WifiAccessPoint;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.SocketService;
import com.cyvetro.parentportal2.utils.TCPClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tournaments, live rings, the live match and a decided match's events, from Home, against
 * the portal and ring-event stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentsTest {
    /**
     * Kept as a field so that the ring-event test can destroy the service in its finally block.
     */
    private ServiceController<SocketService> service;

    @BeforeClass
    public static void servers() {
        StandIns.startPortal();
        StandIns.startRings();
    }

    /** Android binds SocketService for the app; Robolectric needs its binder named. */
    @Before
    public void bindableSocketService() {
        // create() runs only onCreate; onBind(null) supplies the binder that the shadow
        // application returns to any bindService call naming SocketService.
        service = Robolectric.buildService(SocketService.class).create();
        // The ComponentName built here must match the one the app binds, or the bind gets no
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class), service.get().onBind(null));
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is checked before the screen is built, so a wrong screen fails with
        // both class names instead of a later cast error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static TournamentsActivity tournaments() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonTournaments).performClick();
        TournamentsActivity list = next(home, TournamentsActivity.class);
        // An adapter on the tournaments list marks the portal's tournaments as loaded.
        StandIns.idleUntil(() -> ((ListView) list.findViewById(R.id.listTournaments)).getAdapter() != null);
        return list;
    }

    private static View section(TournamentsActivity list, int i) {
        ListView sections = list.findViewById(R.id.listTournaments);
        // getView with a null convertView inflates a fresh, detached view each time, so section
        // views are rebuilt on every call and are not the list's on-screen children.
        return sections.getAdapter().getView(i, null, sections);
    }

    /** The tournament's row, in whichever section the time of day puts it. */
    private static View tournament(TournamentsActivity list, String name) {
        // Three sections are searched, current, future and past as the first test checks, and rows
        // are matched on their name text; when none matches, an AssertionError names the
        // tournament.
        for (int i = 0; i < 3; i++) {
            ViewGroup rows = section(list, i).findViewById(R.id.tournamentsLayout);
            for (int j = 0; j < rows.getChildCount(); j++)
                if (text(rows.getChildAt(j), R.id.textName).equals(name)) return rows.getChildAt(j);
        }
        throw new AssertionError(name + " not listed");
    }

    private static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static ViewGroup grid(RingsActivity rings) {
        // The tile grid is found by position, as the second child of the first child of
        // ringLayout, so a change to that nesting breaks every helper that uses it.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) rings.findViewById(R.id.ringLayout)).getChildAt(0)).getChildAt(1);
    }

    private static RingsActivity rings() {
        TournamentsActivity list = tournaments();
        tournament(list, "Golden Gate Championship").performClick();
        // peekNextStartedActivity leaves the intent recorded, so next() can still consume it.
        StandIns.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        RingsActivity rings = next(list, RingsActivity.class);
        // Two tiles mark the ring data as arrived from the ring-event server.
        StandIns.idleUntil(() -> grid(rings).getChildCount() == 2);
        return rings;
    }

    @Test
    public void tournamentsListedBySectionOpenVideosFeaturedMatchesAndRings() {
        Match filmed = new Match();
        filmed.tournamentId = "1";
        filmed.matchNumber = "101";
        // Video data is registered for match 101 of tournament "1" before the list loads, so the
        // past tournament with that id qualifies for the list.
        PortalApplication.getAppData().setMatchVideoData(filmed, new AppData.MatchVideoData());
        TournamentsActivity list = tournaments();
        assertTrue(text(section(list, 0), R.id.textTitle).contains("CURRENT"));
        assertTrue(text(section(list, 1), R.id.textTitle).contains("FUTURE"));
        // a past tournament is listed only when it has videos
        assertTrue(text(section(list, 2), R.id.textTitle).startsWith("(1) PAST"));
        tournament(list, "Bay Area Spring Open").findViewById(R.id.layoutVideo).performClick();
        Intent videos = shadowOf(list).getNextStartedActivity();
        assertEquals(HorizontalVideosActivity.class.getName(), videos.getComponent().getClassName());
        // The videos screen gets the tournament as a Serializable extra, with the same id "1"
        // registered above.
        assertEquals("1", ((Tournament) videos.getSerializableExtra("Tournament")).getId());

        ListView featured = list.findViewById(R.id.listFeaturedMatches);
        tournament(list, "Pacific Coast Junior Cup").performClick();
        // Clicking a tournament loads its featured matches into the lower list; the first row must
        // be match 101.
        StandIns.idleUntil(() -> featured.getAdapter() != null);
        assertEquals("101", text(row(featured, 0), R.id.textMatchNumber));
        // No start is recorded for this tournament, and the assertion message ties that to its
        // having no ring server.
        assertNull("no ring server, no rings", shadowOf(list).getNextStartedActivity());

        tournament(list, "Golden Gate Championship").performClick();
        // The rings intent is peeked, not consumed, so it is still there to read after the
        // featured count is checked.
        StandIns.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(6, featured.getAdapter().getCount());
        Intent rings = shadowOf(list).getNextStartedActivity();
        assertEquals(RingsActivity.class.getName(), rings.getComponent().getClassName());
        // The rings screen receives the tournament with product id "1002".
        assertEquals("1002", ((Tournament) rings.getSerializableExtra("Tournament")).getProductId());
    }

    @Test
    public void ringTilesShowEachRingsMatch() {
        RingsActivity rings = rings();
        View tile = grid(rings).getChildAt(0);
        assertEquals("Ring 1", text(tile, R.id.textRingNumber));
        // The first tile must show ring 1 and match 103, with both competitors' names and a blue
        // flag image.
        assertEquals("103", text(tile, R.id.textMatchNumber));
        assertEquals("Jonas Weber", text(tile, R.id.textNameBlue));
        assertEquals("Nguyen Van An", text(tile, R.id.textNameRed));
        assertNotNull(((ImageView) tile.findViewById(R.id.imageBlue)).getDrawable());
        assertEquals("Ana Torres", text(grid(rings).getChildAt(1), R.id.textNameBlue));
    }

    @Test
    public void liveMatchShowsHeaderPenaltiesAndScoringEvents() {
        RingsActivity rings = rings();
        grid(rings).getChildAt(0).performClick();
        // The controller is kept so that the test can pause and resume the same screen later.
        ActivityController<LiveMatchDetailActivity> screen = Robolectric.buildActivity(LiveMatchDetailActivity.class, shadowOf(rings).getNextStartedActivity()).setup();
        LiveMatchDetailActivity live = screen.get();
        ListView events = live.findViewById(R.id.listEvents);
        StandIns.idleUntil(() -> events.getAdapter() != null);
        // back on screen: HELLO again and the events rebound, still scores and penalties only
        AtomicBoolean rebound = new AtomicBoolean();
        // The observer is registered only after the first load, so rebound becomes true only on a
        // later change to the list's data.
        events.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebound.set(true);
            }
        });
        // pause().resume() runs onPause then onResume on the same instance; the wait ends when the
        // adapter reports its data changed.
        screen.pause().resume();
        StandIns.idleUntil(rebound::get);
        assertEquals("Ring 1", text(live, R.id.textRingNumber));
        assertEquals("Nguyen Van An", text(live, R.id.textNameRed));
        // red's KG penalty is half a point: one yellow card
        ViewGroup redCards = live.findViewById(R.id.layoutRedPenalty);
        // Red's first card slot is visible with the yellow card drawable; the second stays
        // INVISIBLE, which keeps its space in the layout.
        assertEquals(View.VISIBLE, redCards.getChildAt(0).getVisibility());
        assertEquals(R.drawable.penalty_yellow_card, shadowOf(redCards.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, redCards.getChildAt(1).getVisibility());
        // newest first, scores and penalties only: the oldest row is blue's first score
        View oldest = row(events, events.getAdapter().getCount() - 1);
        assertEquals("Body", text(oldest, R.id.textType));
        assertEquals("Jonas Weber", text(oldest, R.id.textCompetitor));
    }

    @Test
    public void aMatchWithoutABlueFlagStillShowsTheRedFlagAndTheWinnerOnEachScreen() {
        Match match = new Match();
        match.matchNumber = "21";
        // Blue's nationality code is empty and red's is "vn", so the checks below show that a
        // missing blue flag does not cost red its flag.
        match.blueCompetitor.nationalityCode = "";
        match.redCompetitor.nationalityCode = "vn";
        match.winnerColor = "Blue";
        match.winType = "PTG";
        Ring ring = new Ring();
        ring.Id = "2";
        ring.addMatch(match);
        LiveMatchDetailActivity live = Robolectric.buildActivity(LiveMatchDetailActivity.class,
                new Intent().putExtra("Tournament", new Tournament()).putExtra("Ring", ring)).setup().get();
        assertNotNull(((ImageView) live.findViewById(R.id.imageRed)).getDrawable());
        // A decided match shows the cup layout and the win type on the live screen, and the detail
        // screen shows the same win type.
        assertEquals(View.VISIBLE, live.findViewById(R.id.layoutCup).getVisibility());
        assertEquals("PTG", text(live, R.id.textWinType));
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class,
                new Intent().putExtra("Tournament", new Tournament()).putExtra("Match", match)).setup().get();
        assertEquals("PTG", text(detail, R.id.textWinType));
        // A start time is set on the match only before the featured-match row is built; the two
        // screens above are built without one.
        match.utc = "2026-05-01 09:00:00.0";
        // The adapter is given a one-match list, an empty string and null, and its row is built
        // with a null parent.
        View row = new FeaturedMatchAdapter(detail, new ArrayList<>(List.of(match)), "", null).getView(0, null, null);
        assertNotNull(((ImageView) row.findViewById(R.id.imageRed)).getDrawable());
    }

    /** Opened without a tournament the screen still builds its menu; a lost connection reconnects a second later, not inside the broadcast. */
    @Test
    public void ringsWithoutATournamentBuildTheirMenuAndReconnectASecondAfterALoss() {
        // Built without any intent extras, so there is no tournament; setup() must still get
        // through building the menu.
        RingsActivity rings = Robolectric.buildActivity(RingsActivity.class).setup().get(); // builds the menu
        // The broadcast carries the connection-lost action with code "202", which the rings screen
        // receives as a registered receiver.
        rings.sendBroadcast(new Intent("com.cyvetro.parentportal.connectionLostAction").putExtra("code", "202"));
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the broadcast has been handled the flag is still false, so the reconnect is
        // not started inside the receiver.
        assertFalse(rings.isTryingReconnection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the delayed task has run and set the flag.
        assertTrue(rings.isTryingReconnection);
    }

    @Test
    public void decidedFeaturedMatchOpensItsEventsFromThePortal() {
        TournamentsActivity list = tournaments();
        tournament(list, "Golden Gate Championship").performClick();
        ListView featured = list.findViewById(R.id.listFeaturedMatches);
        StandIns.idleUntil(() -> featured.getAdapter() != null);
        // Consumes the rings start, so the null check below sees only what the match clicks
        // record.
        shadowOf(list).getNextStartedActivity();
        View decided = null;
        for (int i = 0; i < featured.getAdapter().getCount(); i++) {
            View match = row(featured, i);
            // Match 103 is clicked as the undecided match, while the row for match 101 is kept to
            // click after the check.
            if (text(match, R.id.textMatchNumber).equals("103")) match.performClick();
            if (text(match, R.id.textMatchNumber).equals("101")) decided = match;
        }
        assertNull("an undecided match opens nothing", shadowOf(list).getNextStartedActivity());
        decided.performClick();
        // Clicking the decided match must start MatchDetailActivity, whose events then load from
        // the portal.
        MatchDetailActivity detail = next(list, MatchDetailActivity.class);
        ListView events = detail.findViewById(R.id.listEvents);
        StandIns.idleUntil(() -> events.getAdapter() != null);
        assertEquals("PTF", text(detail, R.id.textWinType));
        assertEquals(6, events.getAdapter().getCount());
        // The detail screen shows win type PTF and six events, the third of them a Gam-jeom.
        assertEquals("Gam-jeom", text(row(events, 2), R.id.textType));
    }

    @Test
    public void matchesAndEventsSharingStartTimesSortNewestFirst() {
        // 32 matches, and an event of each, at two start times, listed alternately
        List<Match> matches = new ArrayList<>();
        List<RingEvent> events = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            Match match = new Match();
            // i % 2 alternates the start time between two strings a day apart, so each time is
            // shared by 16 matches.
            match.utc = "2026-05-0" + (1 + i % 2) + " 09:00:00.0";
            matches.add(match);
            RingEvent event = new RingEvent("1");
            event.type = Constants.RING_EVENT_TYPE.SCORE;
            event.matchEvent = new MatchEvent();
            // Each event gets its match's start time, so the events share the same two times in
            // the same alternating order.
            event.matchEvent.utc = match.utc;
            events.add(event);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        // Building the adapter sorts the given list in place, newest first: positions 0 to 15 must
        // hold the later time, and 16 to 31 the earlier.
        new FeaturedMatchAdapter(screen, matches, "", null);
        assertEquals("2026-05-02 09:00:00.0", matches.get(15).utc);
        assertEquals("2026-05-01 09:00:00.0", matches.get(16).utc);
        // sortRingEvents is called on the 32 events without an assertion; the test passes when the
        // sort completes without throwing.
        new MatchEventAdapter(screen, null, events).sortRingEvents();
    }

    /** Ring 2: a score at HELLO, a penalty and the winner pushed; ring 4's new match pushed; ring 1's clock, running at the penalty, holds in its timeout, then runs on. */
    private static final String RULES = """
            tournament 1002
            1 0 NewMatch {"matchNumber":"11","blueName":"Kim","blueFlag":"kr","redName":"Lee","redFlag":"vn","weight":"-58kg","gender":"Male"}
            1 0 RoundStart {"matchNumber":"11","round":"R1","roundTime":300}
            1 3 Timeout {"matchNumber":"11","round":"R1","roundTime":297}
            2 0 NewMatch {"matchNumber":"21","blueName":"Ito","blueFlag":"us","redName":"Roy","redFlag":"gb","weight":"-80kg","gender":"Male"}
            2 0 Score {"matchNumber":"21","round":"R1","roundTime":90,"color":"Blue","pointType":"Head","points":3,"blueScore":3,"redScore":0}
            2 2 Penalty {"matchNumber":"21","round":"R1","roundTime":80,"color":"Red","penaltyType":"GJ","points":1,"blueScore":4,"redScore":0}
            2 6 Winner {"matchNumber":"21","round":"R1","roundTime":80,"winnerColor":"Blue","winType":"PTG","winnerName":"Ito","blueScore":4,"redScore":0}
            4 7 NewMatch {"matchNumber":"41","blueName":"Ana","blueFlag":"es","redName":"Mai","redFlag":"vn","weight":"-57kg","gender":"Female"}
            1 9 Resume {"matchNumber":"11","round":"R1","roundTime":297}
            """;

    @Test
    public void ringEventsUpdateTheTilesAndStoppedRingsStopTheirClocks() throws Exception {
        // The RULES text goes to a temporary file whose path is passed to the second ring server.
        File data = File.createTempFile("rules", ".txt");
        Files.writeString(data.toPath(), RULES);
        // A separate ring server on port 4449 runs the rules for product 1002, with its output
        // discarded; it is started here and destroyed in the finally block.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ring-server/RingServer.java", "4449", data.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Polls the port every 100 ms for up to 30 seconds before connecting.
            for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
            WifiAccessPoint ap = new WifiAccessPoint();
            ap.setHost("127.0.0.1");
            ap.setPort("4449");
            // A CopyOnWriteArrayList because the listener may add messages on another thread while
            // the test streams through them.
            List<String> heard = new CopyOnWriteArrayList<>();
            // The access point is given as host and port strings, and heard::add is the listener
            // handed over with it.
            PortalApplication.getinstance().setTCPServer(ap, heard::add);
            PortalApplication.getinstance().connectTCPServer();
            // Idling runs any connection work posted to the main looper before the wait on the
            // socket starts.
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.idleUntil(TCPClient.getInstance()::isSocketAlive);
            Tournament tournament = new Tournament();
            tournament.setProductId("1002");
            // The tournament's product id "1002" matches the tournament line at the top of RULES.
            ActivityController<RingsActivity> controller = Robolectric.buildActivity(RingsActivity.class, new Intent().putExtra("Tournament", tournament)).setup();
            GridView grid = (GridView) grid(controller.get());
            StandIns.idleUntil(() -> grid.getChildCount() == 2);
            // Ring 2's tile opens with blue's score of 3, from the Score line of the rules.
            assertEquals("3", text(grid.getChildAt(1), R.id.textScoreBlue));
            // a penalty carries the scores it leaves
            StandIns.idleUntil(() -> text(grid.getChildAt(1), R.id.textScoreBlue).equals("4"));
            // the winner's cup takes the place of the round clock
            StandIns.idleUntil(() -> grid.getChildAt(1).findViewById(R.id.layoutCup).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.layoutRound).getVisibility());
            assertEquals("PTG", text(grid.getChildAt(1), R.id.textWinType));
            // the listener given with the server hears the messages too
            StandIns.idleUntil(() -> heard.stream().anyMatch(m -> m.startsWith("{\"type\":\"Winner\"")));
            // a new match on ring 4 fills the fourth tile (HELLO named the four rings); ring 3 has none
            assertEquals(4, grid.getAdapter().getCount());
            StandIns.idleUntil(() -> text(row(grid, 3), R.id.textNameBlue).equals("Ana"));
            assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.imageNotConnected).getVisibility());

            // ring 1's clock held through the other rings' pushes in its timeout, and runs on after it
            CountdownTicker clock = grid.getChildAt(0).findViewById(R.id.textTime);
            // 297 is the round time given by the Timeout and Resume lines for match 11.
            assertEquals(297, clock.tickingTime);
            int before = clock.tickingTime;
            // The wait ends once the clock has dropped below its value after the timeout.
            StandIns.idleUntil(() -> clock.tickingTime < before);
            controller.pause().stop();
            int stopped = clock.tickingTime;
            Thread.sleep(1500);
            // After pause and stop, 1.5 real seconds pass and the clock must still show the value
            // it had when stopped.
            assertEquals(stopped, clock.tickingTime);
        } finally {
            // Runs even when an assertion fails, so the service, the 4449 server process and the
            // temporary file never outlive the test.
            service.destroy();
            server.destroy();
            data.delete();
        }
    }

    /** Android may destroy the socket service before its client ever connected. */
    @Test
    public void aClientThatNeverConnectedStopsQuietly() {
        // A client that was never started, with a null listener, must return from stopClient
        // without throwing.
        new TCPClient("127.0.0.1", 4444, null).stopClient();
    }

    private static boolean listening() {
        // Opens and at once closes a connection to port 4449; any failure to connect counts as not
        // yet listening.
        try (Socket ignored = new Socket("127.0.0.1", 4449)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
