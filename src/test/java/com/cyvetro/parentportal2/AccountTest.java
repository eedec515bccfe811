/*
 * Robolectric tests that drive the login screen, Home, the holder's and a student's profile and
 * the profile editor. They check the shown text, the started intents, the request and result
 * codes, and what DataHelper and ServiceConsumer hold afterwards. Each helper builds on the one
 * before: typeLogin fills and submits the login form, logIn routes Home's My profile button
 * through it and hands the result back to Home, openProfile opens the profile Home then starts,
 * and openEdit opens that profile's editor. Background work is awaited with StandIns.idleUntil on
 * a condition rather than with fixed delays.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;
import com.cyvetro.parentportal2.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Login, the account holder's profile, editing it, a student's profile, the user's studio and
 * logging out, from Home against the portal stand-in (parent "parent"/"secret", holder 40).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once before any test in the class, so every test can rely on what StandIns.startPortal
     * set up.
     */
    @BeforeClass
    public static void servers() {
        StandIns.startPortal();
    }

    /**
     * Runs before every test so that no login from an earlier test carries over, and each login
     * flow begins from a logged-out state.
     */
    @Before
    public void loggedOut() {
        Utils.logout(null);
    }

    /**
     * Reads a TextView's current text by id. It throws ClassCastException if the view is not a
     * TextView, and NullPointerException if the id is missing from the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the message of the most recently shown AlertDialog as a String. String.valueOf turns a
     * null message into the text "null" instead of throwing, so a wait that compares against it
     * just keeps polling.
     */
    private static String shownMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Builds a fresh LoginActivity from the intent with setup (create, start, resume), types both
     * fields and clicks Login. It does not wait, so callers must idle for the outcome themselves.
     */
    private static LoginActivity typeLogin(Intent intent, String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** Home's My profile through the login screen as the parent; Home then holds the started profile. */
    private static HomeActivity logIn(ActivityController<HomeActivity> homeController) {
        HomeActivity home = homeController.get();
        // With nobody logged in, My profile starts the login screen for a result with request code
        // 1 instead of the profile.
        home.findViewById(R.id.buttonMyProfile).performClick();
        IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, toLogin.requestCode);
        LoginActivity login = typeLogin(toLogin.intent, "parent", "secret");
        StandIns.idleUntil(login::isFinishing);
        // 1025 is the result a successful parent login finishes with; Skip finishes with 1024
        // instead, as the first test shows.
        assertEquals(1025, shadowOf(login).getResultCode());
        // Activities built separately get no results delivered between them, so Home receives the
        // login result by hand. Home then starts the profile, and callers fetch that intent with
        // getNextStartedActivity.
        shadowOf(home).receiveResult(toLogin.intent, 1025, null);
        return home;
    }

    /** Logs in and opens My profile, waiting for its students. */
    private static UserProfileActivity openProfile() {
        HomeActivity home = logIn(Robolectric.buildActivity(HomeActivity.class).setup());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
        ListView list = profile.findViewById(R.id.listStudents);
        // The profile loads its students in the background, and the list has no adapter until they
        // arrive, so waiting for the adapter means the screen is filled.
        StandIns.idleUntil(() -> list.getAdapter() != null);
        return profile;
    }

    /**
     * The array is an out slot: it receives the editor's IntentForResult, so a test can later pass
     * the editor's result back to the profile through receiveResult.
     */
    private static EditProfileActivity openEdit(UserProfileActivity profile, IntentForResult[] toEdit) {
        // Menu.FIRST is the profile's edit item. It starts the editor for a result with request
        // code 3 and with the EditingAccountHolder flag set.
        shadowOf(profile).clickMenuItem(Menu.FIRST);
        toEdit[0] = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(3, toEdit[0].requestCode);
        assertTrue(toEdit[0].intent.getBooleanExtra("EditingAccountHolder", false));
        return Robolectric.buildActivity(EditProfileActivity.class, toEdit[0].intent).setup().get();
    }

    @Test
    public void loginStaysOnEmptyFieldsWrongPasswordOrTrueViewAccount_skipReturns1024_parentReturns1025() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // A username made only of a space is refused with the missing-username message, so blank
        // input counts as empty.
        LoginActivity login = typeLogin(intent, " ", "secret");
        assertEquals(login.getString(R.string.message_require_username), shownMessage());
        login = typeLogin(intent, "parent", "");
        assertEquals(login.getString(R.string.message_require_password), shownMessage());
        // A wrong password and the other listed account are both refused with the same
        // invalid-credentials message. The loop polls because the check finishes in the
        // background, and the screen must stay open afterwards.
        for (String[] account : new String[][]{{"parent", "wrong"}, {"viewer@example.com", "secret"}}) {
            LoginActivity refused = typeLogin(intent, account[0], account[1]);
            StandIns.idleUntil(() -> refused.getString(R.string.message_invalid_credentials).equals(shownMessage()));
            assertFalse(refused.isFinishing());
        }
        // Skip on the last built screen finishes it with 1024 without logging in.
        login.findViewById(R.id.buttonSkip).performClick();
        assertEquals(1024, shadowOf(login).getResultCode());
        LoginActivity parent = typeLogin(intent, "parent", "secret");
        StandIns.idleUntil(parent::isFinishing);
        assertEquals(1025, shadowOf(parent).getResultCode());
        // After a successful parent login, getAccountHolderIdOnRef returns the holder's id, "40".
        assertEquals("40", DataHelper.getAccountHolderIdOnRef());
    }

    @Test
    public void profileShowsTheHolderAndTheStudentsHighestBeltFirstWithTheirAvatars() {
        // The avatar files checked below live under Utils.cacheDirPath; external storage is
        // reported as mounted before the profile opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfileActivity profile = openProfile();
        assertEquals("Emma Carter", text(profile, R.id.textName));
        assertTrue(text(profile, R.id.textContact).contains("emma.carter@example.com"));
        ListView list = profile.findViewById(R.id.listStudents);
        // There are two students, and the first is the one with the higher belt.
        assertEquals(2, list.getAdapter().getCount());
        // Mia's yellow belt ranks above Leo's white one.
        assertEquals("Mia Carter", ((StudentProgress) list.getAdapter().getItem(0)).getStudent().getName());
        // Avatars are fetched in the background. Both students' images, keyed by "users" and their
        // ids 21 and 22, must be cached before any rows are built.
        StandIns.idleUntil(() -> Utils.getImage("users", "21") != null && Utils.getImage("users", "22") != null);
        // Row 0 is built with no view to recycle, so its avatar comes straight from the cache.
        View mia = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) mia.findViewById(R.id.imageAvatar)).getDrawable());
        // Leo's avatar gone from the cache: his row, recycled from Mia's, shows none.
        new File(Utils.cacheDirPath(), "users/images/22.jpg").delete();
        // Row 0 is passed as convertView for row 1. When the second student's file is missing, the
        // recycled row must clear the earlier avatar rather than keep it.
        assertNull(((ImageView) list.getAdapter().getView(1, mia, list).findViewById(R.id.imageAvatar)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentProfileShowsBeltAndAttendanceAndOpensTheProgressScreens() {
        UserProfileActivity profile = openProfile();
        ((ListView) profile.findViewById(R.id.listStudents)).performItemClick(null, 0, 0);
        IntentForResult toStudent = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(5, toStudent.requestCode);
        StudentProfileActivity student = Robolectric.buildActivity(StudentProfileActivity.class, toStudent.intent).setup().get();
        assertEquals("Mia Carter", text(student, R.id.textName));
        assertTrue(text(student, R.id.textProgressDescription).endsWith("/16"));

        View belt = student.findViewById(R.id.beltView);
        // The belt view is laid out and drawn by hand into a 100×24 bitmap, since no window draws
        // it here. Native graphics mode makes the drawn pixels real, and the centre pixel (50, 12)
        // must carry #FFD700.
        Bitmap bitmap = Bitmap.createBitmap(100, 24, Bitmap.Config.ARGB_8888);
        belt.layout(0, 0, 100, 24);
        belt.draw(new Canvas(bitmap));
        assertEquals(Color.parseColor("#FFD700"), bitmap.getPixel(50, 12));

        // buttons and screens are parallel arrays. The button at index i must start the screen at
        // index i, each carrying the same student under the extra "studentProgress".
        int[] buttons = {R.id.buttonStudentInfo, R.id.buttonAward, R.id.buttonNotes, R.id.buttonReport, R.id.buttonTestHistory};
        Class<?>[] screens = {StudentPretestQualificationActivity.class, StudentAwardsActivity.class, StudentNotesActivity.class,
                StudentAttendanceReportActivity.class, StudentTestHistoryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            student.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(student).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("Mia Carter", ((StudentProgress) next.getSerializableExtra("studentProgress")).getStudent().getName());
        }
    }

    @Test
    public void editSavesTheHolderWithAPercentSignAndTheProfileShowsIt() {
        UserProfileActivity profile = openProfile();
        IntentForResult[] toEdit = new IntentForResult[1];
        EditProfileActivity edit = openEdit(profile, toEdit);
        ((EditText) edit.findViewById(R.id.editTextAddress2)).setText("Unit 100%");
        // Menu item 2 is the editor's save. It finishes with result code 200 and puts the saved
        // User in the result intent under "User".
        shadowOf(edit).clickMenuItem(2);
        StandIns.idleUntil(edit::isFinishing);
        User saved = (User) shadowOf(edit).getResultIntent().getSerializableExtra("User");
        // The finally block sets the address back to "Apt 4" on the server even when an assertion
        // fails, so later tests see the holder as before.
        try {
            assertEquals(200, shadowOf(edit).getResultCode());
            // The holder (user id 12, parent flag set) is read back straight through
            // ServiceConsumer, bypassing the screens, to prove the save reached the server. The
            // username must still be "parent".
            User onServer = new User();
            onServer.setUserId("12");
            onServer.setIsParent(true);
            onServer = (User) ServiceConsumer.getUserInformation(onServer).getResultObject();
            assertEquals("Unit 100%", onServer.getAddress2());
            assertEquals("parent", onServer.getUsername());
            // Handing the editor's result to the profile must refresh the contact text with the
            // new address.
            shadowOf(profile).receiveResult(toEdit[0].intent, 200, shadowOf(edit).getResultIntent());
            assertTrue(text(profile, R.id.textContact).contains("Unit 100%"));
        } finally {
            saved.setAddress2("Apt 4");
            ServiceConsumer.updateParent(saved);
        }
    }

    @Test
    public void savingAStudentsProfileKeepsHerSizes() {
        UserProfileActivity profile = openProfile();
        ((ListView) profile.findViewById(R.id.listStudents)).performItemClick(null, 0, 0);
        StudentProfileActivity student = Robolectric.buildActivity(StudentProfileActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        // The editor is opened only once the student's studio id has loaded in the background.
        StandIns.idleUntil(() -> student.studentProgress.getStudent().getStudioId() != null);
        shadowOf(student).clickMenuItem(Menu.FIRST);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(student).getNextStartedActivityForResult().intent).setup().get();
        // Saving with no field changed must leave the student's uniform and belt size ids at "2"
        // on the server, read back through getStudentProgressesByIds.
        shadowOf(edit).clickMenuItem(2);
        StandIns.idleUntil(edit::isFinishing);
        User mia = ((List<StudentProgress>) ServiceConsumer.getStudentProgressesByIds("21").getResultObject()).get(0).getStudent();
        assertEquals("2", mia.getUniformSizeId());
        assertEquals("2", mia.getBeltSizeId());
    }

    @Test
    public void editRefusesAShortPhoneAndNamesTheOwnerOfATakenEmail() {
        EditProfileActivity edit = openEdit(openProfile(), new IntentForResult[1]);
        ((EditText) edit.findViewById(R.id.editTextPhone)).setText("41555");
        // Five digits is too short. Save shows the invalid-phone message at once, with no
        // background wait.
        shadowOf(edit).clickMenuItem(2);
        assertEquals(edit.getString(R.string.message_invalid_phone), shownMessage());

        ((EditText) edit.findViewById(R.id.editTextPhone)).setText("4155550198");
        ((EditText) edit.findViewById(R.id.editTextEmail)).setText("mia.carter@example.com");
        shadowOf(edit).clickMenuItem(2);
        // Once the phone is a valid ten digits, an email already used by a student is refused. The
        // message is formatted with that email and the owner's name, and it arrives
        // asynchronously.
        String taken = String.format(edit.getString(R.string.message_update_user_email_already_exists), "mia.carter@example.com", "Mia Carter");
        StandIns.idleUntil(() -> taken.equals(shownMessage()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editOpenedOfflineTakesANonDigitPhoneAndSavesNothingThenFillsOnceOnline() {
        UserProfileActivity profile = openProfile();
        shadowOf(profile).clickMenuItem(Menu.FIRST);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The active network is removed only while the editor is created; the saved NetworkInfo is
        // put back before saving.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup();
        EditProfileActivity edit = controller.get();
        EditText phone = edit.findViewById(R.id.editTextPhone);
        phone.setText("a");
        // The phone field formats as it is typed: a letter leaves only the opening bracket.
        assertEquals("(", phone.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((EditText) edit.findViewById(R.id.editTextFirstname)).setText("Emma");
        ((EditText) edit.findViewById(R.id.editTextLastname)).setText("Carter");
        // Saving a form that was opened offline does not finish the editor, even after the network
        // has returned.
        shadowOf(edit).clickMenuItem(2);
        assertFalse(edit.isFinishing());
        // Back online, a return fills the form once; a later return keeps what was typed.
        controller.pause().stop().restart().resume();
        assertEquals("(415) 555-0198", phone.getText().toString());
        phone.setText("41555");
        controller.pause().stop().restart().resume();
        assertEquals("(415)55", phone.getText().toString());
    }

    @Test
    public void loginLoadsTheAccountHolderAndHomeTheUsersStudioAndCheckInWindow() {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        // Before login the user's studio object exists but has no id yet.
        assertNull(DataHelper.getUserStudio().getId());
        logIn(homeController);
        assertEquals("Emma Carter", DataHelper.getAccountHolder().getUser().getName());
        // Resuming Home after login loads the studio and the check-in window value "5" in the
        // background.
        homeController.pause().resume();
        StandIns.idleUntil(() -> DataHelper.getUserStudio().getName() != null && DataHelper.getRemoteCheckInValue().equals("5"));
        assertEquals("Golden Tiger Taekwondo", DataHelper.getUserStudio().getName());
        // Already logged in at start: Home loads the holder itself.
        DataHelper.setAccountHolder(null);
        homeController.pause().resume();
        StandIns.idleUntil(() -> DataHelper.getAccountHolder() != null);
        assertEquals(2, DataHelper.getAccountHolder().getUser().getChildren().size());
    }

    @Test
    public void logoutFromTheEditMenuClearsTheLoginAndOpensHome() {
        EditProfileActivity edit = openEdit(openProfile(), new IntentForResult[1]);
        // Menu item 1 is logout, which asks for confirmation first.
        shadowOf(edit).clickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.message_log_out_confirm), shownMessage());
        // Utils.showConfirmationDialog puts its OK on the negative button.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the work posted by the dialog's button runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", DataHelper.getUserIDOnRef());
        assertEquals(HomeActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTokenLogsOutAndHomeAsksForLogin() {
        HomeActivity home = logIn(Robolectric.buildActivity(HomeActivity.class).setup());
        // The stored token is replaced with a value the server refuses, so the profile's request
        // fails with the invalid-credentials message.
        DataHelper.setTokenOnRef("expired");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StandIns.idleUntil(() -> profile.getString(R.string.message_invalid_credentials).equals(shownMessage()));
        // The dialog's positive button logs out and starts Home with needLogin set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.isAuthenticated());
        Intent toHome = shadowOf(profile).getNextStartedActivity();
        assertTrue(toHome.getBooleanExtra("needLogin", false));
        // A Home built from that intent immediately starts the login screen for a result with
        // request code 1.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        IntentForResult toLogin = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(1, toLogin.requestCode);
    }

    @Test
    public void studentProfileRestartedBeforeTheBeltsCameStillWaitsForThem() {
        // A minimal StudentProgress is built by hand: a first name, id 21 and status "BGN", with
        // no studio.
        User mia = new User();
        mia.setFirstName("Mia");
        mia.setUserId("21");
        StudentProgress progress = new StudentProgress();
        progress.setStudent(mia);
        progress.setProgressStatus("BGN");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProfileActivity.class).putExtra("StudentProgress", progress);
        // Logged out, the studio id is "" and no belts are cached for it.
        ActivityController<StudentProfileActivity> controller = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup();
        // The restart cycle runs before any belt list is cached, and the screen must keep waiting
        // rather than give up.
        controller.pause().stop().restart().resume();
        try {
            // Caching a belt list under the logged-out studio key lets the waiting screen fill the
            // name. The finally block puts null back, so no cached list leaks into other tests.
            DataHelper.putBeltListToCache("", new ArrayList<>());
            StandIns.idleUntil(() -> "Mia".equals(text(controller.get(), R.id.textName)));
        } finally {
            DataHelper.putBeltListToCache("", null);
        }
    }
}
