/*
 * Robolectric tests of the class calendar and of the class detail screen reached from it. They
 * cover month and day stepping, the attended filter, the ticker, check-in timing and check-in
 * state, and row recycling. The calendar helper logs in through Home, can wipe the holder, the
 * studio and DataHelper's per-studio caches to act like a restart, then builds a fresh Home and
 * waits for its loads before opening the calendar from it. The other helpers find classes by name
 * in an adapter, open their detail screen and drive the check-in picker dialog. Every wait goes
 * through until, which moves the main looper's clock on in 100 ms steps so that delayed posts run.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetro.parentportal2.customcontrols.CalendarView;
import com.cyvetro.parentportal2.entities.CalendarDetailAttendeesAdapter;
import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.CalendarItemAdapter;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.LoadCommonDataService;
import com.cyvetro.parentportal2.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The class calendar and the class detail with check-in, from Home against the portal
 * stand-in (parent/secret, students Mia 21 and Leo 22; the daily "Open Practice" opens 5 hours ahead).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * Menu item ids for clickMenuItem. SWITCH toggles between the month grid and the full day
     * list, FILTER_ATTENDED keeps only the classes the holder's students attended, and TODAY
     * returns to today.
     */
    private static final int SWITCH = 1, FILTER_ATTENDED = 8, TODAY = 32;
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000L;

    @BeforeClass
    public static void servers() {
        StandIns.startPortal();
    }

    @Before
    public void loggedOut() {
        Utils.logout(null);
    }

    /** Idles the main looper, moving its clock on (delayed posts), until the condition holds. */
    private static void until(BooleanSupplier done) {
        StandIns.idleUntil(() -> {
            // Each poll first runs the main looper 100 ms forward, so posts delayed by up to that
            // much fire before the condition is checked again. A plain idle would not advance the
            // clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the action and waits until the calendar has bound its list again. */
    private static CalendarItemAdapter rebind(CalendarActivity cal, Runnable action) {
        // The check is by identity: each rebind assigns a new adapter, so a changed reference
        // marks the reload as done. An action that kept the same adapter would never be seen as
        // finished.
        CalendarItemAdapter before = cal.calendarAdapter;
        action.run();
        until(() -> cal.calendarAdapter != before);
        return cal.calendarAdapter;
    }

    /** Drops the entry of studio 1 from one of DataHelper's caches, as a restart does. */
    private static void forget(String cache) {
        // Reads a private static map of DataHelper by its field name through reflection and
        // removes key "1", the studio id used throughout. A missing field or an access failure
        // becomes an AssertionError.
        try {
            Field field = DataHelper.class.getDeclaredField(cache);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).remove("1");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ActivityController<CalendarActivity> calendar() {
        return calendar(false);
    }

    /**
     * Logs in through Home's My profile, then opens Calendar from Home: after My profile (which
     * loads the students), or as a returning user (the login kept, all else gone with a restart).
     */
    private static ActivityController<CalendarActivity> calendar(boolean returning) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonMyProfile).performClick();
        IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("parent");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret");
        login.findViewById(R.id.buttonLogin).performClick();
        until(login::isFinishing);
        // The login's own result code is passed back to Home rather than a fixed value.
        shadowOf(home).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        if (returning) {
            // The returning path clears the holder, the studio and four per-studio caches but
            // keeps the stored login, so Home must fetch all of them again itself.
            DataHelper.setAccountHolder(null);
            DataHelper.setUserStudio(null);
            for (String cache : new String[]{"beltList", "ageRangeList", "awardList", "testList"})
                forget(cache);
        } else {
            // The first-visit path opens the profile Home started, which loads the students before
            // Home is built again.
            Robolectric.buildActivity(UserProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        }
        // Home, logged in, loads the holder's students and the user's studio and its check-in window.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for two students, a studio id and the check-in window "5", so the calendar opens
        // only after all of Home's loads have finished.
        until(() -> DataHelper.getAccountHolder() != null && DataHelper.getAccountHolder().getStudentProgressList().size() == 2
                && DataHelper.getUserStudio().getId() != null && "5".equals(DataHelper.getRemoteCheckInValue()));
        again.findViewById(R.id.buttonCalendar).performClick();
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        // The calendar counts as ready once its adapter exists.
        until(() -> controller.get().calendarAdapter != null);
        return controller;
    }

    /**
     * Linear search by the schedule item's name. It returns the first match, or -1 if none.
     */
    private static int indexOf(CalendarItemAdapter list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItem(i).getPublicScheduleItem().getName())) return i;
        return -1;
    }

    private static List<CalendarItem> loaded(CalendarActivity cal) {
        List<CalendarItem> all = new ArrayList<>();
        // Flattens the grid's per-day lists into one list covering every loaded day, in the order
        // of the map's values.
        for (List<CalendarItem> day : ((CalendarView) cal.findViewById(R.id.calendar)).getCalendarItems().values()) all.addAll(day);
        return all;
    }

    private static CalendarDetailActivity detail(Intent intent) {
        CalendarDetailActivity detail = Robolectric.buildActivity(CalendarDetailActivity.class, intent).setup().get();
        // Ready only when the attendees adapter exists and the students text is non-empty, which
        // means both background loads have finished.
        until(() -> detail.attendeesAdapter != null && text(detail, R.id.textStudents).length() > 0);
        return detail;
    }

    /** Today's Open Practice, which runs all day, so its check-in is open. */
    private static CalendarDetailActivity openPractice(CalendarActivity cal) {
        CalendarItem item = cal.calendarAdapter.getItem(indexOf(cal.calendarAdapter, "Open Practice"));
        return detail(new Intent(cal, CalendarDetailActivity.class).putExtra("CalendarItem", item));
    }

    /** Opens the check-in picker and gives the students it offers. */
    private static ListView picker(CalendarDetailActivity detail, int button) {
        // The check-in button opens an androidx AlertDialog listing student names, and its
        // ListView is returned for pick.
        detail.findViewById(button).performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(ListView picker, String name) {
        // Clicks every row whose item equals the name. A match needs the item to be a String,
        // since String.equals is called with it.
        for (int i = 0; i < picker.getCount(); i++)
            if (name.equals(picker.getItemAtPosition(i))) picker.performItemClick(null, i, 0);
    }

    @Test
    public void calendarFromHomeShowsTheMonthTodaysClassesTheTickerAndTheAttendedFilter() {
        CalendarActivity cal = calendar().get();
        // The title uses today's date in the default-locale "MMMM yyyy" format, so the calendar
        // opens on the current month.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new java.util.Date()), text(cal, R.id.textMonth));
        assertTrue(indexOf(cal.calendarAdapter, "Open Practice") >= 0);
        LinearLayout ticker = cal.findViewById(R.id.scrollChildLayout);
        // The ticker fills later than the list, so the wait is on its first child.
        until(() -> ticker.getChildCount() > 0);
        assertEquals("Belt testing is coming up: check your pretest status in the app.", ((TextView) ticker.getChildAt(0)).getText().toString());

        // Turning on the attended filter rebinds the list. Every loaded class must then include
        // student 21 or 22.
        rebind(cal, () -> shadowOf(cal).clickMenuItem(FILTER_ATTENDED));
        List<CalendarItem> attended = loaded(cal);
        assertFalse(attended.isEmpty());
        for (CalendarItem item : attended)
            assertTrue(item.getStudents().contains("21") || item.getStudents().contains("22"));
        // An attended class names its students, also once the count of attendees has come.
        CalendarDetailActivity detail = detail(new Intent(cal, CalendarDetailActivity.class).putExtra("CalendarItem", attended.get(0)).putExtra("AttendedClass", true));
        // The attendee count arrives separately from the student names, so it is awaited on its
        // own.
        until(() -> detail.attendeesAdapter.getItemCount() > 0);
        assertTrue(text(detail, R.id.textStudents), text(detail, R.id.textStudents).contains("Carter"));
    }

    @Test
    public void classDetailFromTheCalendarChecksAStudentInAndOutAndBackReloads() {
        ActivityController<CalendarActivity> controller = calendar();
        CalendarActivity cal = controller.get();
        // As when no screen has loaded the belts yet (Home did here): the detail loads them itself.
        until(() -> DataHelper.getBeltListFromCache("1") != null);
        forget("beltList");
        ((ListView) cal.findViewById(R.id.listEvents)).performItemClick(null, indexOf(cal.calendarAdapter, "Open Practice") + 1, 0);
        IntentForResult toDetail = shadowOf(cal).getNextStartedActivityForResult();
        // 909 is the request code the calendar uses for the detail screen.
        assertEquals(909, toDetail.requestCode);
        // The calendar is paused and stopped while the detail screen is in front, and the result
        // it receives later must still make it reload.
        controller.pause().stop();
        CalendarDetailActivity detail = detail(toDetail.intent);
        assertEquals("Open Practice", text(detail, R.id.textName));
        // The time range shows a class that runs all day.
        assertEquals("12:00 AM - 11:59 PM", text(detail, R.id.textTime));
        assertEquals("Kids (7-12), Teens & Adults (13+)", text(detail, R.id.textAges));
        assertEquals("White - Black", text(detail, R.id.textLevel));
        assertEquals("Golden Tiger Taekwondo", text(detail, R.id.textPlace));
        assertEquals("Forms, Fitness", text(detail, R.id.textActivities));
        assertEquals("Sarah Lopez", text(detail, R.id.textInstructors));

        // Remote check-in of student 21. The attendee list then holds one entry, and a toast
        // confirms it.
        pick(picker(detail, R.id.btnRemoteCheckin), "Mia Carter");
        until(() -> detail.attendeesAdapter.getItemCount() == 1);
        assertEquals("Student added", ShadowToast.getTextOfLatestToast());
        // Mia is in: the picker offers only Leo.
        ListView again = picker(detail, R.id.btnOnsiteCheckin);
        assertEquals(1, again.getCount());
        assertEquals("Leo Carter", again.getItemAtPosition(0));

        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        // The RecyclerView lays out its row only after the adapter changes, so the wait is on the
        // child views. A remote check-in shows the name with " - Virtual".
        until(() -> rows.getChildCount() == 1);
        assertEquals("Mia Carter - Virtual", ((TextView) rows.getChildAt(0).findViewById(R.id.nameTV)).getText().toString());
        // The older list adapter, built over the same myChildrenAttendances, shows the name
        // without the check-in kind.
        View listRow = new CalendarDetailAttendeesAdapter(detail, detail.myChildrenAttendances).getView(0, null, rows);
        assertEquals("Mia Carter", ((TextView) listRow.findViewById(R.id.nameTV)).getText().toString());
        // Clicking the row's background view checks the student out again, which empties the list.
        rows.getChildAt(0).findViewById(R.id.view_background).performClick();
        until(() -> detail.attendeesAdapter.getItemCount() == 0);

        detail.onBackPressed();
        // Back sets the extra "result" to true, which tells the calendar something changed.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("result", false));
        // Passing that result to the calendar must make it rebind.
        rebind(cal, () -> shadowOf(cal).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent()));
    }

    @Test
    public void aReturningUserChecksAStudentIn() {
        CalendarDetailActivity detail = openPractice(calendar(true).get());
        ListView students = picker(detail, R.id.btnRemoteCheckin);
        // On the returning path the students come only from Home's own reload, and the picker must
        // still offer both of them.
        assertEquals(2, students.getCount());
        pick(students, "Leo Carter");
        until(() -> detail.attendeesAdapter.getItemCount() == 1);
        assertEquals("Student added", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = detail.findViewById(R.id.recyclerView);
        until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.view_background).performClick(); // out again, for the other tests
        until(() -> detail.attendeesAdapter.getItemCount() == 0);
    }

    @Test
    public void aReturningUsersHomeLoadsTheStudiosData_aCalendarRowShowsItsLevelAndAges() {
        CalendarActivity cal = calendar(true).get();
        // The row's level and ages line needs both the belt list and the age-range list for studio
        // 1, which Home loads for a returning user.
        until(() -> DataHelper.getBeltListFromCache("1") != null && DataHelper.getAgeRangeListFromCache("1") != null);
        View row = cal.calendarAdapter.getView(indexOf(cal.calendarAdapter, "Open Practice"), null, cal.findViewById(R.id.listEvents));
        assertEquals("White to Black - Kids (7-12), Teens & Adults (13+)", ((TextView) row.findViewById(R.id.textLevelAge)).getText().toString());
        // Home started the service for what the progress screens need; Android runs it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the service is built and started by hand
        // with start id 1. It then fills the award and test caches.
        Robolectric.buildService(LoadCommonDataService.class, started).create().startCommand(0, 1);
        until(() -> DataHelper.getAwardListFromCache("1") != null && DataHelper.getTestListFromCache("1") != null);
    }

    @Test
    public void checkInIsOpenOnlyFromTheWindowBeforeAClassUntilItsEnd() {
        CalendarActivity cal = calendar().get();
        long now = System.currentTimeMillis();
        // Finds the last loaded class that has already ended, and the last one starting more than
        // 6 hours ahead, past the 5-hour window. Either stays null if no such class is loaded.
        CalendarItem past = null, later = null;
        for (CalendarItem item : loaded(cal)) {
            if (item.getEndTime().getTime() < now) past = item;
            if (item.getBeginTime().getTime() > now + 6 * HOUR) later = item;
        }
        // expected is parallel to items: the later class gives the message about when check-in
        // opens, and the past class gives the not-available message.
        String[] expected = {"Check-in opens 5 hours before class.", "Check-in is not available."};
        CalendarItem[] items = {later, past};
        for (int i = 0; i < 2; i++) {
            CalendarDetailActivity detail = detail(new Intent(cal, CalendarDetailActivity.class).putExtra("CalendarItem", items[i]));
            assertEquals(expected[i], text(detail, R.id.checkInStatus));
            // Both check-in buttons must be disabled in either case.
            assertFalse(detail.findViewById(R.id.btnOnsiteCheckin).isEnabled() || detail.findViewById(R.id.btnRemoteCheckin).isEnabled());
        }
        // Open Practice runs all day, so now falls inside its window and both buttons are enabled.
        CalendarDetailActivity open = openPractice(cal);
        assertEquals("Check-in is available.", text(open, R.id.checkInStatus));
        assertTrue(open.findViewById(R.id.btnOnsiteCheckin).isEnabled() && open.findViewById(R.id.btnRemoteCheckin).isEnabled());
    }

    @Test
    public void checkInIsOffOfflineAndOpensNoPickerBeforeTheStudentsHaveCome() {
        CalendarActivity cal = calendar().get();
        Intent open = new Intent(cal, CalendarDetailActivity.class).putExtra("CalendarItem", cal.calendarAdapter.getItem(indexOf(cal.calendarAdapter, "Open Practice")));
        ConnectivityManager net = (ConnectivityManager) cal.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The network is missing only while the detail screen is created. The buttons stay off
        // after it returns, so the check is made when the screen is built.
        shadowOf(net).setActiveNetworkInfo(null);
        CalendarDetailActivity offline = Robolectric.buildActivity(CalendarDetailActivity.class, open).setup().get();
        shadowOf(net).setActiveNetworkInfo(online);
        assertFalse(offline.findViewById(R.id.btnOnsiteCheckin).isEnabled() || offline.findViewById(R.id.btnRemoteCheckin).isEnabled());

        DataHelper.setAccountHolder(null); // as after a restart, before Home has loaded the students
        CalendarDetailActivity detail = detail(open);
        // With no students loaded, the button must not open the picker dialog.
        detail.findViewById(R.id.btnRemoteCheckin).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aSuspendedStudentIsWarnedAndNotCheckedIn() {
        CalendarActivity cal = calendar().get();
        // Marks only student 22 as suspended on the holder's cached progress list; student 21 is
        // set back to not suspended.
        for (StudentProgress progress : DataHelper.getAccountHolder().getStudentProgressList())
            progress.setIsSuspended("22".equals(progress.getStudent().getUserId()));
        CalendarDetailActivity detail = openPractice(cal);
        pick(picker(detail, R.id.btnOnsiteCheckin), "Leo Carter");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Picking the suspended student shows the warning dialog; nobody is checked in and no
        // toast appears.
        assertEquals(detail.getString(R.string.label_warning_suspended), message.getText().toString());
        assertEquals(0, detail.attendeesAdapter.getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowRecycledFromATestClassGetsTheDefaultColourBack() {
        CalendarActivity cal = calendar().get();
        // The stand-in's Belt Testing runs on the coming Sundays, next to the daily Open Practice.
        for (int month = 0; month < 2; month++) {
            for (List<CalendarItem> day : ((CalendarView) cal.findViewById(R.id.calendar)).getCalendarItems().values()) {
                // A fresh adapter over one day's items, so getView can be called with a chosen
                // convertView.
                CalendarItemAdapter list = new CalendarItemAdapter(cal, day, true, false, "", "");
                int test = indexOf(list, "Belt Testing"), plain = indexOf(list, "Open Practice");
                if (test < 0) continue;
                ListView parent = cal.findViewById(R.id.listEvents);
                TextView fresh = list.getView(plain, null, parent).findViewById(R.id.textEventName);
                // The plain class's row is built once fresh and once by recycling a Belt Testing
                // row. Equal text colours show that the test class's colour is reset.
                TextView recycled = list.getView(plain, list.getView(test, null, parent), parent).findViewById(R.id.textEventName);
                assertEquals(fresh.getCurrentTextColor(), recycled.getCurrentTextColor());
                return;
            }
            rebind(cal, () -> cal.findViewById(R.id.buttonNext).performClick());
        }
        fail("no test class");
    }

    @Test
    public void monthAndDaySteppingReloadAndRebindAndShowTheDaysEvents() {
        CalendarActivity cal = calendar().get();
        CalendarView grid = cal.findViewById(R.id.calendar);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        rebind(cal, () -> cal.findViewById(R.id.buttonNext).performClick());
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(day.getTime()), text(cal, R.id.textMonth));
        // After stepping to the next month, the grid has items keyed by its last shown date, so
        // the whole visible range is loaded.
        assertTrue(grid.getCalendarItems().containsKey(Utils.dateToShortDateString(grid.getEndDate())));
        // Next month minus two months is last month, which two Previous clicks reach.
        day.add(Calendar.MONTH, -2);
        rebind(cal, () -> cal.findViewById(R.id.buttonPrevious).performClick());
        rebind(cal, () -> cal.findViewById(R.id.buttonPrevious).performClick());
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(day.getTime()), text(cal, R.id.textMonth));
        assertTrue(grid.getCalendarItems().containsKey(Utils.dateToShortDateString(grid.getStartDate())));
        rebind(cal, () -> cal.findViewById(R.id.buttonNext).performClick());
        // Today in the month shown: the list shows today's classes again.
        rebind(cal, () -> shadowOf(cal).clickMenuItem(TODAY));
        assertEquals(Utils.dateToShortDateString(new java.util.Date()), Utils.dateToShortDateString(grid.getCurrentDate().getTime()));

        // The day's note, stepping days in the full list (the stand-in's note is 3 days on).
        shadowOf(cal).clickMenuItem(SWITCH);
        day = Calendar.getInstance();
        for (int i = 1; i <= 3; i++) {
            CalendarItemAdapter list = rebind(cal, () -> cal.findViewById(R.id.buttonNext).performClick());
            day.add(Calendar.DATE, 1);
            assertEquals(Utils.dateToLongDateString(day.getTime()), text(cal, R.id.textMonth));
            assertTrue(indexOf(list, "Open Practice") >= 0);
        }
        // Three days ahead the day's note is shown; one day back it is hidden.
        assertEquals("Uniform day: wear your full dobok and belt.", text(cal, R.id.textNoteDetail));
        assertTrue(cal.findViewById(R.id.textNoteDetail).isShown());
        rebind(cal, () -> cal.findViewById(R.id.buttonPrevious).performClick());
        assertFalse(cal.findViewById(R.id.textNoteDetail).isShown());

        // The closed day (10 days on), touched in the grid: one closed row with its note.
        shadowOf(cal).clickMenuItem(SWITCH);
        day.add(Calendar.DATE, 7);
        day.set(Calendar.HOUR_OF_DAY, 12);
        // If that date lies past the grid's last day, the grid first moves to the next month.
        if (day.getTime().after(grid.getEndDate())) rebind(cal, () -> cal.findViewById(R.id.buttonNext).performClick());
        // cell counts whole days from the grid's first date. For example, 16 days after gives cell
        // 16, which is column 16 % 7 = 2 and row 16 / 7 = 2.
        int cell = (int) ((day.getTimeInMillis() - grid.getStartDate().getTime()) / (24 * HOUR));
        // The touch lands at the cell's centre: x is column + 0.5 and y is row + 1.5, each in
        // sevenths of the grid's size, so one band sits above the first week.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + .5f) * grid.getWidth() / 7, (cell / 7 + 1.5f) * grid.getHeight() / 7, 0);
        CalendarItemAdapter closed = rebind(cal, () -> grid.dispatchTouchEvent(touch));
        // A closed day binds a single null item, and the adapter's closeNote holds that day's
        // note.
        assertEquals(1, closed.getCount());
        assertNull(closed.getItem(0));
        assertEquals("Studio closed for staff training.", closed.closeNote);
    }
}
