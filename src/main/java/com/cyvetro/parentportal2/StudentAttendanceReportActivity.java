/*
 * Shows one student's attendance for one calendar month and lets the user step back and forward by
 * month. selectedDate always rests on day 1 of the shown month, in UTC. loadData briefly moves it
 * to the month's last day to build the date range, then resets it to day 1, and runs
 * GetStudentAttendanceReportTask for the student from the "studentProgress" extra. The result
 * fills the list adapter and the monthly attendance count. onStart triggers the first load, and
 * each month button updates the month label and reloads.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetStudentAttendanceReportTask;
import com.cyvetro.parentportal2.entities.StudentAttendanceReportAdapter;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StudentAttendanceReportActivity extends BaseActivity
{
    StudentProgress studentProgress;
    /**
     * Always reset to day 1 between calls, which keeps month steps from clamping and lets the
     * response check compare start dates.
     */
    Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    StudentAttendanceReportAdapter adapter;

    ListView listAttendance;
    TextView textMonthlyAttendance;
    TextView textMonth;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attendance_report_screen);
        activityName = StudentAttendanceReportActivity.class.getSimpleName();
        // For example, a start on 17 May becomes 1 May, so May is the first month requested.
        selectedDate.set(Calendar.DATE, 1);
        initUIControls();
    }

    @Override
    public void initUIControls()
    {
        super.initUIControls();
        // Must run first, because it assigns textMonth, which is set on the next lines.
        initNavigationControl();

        textMonthlyAttendance = (TextView)findViewById(R.id.textMonthlyAttendance);

        textMonth.setText(DateUtils.getMonthString(selectedDate.get(Calendar.MONTH), DateUtils.LENGTH_LONG)
                + " " + selectedDate.get(Calendar.YEAR));

        listAttendance = (ListView)findViewById(R.id.listAttendance);
    }


    private void initNavigationControl()
    {
        Button buttonPrevious = (Button)findViewById(R.id.buttonPrevious);
        buttonPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // From day 1 the step never clamps: 1 March becomes 1 February, and 1 January
                // becomes 1 December of the year before.
                selectedDate.add(Calendar.MONTH, -1);

                textMonth.setText(DateUtils.getMonthString(selectedDate.get(Calendar.MONTH), DateUtils.LENGTH_LONG)
                        + " " + selectedDate.get(Calendar.YEAR));

                loadData();
            }
        });

        Button buttonNext = (Button)findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedDate.add(Calendar.MONTH, 1);

                textMonth.setText(DateUtils.getMonthString(selectedDate.get(Calendar.MONTH), DateUtils.LENGTH_LONG)
                        + " " + selectedDate.get(Calendar.YEAR));

                loadData();
            }
        });

        textMonth = (TextView)findViewById(R.id.textMonth);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ScreenManager.putStatusOfActivity(StudentAttendanceReportActivity.class.getSimpleName(), true);
        // With no connection the month label shows but nothing loads.
        if(!Utils.checkInternetConnection(this)) return;
        loadData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ScreenManager.putStatusOfActivity(StudentAttendanceReportActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ScreenManager.putStatusOfActivity(StudentAttendanceReportActivity.class.getSimpleName(), false);
    }

    private void loadData()
    {
        Intent callingIntent = getIntent();
        // Read again on each load; without the extra nothing is requested and the screen stays
        // empty.
        Serializable serializableExtra = callingIntent.getSerializableExtra("studentProgress");
        if(serializableExtra == null)
            return;

        this.studentProgress = (StudentProgress)serializableExtra;

        Date beginOfMonth = selectedDate.getTime();
        // For February 2024, getActualMaximum gives 29, so the range ends on 29 February; the time
        // of day is kept from beginOfMonth.
        selectedDate.set(Calendar.DAY_OF_MONTH, selectedDate.getActualMaximum(Calendar.DATE));
        Date endOfMonth = selectedDate.getTime();

        GetStudentAttendanceReportTask t = new GetStudentAttendanceReportTask();
        executeTask(t, new APITask.APITaskListener()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onPostExecute(APIResult result)
            {
                // Failures show the service error and leave the previous month's list in place.
                if(!result.isSuccess())
                {
                    displayServiceErrorMessage(result);
                    return;
                }

                // This runs asynchronously, after loadData has already put selectedDate back to
                // day 1. An answer for a month the user has since left is dropped, so the month
                // read here is the requested one.
                if (!beginOfMonth.equals(selectedDate.getTime()))
                    return;

                List calendarItems = (List)result.getResultObject();
                // The month index lets the adapter tell the days in the month apart from the rest.
                adapter = new StudentAttendanceReportAdapter(StudentAttendanceReportActivity.this, calendarItems, selectedDate.get(Calendar.MONTH));
                LogUtils.i("number of calendar items returned  - " + calendarItems.size() + " - attandance count = " + adapter.getAttendanceCount());
                listAttendance.setAdapter(adapter);

                textMonthlyAttendance.setText(String.valueOf(adapter.getAttendanceCount()));
            }

            @Override
            public void onError()
            {

            }
        }, null, StudentAttendanceReportActivity.class.getSimpleName(),new String[]{studentProgress.getStudent().getUserId(), Utils.dateToStringWithTimezone(beginOfMonth), Utils.dateToStringWithTimezone(endOfMonth)});

        // Runs synchronously, right after the task starts, so selectedDate is back on day 1 before
        // any click or response reads it.
        selectedDate.set(Calendar.DATE, 1);
    }
}
