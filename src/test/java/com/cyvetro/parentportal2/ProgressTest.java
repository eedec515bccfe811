/*
 * Robolectric tests for the student progress screens, each reached the way a parent reaches it: a
 * progress record is fetched through an APITask, a StudentProfileActivity is built with it, and a
 * profile button is clicked until it starts the next activity, which is then built and set up.
 * Before each test the user "parent" logs in, and the portal is started once for the class.
 * Helpers flatten list rows into strings (type headers, names, "*" for yellow text, grades read by
 * reflection) so that whole screens can be compared with a single list. Waits on background work
 * all go through StandIns.idleUntil with a condition that reads the screen's state.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.AuthenticationTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentAttendanceReportTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentProgressesTask;
import com.cyvetro.parentportal2.customcontrols.SkillCheckView;
import com.cyvetro.parentportal2.entities.StudentCalendarItem;
import com.cyvetro.parentportal2.entities.StudentDailyAttendanceReport;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.handlers.StudentHandler;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * The student progress screens, opened from a student's profile as the parent "parent" sees them
 * (Mia 21: yellow belt, 9; Leo 22: white belt, 6), against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    @BeforeClass
    public static void servers() {
        // Started once for the class; logIn below still runs before every test.
        StandIns.startPortal();
    }

    @Before
    public void logIn() {
        // Each test starts as "parent"; call fails the test here if the login result isn't a
        // success.
        call(new AuthenticationTask<String>(), "parent", "secret");
    }

    /**
     * Runs a task and returns its result object. The listener stores the APIResult, the task
     * starts on the thread pool, and the poll waits until a result has arrived. A result that is
     * not a success fails the test instead of being returned.
     */
    private static Object call(APITask<String> task, String... args) {
        // A one-element array, because the anonymous listener can only write into an effectively
        // final holder.
        APIResult[] result = new APIResult[1];
        task.setListener(new APITask.APITaskListener() {
            public void onPreExecute() {
            }

            public void onPostExecute(APIResult r) {
                result[0] = r;
            }

            public void onError() {
            }
        });
        // THREAD_POOL_EXECUTOR lets this task run alongside others rather than queue behind them
        // on AsyncTask's serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        StandIns.idleUntil(() -> result[0] != null);
        assertTrue(result[0].isSuccess());
        return result[0].getResultObject();
    }

    private static StudentProgress progress(String studentId) {
        // Only the first progress record returned for the student is used.
        return ((List<StudentProgress>) call(new GetStudentProgressesTask<String>(), studentId)).get(0);
    }

    /** The screen that the student's profile opens with the given button. */
    private static <T extends Activity> T open(StudentProgress progress, int button) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("StudentProgress", progress);
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // The click is inside the polled condition, so it repeats until a started activity is
        // recorded; the intent is kept in next[0] because getNextStartedActivity takes it off the
        // shadow's queue.
        StandIns.idleUntil(() -> {
            profile.findViewById(button).performClick();
            return (next[0] = shadowOf(profile).getNextStartedActivity()) != null;
        });
        return start(next[0]);
    }

    private static <T extends Activity> T start(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the caller's T must match
            // it; an unknown class name becomes an AssertionError.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Object in, int id) {
        // Any other type of argument throws ClassCastException, and an id that isn't found leads
        // to a NullPointerException at getText.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static ListAdapter skills(ListView list) {
        // These lists carry a footer, so the adapter is a HeaderViewListAdapter; the skill rows
        // come from the wrapped adapter, without the footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View footer(ListView list) {
        // The outer adapter's count includes the footer, so the footer sits at its last position.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Skill-type headers, then skill names: "*" where qualified (yellow), the grade after a space. */
    private static List<String> rows(ListView list) throws Exception {
        // highlightIndex is private, so the grade is read by reflection.
        Field grade = SkillCheckView.class.getDeclaredField("highlightIndex");
        grade.setAccessible(true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < skills(list).getCount(); i++) {
            View row = skills(list).getView(i, null, list);
            // Adding one text per row keeps rows aligned with adapter positions, which the
            // rows.set(i, ...) below depends on.
            for (int id : new int[]{R.id.textSkillTypeName, R.id.textName, R.id.textSkillName}) {
                TextView name = row.findViewById(id);
                // A yellow text color adds "*", so "Basic stances*" means that name was drawn in
                // Color.YELLOW.
                if (name != null) rows.add(name.getText() + (name.getCurrentTextColor() == Color.YELLOW ? "*" : ""));
            }
            SkillCheckView check = row.findViewById(R.id.skillCheckView);
            // The grade is appended to the row's own entry; a highlightIndex of 4 on the
            // front-kick row gives "Front kick 4".
            if (check != null) rows.set(i, rows.get(i) + " " + grade.getInt(check));
        }
        return rows;
    }

    private static StudentPretestQualificationActivity pretest(StudentProgress progress) {
        // Opens the pretest screen through the profile's student-info button, then waits until its
        // skill adapter has at least one row.
        StudentPretestQualificationActivity pretest = open(progress, R.id.buttonStudentInfo);
        StandIns.idleUntil(() -> skills(pretest.findViewById(R.id.listSkills)).getCount() > 0);
        return pretest;
    }

    private static long downloads() {
        // Counts every broadcast with the image-downloaded action seen so far, which is why later
        // checks expect totals of 1 and then 2.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.cyvetro.parentportal.imageDownloaded".equals(i.getAction())).count();
    }

    /** Leo's award picture, not yet downloaded. */
    private static void noPicture() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The deleted cached picture means the next awards screen has to download it again.
        new File(Utils.cacheDirPath(), "awards/images/2.jpg").delete();
    }

    @Test
    public void pretestListsTheTestsSkillsByTypeCheckedWhereQualified() throws Exception {
        ListView list = pretest(progress("22")).findViewById(R.id.listSkills);
        // Two basics are drawn yellow and the kick isn't; no entry has a grade, so these rows hold
        // no SkillCheckView.
        assertEquals(Arrays.asList("FORMS", "Basic stances*", "Bow and kihap*", "KICKS", "Front kick"), rows(list));
        assertEquals("Leo needs a little more work on his front kick.", text(footer(list), R.id.textDescription));
    }

    @Test
    public void awardsShowCatalogueNamesAndDownloadedPictures() {
        noPicture();
        StudentAwardsActivity awards = open(progress("22"), R.id.buttonAward);
        ListView list = awards.findViewById(R.id.listAwards);
        // Waiting for exactly one download before reading the row means the award image view
        // already has a drawable.
        StandIns.idleUntil(() -> downloads() == 1);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Spirit Award", text(row, R.id.textName));
        assertEquals("Loudest kihap in the Little Tigers.", text(row, R.id.textContent));
        assertNotNull(((ImageView) row.findViewById(R.id.imageAward)).getDrawable());
    }

    @Test
    public void notesLeaveOutTheStudiosPrivateNoteAndFeedbackMailsTheStudio() {
        // Starting the home screen loads the user's studio; the poll waits for its email, which
        // the feedback mail is checked against.
        Robolectric.buildActivity(HomeActivity.class).setup();
        StandIns.idleUntil(() -> DataHelper.getUserStudio().getEmail() != null);
        StudentNotesActivity notes = open(progress("21"), R.id.buttonNotes);
        ListView list = notes.findViewById(R.id.listNotes);
        StandIns.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String note = "Mia led the warm-up today and counted in Korean for the whole class.";
        assertEquals(note, text(row, R.id.textContent));
        row.findViewById(R.id.buttonFeedback).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does.
        Intent mail = shadowOf(notes).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@goldentiger.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Note for Mia Carter on "));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(note));
    }

    /**
     * Clicks a month button, waits until the list holds a different adapter instance (compared by
     * identity), then returns the monthly count shown.
     */
    private static int reload(Activity report, int button) {
        ListView list = report.findViewById(R.id.listAttendance);
        ListAdapter before = list.getAdapter();
        report.findViewById(button).performClick();
        StandIns.idleUntil(() -> list.getAdapter() != before);
        return Integer.parseInt(text(report, R.id.textMonthlyAttendance));
    }

    @Test
    public void attendanceCountsTheMonthsClassesByWeekAndPreviousAndNextReload() {
        StudentAttendanceReportActivity report = open(progress("21"), R.id.buttonReport);
        ListView list = report.findViewById(R.id.listAttendance);
        StandIns.idleUntil(() -> list.getAdapter() != null);
        int thisMonth = Integer.parseInt(text(report, R.id.textMonthlyAttendance));
        int lastMonth = reload(report, R.id.buttonPrevious);
        Calendar month = Calendar.getInstance();
        // Day 1 of last month, formatted as "MMMM yyyy", is the header expected after one
        // Previous.
        month.set(Calendar.DATE, 1);
        month.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()), text(report, R.id.textMonth));
        String name = new SimpleDateFormat("MMMM", Locale.US).format(month.getTime());
        ListAdapter weeks = list.getAdapter();
        // The second week runs from the 8th to the 14th; for March the row reads "Week 2: March 8
        // - March 14".
        assertEquals("Week 2: " + name + " 8 - " + name + " 14", text(weeks.getView(1, null, list), R.id.textTime));
        for (int i = 0; i < 4; i++) {
            View row = weeks.getView(i, null, list);
            int days = ((ViewGroup) row.findViewById(R.id.classesLayout)).getChildCount();
            // Each of the first four weeks is rendered again into its own row as convertView;
            // equal child counts show that reuse neither keeps nor doubles the class views.
            assertEquals(days, ((ViewGroup) weeks.getView(i, row, list).findViewById(R.id.classesLayout)).getChildCount());
        }
        // Her 17 classes all lie in the last six weeks.
        assertEquals(17, thisMonth + lastMonth + reload(report, R.id.buttonPrevious));
        assertEquals(lastMonth, reload(report, R.id.buttonNext));
        // The answer for a month already left, on its way when the connection drops, is dropped too.
        ListAdapter shown = list.getAdapter();
        // Next starts a load and shows a loading dialog; the network is then removed and checked
        // before Previous is clicked.
        report.findViewById(R.id.buttonNext).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(report.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Utils.checkInternetConnection(report);
        report.findViewById(R.id.buttonPrevious).performClick();
        StandIns.idleUntil(() -> !loading.isShowing());
        // Once the dialog has closed, the adapter must still be the one shown before the click.
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void testHistoryListsNewestFirstAndADetailGradesEachSkill() throws Exception {
        StudentTestHistoryActivity history = open(progress("21"), R.id.buttonTestHistory);
        ListView list = history.findViewById(R.id.listHistory);
        StandIns.idleUntil(() -> list.getAdapter() != null);
        // Row 0 is expected 92 days back, the newest test, so the list runs newest first.
        String date = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US).format(LocalDate.now().minusDays(92));
        assertEquals(date + " - Kids: Yellow Stripe to Yellow", text(list.getAdapter().getView(0, null, list), R.id.textTime));
        View recycled = list.getAdapter().getView(1, null, list);
        assertTrue(text(recycled, R.id.textTime).endsWith(" - Kids: White to Yellow Stripe"));
        // With neither the test nor the target belt cached, a recycled row shows its own date, no name.
        String studio = DataHelper.getStudioIdOnRef();
        // With an empty studio id no cached belts are found, so row 0 drawn into the recycled
        // row-1 view must show only its date and " - "; the real id is restored right after.
        DataHelper.setStudioIdOnRef("");
        assertEquals(date + " - ", text(list.getAdapter().getView(0, recycled, list), R.id.textTime));
        DataHelper.setStudioIdOnRef(studio);

        list.performItemClick(null, 0, 0);
        // Built with a controller so that its lifecycle can be driven further below.
        ActivityController<StudentTestHistoryDetailActivity> controller = Robolectric.buildActivity(StudentTestHistoryDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup();
        StudentTestHistoryDetailActivity detail = controller.get();
        ListView skills = detail.findViewById(R.id.listSkills);
        assertEquals("Mia Carter", text(detail, R.id.textStudentName));
        assertEquals("Kids: Yellow Stripe to Yellow", text(detail, R.id.textTestName));
        assertEquals(detail.getString(R.string.label_test_history_footer_result_pass), text(footer(skills), R.id.textResult));
        // Grades come from highlightIndex; "Front kick 4" means index 4 on that row.
        assertEquals(Arrays.asList("FORMS", "Taegeuk Il Jang 3", "KICKS", "Front kick 4", "Roundhouse kick 3"), rows(skills));
        // Tab 1 switches the same list from skills to requirements.
        detail.getSupportActionBar().getTabAt(1).select();
        List<String> requirements = Arrays.asList("KNOWLEDGE", "Korean counting 1-10 4", "CHARACTER", "Attendance and conduct 3");
        assertEquals(requirements, rows(skills));
        // Back on the screen, the selected tab still lists its own rows.
        controller.pause().stop().restart().resume();
        assertEquals(requirements, rows(skills));
    }

    @Test
    public void pretestOnEvwShowsTheCurrentTestAndNoneFoundWarns() throws Exception {
        StudentProgress tested = progress("22");
        // Status "EVW" with current test "4" makes the pretest list that test's skills; none of
        // these rows has "*".
        tested.setProgressStatus("EVW");
        tested.setCurrentTestId("4");
        ListView list = pretest(tested).findViewById(R.id.listSkills);
        assertEquals(Arrays.asList("FORMS", "Taegeuk Il Jang", "KICKS", "Front kick", "Roundhouse kick"), rows(list));

        // David Kim's Noah has a green-stripe belt, for which there is no test.
        call(new AuthenticationTask<String>(), "dkim", "secret2");
        Activity none = open(progress("23"), R.id.buttonStudentInfo);
        StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && none.getString(R.string.message_test_not_found).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void skillsGroupUnderTheirTypesInRankOrder() throws Exception {
        StudentPretestQualificationActivity pretest = pretest(progress("21"));
        // Tab 1 lists the test's requirements in place of its skills.
        pretest.getSupportActionBar().getTabAt(1).select();
        // The test lists requirements 1-4 of types Knowledge, Character, Knowledge, Character.
        assertEquals(Arrays.asList("KNOWLEDGE", "Korean counting 1-10*", "Tenets of Taekwondo", "CHARACTER", "Attendance and conduct*", "Board break"),
                rows(pretest.findViewById(R.id.listSkills)));
    }

    /** StudentHandler, parsing a progress record as the app parses replies, keeps its studentId as the student's id. */
    @Test
    public void studentHandlerKeepsTheStudentsId() throws Exception {
        StudentHandler handler = new StudentHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The record has both id 5 and studentId 22; the user id must come from studentId.
        factory.newSAXParser().parse(new InputSource(new StringReader("<response><status status=\"200\"/><com.cyvetro.tkd.model.PublicStudentProgress>"
                + "<id>5</id><studentId>22</studentId><firstName>Leo</firstName></com.cyvetro.tkd.model.PublicStudentProgress></response>")), handler);
        // A namespace-aware SAX parser is set up above, so the handler is checked with the same
        // parsing settings the test describes.
        assertEquals("22", handler.getStudent().getUserId());
    }

    @Test
    public void attendanceReportKeepsEachClassesOwnTimes() {
        Date now = new Date();
        // The range covers the last 30 days: 30 × 86,400,000 ms before now, up to now.
        List<StudentDailyAttendanceReport> days = (List<StudentDailyAttendanceReport>) call(new GetStudentAttendanceReportTask<String>(), "21",
                Utils.dateToStringWithTimezone(new Date(now.getTime() - 30L * 86400000)), Utils.dateToStringWithTimezone(now));
        assertTrue(days.size() > 0);
        for (StudentDailyAttendanceReport day : days) {
            // Each day sits at hour 0, while each "Kids Basics" class keeps its own 17:00 to 18:00
            // times rather than the day's midnight.
            assertEquals(0, day.getTime().getHours());
            for (StudentCalendarItem item : day.getStudentCalendarItemList()) {
                if (!item.getScheduleItemName().equals("Kids Basics")) continue;
                assertEquals(17, item.getBeginTime().getHours());
                assertEquals(18, item.getEndTime().getHours());
            }
        }
    }

    @Test
    public void awardsRestartedWhileWaitingLoadAndAReloadFetchesPicturesAgain() {
        noPicture();
        // With no studio id the award catalogue does not come, so the screen waits for it.
        DataHelper.setStudioIdOnRef("");
        // The awards screen is started directly, with the progress under the extra
        // "studentProgress".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentAwardsActivity.class).putExtra("studentProgress", progress("22"));
        ActivityController<StudentAwardsActivity> awards = Robolectric.buildActivity(StudentAwardsActivity.class, intent).setup();
        // Restarting while the catalogue is still missing must not leave the screen stuck; once
        // the id is "1" again and the award data loads, one download is expected.
        awards.pause().stop().restart().resume();
        DataHelper.setStudioIdOnRef("1");
        PortalApplication.getinstance().loadAwardData();
        StandIns.idleUntil(() -> downloads() == 1);

        noPicture();
        // With the file deleted again, a further restart must download the picture a second time,
        // bringing the total to 2.
        awards.pause().stop().restart().resume();
        StandIns.idleUntil(() -> downloads() == 2);
    }
}
