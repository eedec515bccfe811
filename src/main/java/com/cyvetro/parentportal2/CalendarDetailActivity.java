/*
 * Shows one class occurrence, passed in as a serialized "CalendarItem" extra, and lets the parent
 * check their children in on-site or remotely, or remove them again. onStart renders the screen
 * through loadData as soon as the studio's belt, age range, activity and instructor caches are
 * filled; otherwise it shows a waiting screen and polls those caches every five seconds. loadData
 * fills the text views, runs checkClassStatus to decide which check-in buttons are enabled, and
 * asks the server for the class's attendances. checkIn and checkOut then adjust the local
 * attendance list and on-site count without reloading. The calendarItem, myChildrenAttendances and
 * attendeesAdapter fields are shared by all these callbacks, and isRefreshRequired goes back to
 * the caller on back press.
 */
package com.cyvetro.parentportal2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.CheckInTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentAttendanceTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentProgressesTask;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.CalendarDetailAttendesAdapter;
import com.cyvetro.parentportal2.entities.CalendarItem;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.PublicAttendance;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CalendarDetailActivity extends BaseActivity {

    TextView textTime;
    TextView textAges;
    TextView textLevel;
    TextView textPlace;
    TextView textName;
    TextView textActivities;
    TextView textInstructors;
    TextView textStudents;
    TextView checkInStatus;
    Button btnOnsiteCheckin;
    Button btnRemoteCheckin;
    RecyclerView recyclerView;
    CalendarDetailAttendesAdapter attendeesAdapter;

    CalendarItem calendarItem;
    /**
     * The parent's own children attending this class. checkVirtualAttendanceStatus rebuilds it
     * from the server and checkIn/checkOut edit it; the adapter is built on this list and is
     * notified after each change.
     */
    List<PublicAttendance> myChildrenAttendances = new ArrayList<>();

    /**
     * Hours before a class begins from which check-in opens. It is parsed once in onCreate, so a
     * non-numeric setting makes Integer.parseInt throw there.
     */
    private int remoteTimeFromOpen = 0;
    /**
     * Set after any successful check-in or check-out and handed back as the "result" extra in
     * onBackPressed.
     */
    boolean isRefreshRequired = false;
    /**
     * Copy of the "AttendedClass" extra. When true, textStudents shows the children's names and
     * the count updates below leave it alone.
     */
    boolean isAttended = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail_screen);

        activityName = CalendarDetailActivity.class.getSimpleName();

        initUIControls();

        DataHelper.getRemoteCheckInValue();
        remoteTimeFromOpen = Integer.parseInt(DataHelper.getRemoteCheckInValue());

        // Reference data is only requested when online; onStart then waits for it to reach the
        // caches.
        if (Utils.checkInternetConnection(this)) {
            PortalApplication.getinstance().loadBeltData();
            PortalApplication.getinstance().loadAgeRangeData();
            PortalApplication.getinstance().loadOtherCommonData();
        }
    }

    /**
     * Schedules a task with no initial delay and a 5000 ms period. Each tick checks the four
     * caches and, once all are non-null, renders the screen and stops the timer.
     */
    private void waitingForData(){

        TimerTask pollTask = new TimerTask() {

            @Override
            public void run() {
                // The cache check and loadData touch views, so they run on the UI thread rather
                // than on the timer's thread.
                CalendarDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null
                                && DataHelper.getAgeRangeListFromCache(DataHelper.getStudioIdOnRef()) != null
                                && DataHelper.getActivityListFromCache(DataHelper.getStudioIdOnRef()) != null
                                && DataHelper.getInstructorListFromCache(DataHelper.getStudioIdOnRef()) != null) {

                            loadData();
                            dismissWaitingScreen();
                            // Cancelling stops further ticks, so loadData runs once per wait;
                            // purge then drops the cancelled task from the timer's queue.
                            timerLoadData.cancel();
                            timerLoadData.purge();
                        }
                    }
                });
            }
        };
        timerLoadData = new Timer("LoadingData");
        timerLoadData.schedule(pollTask, 0, 5000);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Offline, nothing is loaded or polled, so the fields stay empty and both buttons stay
        // disabled.
        if (!Utils.checkInternetConnection(this)) {
            return;
        }
        // All four lookups are keyed by the studio id, the same caches that the DataHelper string
        // helpers in loadData read.
        if(DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null
                && DataHelper.getAgeRangeListFromCache(DataHelper.getStudioIdOnRef()) != null
                && DataHelper.getActivityListFromCache(DataHelper.getStudioIdOnRef()) != null
                && DataHelper.getInstructorListFromCache(DataHelper.getStudioIdOnRef()) != null) {

            loadData();

        } else {
            displayWaitingScreen("", activityName);

            waitingForData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in ScreenManager, under the simple class name, that this screen is in the
        // foreground; onPause clears it.
        ScreenManager.putStatusOfActivity(CalendarDetailActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(CalendarDetailActivity.class.getSimpleName(), false);
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        textActivities = (TextView) findViewById(R.id.textActivities);
        textAges = (TextView) findViewById(R.id.textAges);
        textInstructors = (TextView) findViewById(R.id.textInstructors);
        textLevel = (TextView) findViewById(R.id.textLevel);
        textName = (TextView) findViewById(R.id.textName);
        textPlace = (TextView) findViewById(R.id.textPlace);
        textStudents = (TextView) findViewById(R.id.textStudents);
        textTime = (TextView) findViewById(R.id.textTime);
        checkInStatus = (TextView) findViewById(R.id.checkInStatus);
        btnOnsiteCheckin = (Button) findViewById(R.id.btnOnsiteCheckin);
        btnRemoteCheckin = (Button) findViewById(R.id.btnRemoteCheckin);
        // Off until checkClassStatus has the loaded class, which the click handlers read.
        btnOnsiteCheckin.setEnabled(false);
        btnRemoteCheckin.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Repeats the capacity test of checkClassStatus. For example, with a maximum of 10 and 10
        // attendants the warning shows, while a maximum of 0 never counts as full.
        btnOnsiteCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check to see if On-Site checkin available
                if (calendarItem.getPublicScheduleItem().getMaxOnSiteAttendees() > 0 &&
                        calendarItem.getPublicScheduleItem().getMaxOnSiteAttendees() <= calendarItem.getAttendants()){

                    showDialog(getString(R.string.label_class_onsite_checkin_full_virtual_class_allowed));

                }else {

                    showChildrenSelectionDialog(true);
                }
            }
        });

        // Remote check-in always opens the selection dialog with isOnSite false, so the request is
        // sent as virtual.
        btnRemoteCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChildrenSelectionDialog(false);
            }
        });
    }

    private void loadData() {

        // Without the "CalendarItem" extra nothing is loaded and calendarItem stays null, so the
        // check-in buttons stay off.
        Serializable obj = getIntent().getSerializableExtra("CalendarItem");
        if (obj != null) {

            calendarItem = (CalendarItem) obj;

            // Defaults to false when the extra is absent.
            isAttended = getIntent().getBooleanExtra("AttendedClass", false);
            if (isAttended){
                // The class is attended by the parent's students.
                loadStudents(calendarItem);
            }

            String studioIdOnRef = DataHelper.getStudioIdOnRef();
            // Shown as "begin - end", each part formatted by Utils.dateToTimeString.
            textTime.setText(Utils.dateToTimeString(calendarItem.getBeginTime()) + " - " + Utils.dateToTimeString(calendarItem.getEndTime()));
            textAges.setText(DataHelper.getAgeRangesString(studioIdOnRef, calendarItem.getAgeRanges()));
            textLevel.setText(DataHelper.getBeltLevelString(studioIdOnRef, calendarItem.getMinBelt(), calendarItem.getMaxBelt()));
            textPlace.setText(DataHelper.getUserStudio().getName());
            textName.setText(calendarItem.getPublicScheduleItem().getName());
            textActivities.setText(DataHelper.getActivitiesString(studioIdOnRef, calendarItem.getActivities()));
            textInstructors.setText(DataHelper.getInstructorsString(studioIdOnRef, calendarItem.getInstructors()));

            // A cancelled class reveals the status, the reason label and the reason text taken
            // from the item.
            if (calendarItem.getStatus() == Constants.CalendarItemStatus.CANCELLED) {
                TextView textView = (TextView) findViewById(R.id.textStatus);
                textView.setVisibility(View.VISIBLE);
                textView = (TextView) findViewById(R.id.textReasonLabel);
                textView.setVisibility(View.VISIBLE);
                textView = (TextView) findViewById(R.id.textReason);
                textView.setVisibility(View.VISIBLE);
                textView.setText(calendarItem.getStatusReason());
            }

            //If class is on-site class, then display on site checkin button
            if (!calendarItem.getPublicScheduleItem().isOnSiteClass()){

                btnOnsiteCheckin.setVisibility(View.GONE);
            }

            //If class is virtual class, then display virtual checkin button
            if (!calendarItem.getPublicScheduleItem().isVirtualClass()){

                btnRemoteCheckin.setVisibility(View.GONE);
            }

           // Runs before the attendance fetch, so the buttons first reflect the attendants count
           // carried in the extra. It runs again only after on-site check-ins and check-outs.
           checkClassStatus();

            // Deleting a row sends a check-out for that attendance.
            attendeesAdapter = new CalendarDetailAttendesAdapter(myChildrenAttendances, new CalendarDetailAttendesAdapter.ItemListener() {


                @Override
                public void onItemDelete(PublicAttendance item) {
                    checkOut(item);
                }
            });

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(attendeesAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);

            // Called after the adapter exists, because its success callback notifies the adapter.
            checkVirtualAttendanceStatus();
        }
    }

    /**
     * If the account holder's progress list still needs loading, fetches it with the id list as
     * the sole argument, stores it and then shows the names; otherwise it shows them at once. An
     * empty id list shows nothing, and a failed fetch shows the service error.
     */
    private void loadStudents(final CalendarItem selectedItem){
        if (DataHelper.getAccountHolder() == null){
            return;
        }
        if (DataHelper.getAccountHolder().isNeedToLoadStudentProgresses()) {
            String studentIdList = DataHelper.getAccountHolder().getStudentProgressIdList();
            if (!studentIdList.equals("")) {

                executeTask(new GetStudentProgressesTask<>(), new APITask.APITaskListener() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(APIResult result) {
                        if (result.isSuccess()) {

                            // The result object is cast unchecked to a list of progresses.
                            List<StudentProgress> studentProgresses = (List<StudentProgress>) result.getResultObject();
                            DataHelper.getAccountHolder().updateStudentProgressList(studentProgresses);

                            displayAttendedStudentList(selectedItem);

                        } else {
                            displayServiceErrorMessage(result);
                        }
                    }

                    @Override
                    public void onError() {
                    }

                }, null, activityName, new String[]{studentIdList});
            }
        }
        else {
            displayAttendedStudentList(selectedItem);
        }
    }

    /**
     * Joins the names of the parent's children enrolled in the class, in the order of the class's
     * student ids and matching user ids case-insensitively. Ids [A, B] with children Ann (A) and
     * Ben (B) build "Ann, Ben, ", which is trimmed to "Ann, Ben".
     */
    private void displayAttendedStudentList(CalendarItem selectedItem){
        String attendedStudentList = "";
        for (String studentProgressId: selectedItem.getStudents()){
            for (StudentProgress studentProgress: DataHelper.getAccountHolder().getStudentProgressList()){
                if (studentProgress.getStudent().getUserId().equalsIgnoreCase(studentProgressId)){
                    attendedStudentList += studentProgress.getStudent().getName() + ", ";
                }
            }
        }
        if (attendedStudentList.length() > 0){
            // Cuts the trailing ", " left by the loop; an empty string is left as is.
            attendedStudentList = attendedStudentList.substring(0, attendedStudentList.lastIndexOf(", "));
        }
        textStudents.setText(attendedStudentList);
    }

    /**
     * Enables both buttons, then disables one or both according to the time window and the on-site
     * capacity, and writes the reason to checkInStatus.
     */
    private void checkClassStatus(){
        btnOnsiteCheckin.setEnabled(true);
        btnRemoteCheckin.setEnabled(true);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long currentTime = System.currentTimeMillis();
        long todayEndTime = c.getTimeInMillis();
        long beginTime = calendarItem.getBeginTime().getTime();
        long endTime = calendarItem.getEndTime().getTime();

        // After the class has ended, check-in is closed for good.
        if (currentTime > endTime) {
            btnOnsiteCheckin.setEnabled(false);
            btnRemoteCheckin.setEnabled(false);
            checkInStatus.setText(R.string.label_class_checkin_not_available);
        } else if (beginTime > currentTime && TimeUnit.MILLISECONDS.toHours(beginTime - currentTime) >= remoteTimeFromOpen) {
            btnOnsiteCheckin.setEnabled(false);
            btnRemoteCheckin.setEnabled(false);
            // Every "5" in the label text is replaced by the configured hour count.
            String str = getString(R.string.label_class_checkin_not_available_until_5_hour).replace("5", remoteTimeFromOpen + "");
            checkInStatus.setText(str);
        } else {

            //Check to see if On-Site checkin available
            if (calendarItem.getPublicScheduleItem().getMaxOnSiteAttendees() > 0 &&
                    calendarItem.getPublicScheduleItem().getMaxOnSiteAttendees() <= calendarItem.getAttendants()){

                if (calendarItem.getPublicScheduleItem().isVirtualClass()){

                    btnOnsiteCheckin.setEnabled(false);
                    checkInStatus.setText(R.string.label_class_onsite_checkin_full_virtual_class_allowed);

                }else{
                    btnOnsiteCheckin.setEnabled(false);
                    btnRemoteCheckin.setEnabled(false);
                    checkInStatus.setText(R.string.label_class_onsite_checkin_full_virtual_class_not_allowed);
                }

            }else {
                // Both buttons stay enabled from the start of the method.
                checkInStatus.setText(R.string.label_class_checkin_available);
            }

        }
    }

    /**
     * A generic warning with a single OK button that only dismisses it.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Warning!")
                .setMessage(message)
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Lists only children who are not already in myChildrenAttendances, comparing user id with
     * student id case-insensitively. The adapter is filled in notAddedList order, so the tapped
     * index maps straight back to a child.
     */
    private void showChildrenSelectionDialog(final boolean isOnSite){
        if (DataHelper.getAccountHolder() == null) { return; }
        final AlertDialog.Builder builder = new AlertDialog.Builder(CalendarDetailActivity.this);
        builder.setTitle(R.string.label_select_student);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CalendarDetailActivity.this, android.R.layout.select_dialog_singlechoice);

        final ArrayList<StudentProgress> notAddedList = new ArrayList<StudentProgress>();

        for (StudentProgress studentProgress: DataHelper.getAccountHolder().getStudentProgressList()) {

            boolean isAdded = false;
            for (PublicAttendance attendance: myChildrenAttendances) {
                if (studentProgress.getStudent().getUserId().equalsIgnoreCase(attendance.getStudentId())) {
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded) {
                notAddedList.add(studentProgress);
            }
        }

        for (StudentProgress studentProgress: notAddedList) {
            arrayAdapter.add(studentProgress.getStudent().getName());
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Suspended children get a warning and no request; the others are checked in as
                // on-site or virtual according to the button used.
                if(notAddedList.get(which).getIsSuspended()){

                    showDialog(getString(R.string.label_warning_suspended));

                }else {
                    checkIn(notAddedList.get(which).getStudent(), isOnSite, !isOnSite);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Sends the event id, the student's user id and both flags as strings to CheckInTask. On
     * success it appends a local attendance and, for on-site, bumps the count and rechecks the
     * status, so a maximum of 10 with 9 attendants turns on-site off after the tenth. A failure
     * shows the server message.
     */
    private void checkIn(final User student, final boolean isOnSite,final boolean isVirtual) {
        AccountHolder accountHolder = DataHelper.getAccountHolder();
        if (accountHolder == null || accountHolder.getUser() == null) { return; }
        executeTask(new CheckInTask<>(), new APITask.APITaskListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                if (result.isSuccess()) {

                    isRefreshRequired = true;

                    Toast.makeText(getApplicationContext(), R.string.label_student_added, Toast.LENGTH_SHORT).show();

                    PublicAttendance newItem = new PublicAttendance();
                    newItem.setCalendarItemid(calendarItem.getEventId());
                    newItem.setStudentId(student.getUserId());
                    newItem.setStudentName(student.getName());
                    newItem.setVirtual(isVirtual);

                    myChildrenAttendances.add(newItem);

                    attendeesAdapter.notifyDataSetChanged();

                    // Virtual check-ins leave the on-site count unchanged.
                    if(isOnSite){
                        calendarItem.setAttendants(calendarItem.getAttendants() + 1);
                        if (!isAttended) textStudents.setText(String.valueOf(calendarItem.getAttendants()));
                        checkClassStatus();
                    }

                } else {
                    showDialog(result.getMessage());
                }
            }

            @Override
            public void onError() {

            }

        }, null, "", new String[]{calendarItem.getEventId(), student.getUserId(),String.valueOf(isOnSite),String.valueOf(isVirtual)});
    }

    /**
     * Sends the same request as checkIn but with both flags "false". On success it drops the
     * attendance locally and, for an on-site one, lowers the count and rechecks the status, which
     * can re-enable on-site check-in.
     */
    private void checkOut(final PublicAttendance item) {
        AccountHolder accountHolder = DataHelper.getAccountHolder();
        if (accountHolder == null || accountHolder.getUser() == null) { return; }
        executeTask(new CheckInTask<>(), new APITask.APITaskListener() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                if (result.isSuccess()) {

                    isRefreshRequired = true;
                    myChildrenAttendances.remove(item);
                    attendeesAdapter.notifyDataSetChanged();

                    // Only on-site attendances were counted, so only they are subtracted.
                    if(!item.isVirtual()) {
                        calendarItem.setAttendants(calendarItem.getAttendants() - 1);
                        if (!isAttended) textStudents.setText(String.valueOf(calendarItem.getAttendants()));
                        checkClassStatus();
                    }

                } else {
                    showDialog(result.getMessage());
                }
                Log.d("aa", "aa");
            }

            @Override
            public void onError() {

            }

        }, null, "", new String[]{calendarItem.getEventId(), item.getStudentId(), "false", "false"});
    }

    /**
     * Fetches every attendance for the event. On success it resets the local list, recounts the
     * on-site attendees and keeps those whose student id exactly matches one of the parent's
     * children, naming them from the progress list. On failure, the list and the count stay as
     * they were.
     */
    private void checkVirtualAttendanceStatus(){
        executeTask(new GetStudentAttendanceTask<>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                if (result.isSuccess()) {
                    myChildrenAttendances.clear();
                    int onSiteAttendeeCount = 0;
                    List<PublicAttendance> publicAttendances = (List<PublicAttendance>) result.getResultObject();
                    for (PublicAttendance publicAttendance: publicAttendances) {
                        // Only attendances that are not virtual are counted, so
                        // calendarItem.attendants holds the on-site attendees. The on-site
                        // capacity checks compare against this value.
                        if (!publicAttendance.isVirtual()){
                            onSiteAttendeeCount ++;
                        }
                    }
                    // The server count replaces any local +1/-1 adjustments made by
                    // checkIn/checkOut, so the displayed attendant total re-syncs whenever this
                    // runs. An attended class shows its students' names there instead.
                    calendarItem.setAttendants(onSiteAttendeeCount);
                    if (!isAttended) textStudents.setText(String.valueOf(onSiteAttendeeCount));
                    // The break adds each child at most once, in the order of the progress list.
                    if (publicAttendances.size() > 0 &&
                            DataHelper.getAccountHolder() != null &&
                            DataHelper.getAccountHolder().getStudentProgressList() != null) {
                        for (StudentProgress studentProgress: DataHelper.getAccountHolder().getStudentProgressList() ) {
                            for (PublicAttendance publicAttendance: publicAttendances) {
                                if (studentProgress.getStudent().getUserId().equals(publicAttendance.getStudentId())) {
                                    publicAttendance.setStudentName(studentProgress.getStudent().getName());
                                    myChildrenAttendances.add(publicAttendance);
                                    break;
                                }
                            }
                        }
                    }
                    // Refreshes the list even when none of the parent's children attend, so
                    // earlier rows disappear.
                    attendeesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {

            }

        }, null, "", new String[]{calendarItem.getEventId()});
    }

    /**
     * Returns RESULT_OK with the "result" flag so the caller can tell whether attendance changed,
     * then finishes without calling the superclass.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", isRefreshRequired);
        setResult(RESULT_OK, intent);
        finish();
    }

}
