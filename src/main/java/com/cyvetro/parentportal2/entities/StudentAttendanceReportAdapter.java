/*
 * Shows one month of a student's daily attendance as four fixed week rows. The reports are split
 * into buckets keyed "0" to "3" by day of month, and the fourth bucket also takes days 29 to 31.
 * The class items across all reports are counted along the way. Each row prints a week label built
 * from the month names array, then one sub-row per day that had classes, listing the class names.
 * setAttendanceReportItems rebuilds the buckets and refreshes the list.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Student Attendance Report Adapter
 */
public class StudentAttendanceReportAdapter extends ArrayAdapter<StudentDailyAttendanceReport> {


    static class ReportViewHolder {
        TextView textTime;
        LinearLayout classesLayout;
    }

    /**
     * Keys are week indexes as strings "0" to "3"; each value holds that week's reports in input
     * order.
     */
    private Map<String, List<StudentDailyAttendanceReport>> attendanceReportMap;
    private Activity activity;
    /**
     * Used both as an index into R.array.months and as the Calendar.MONTH value, so both must use
     * the same 0-based order.
     */
    private int month; //0-11
	private int attendanceCount;

    public StudentAttendanceReportAdapter(Activity activity, List<StudentDailyAttendanceReport> attendanceReportList, int month) {
        super(activity, R.layout.attendance_report_item);
        this.activity = activity;
        this.month = month;
		this.attendanceCount = 0;
        initAttendanceReportMap(attendanceReportList);
    }

    /**
     * Builds a new map and resets the count, so calling it again replaces the old data instead of
     * adding to it.
     */
    private void initAttendanceReportMap(List<StudentDailyAttendanceReport> attendanceReportList) {
        attendanceReportMap = new HashMap<>();
        attendanceCount = 0;

        //4 weeks
        for (int i = 0; i < 4; i++) {
            // All four buckets are created before any report is added, so getView's lookup for
            // positions 0 to 3 never returns null.
            attendanceReportMap.put(String.valueOf(i), new ArrayList<>());
        }

        // An empty list leaves four empty buckets and a count of 0.
        if (attendanceReportList.size() == 0) {
            return;
        }
        StudentDailyAttendanceReport report;
        int weekNumber;
        for (int i = 0; i < attendanceReportList.size(); i++) {
            report = attendanceReportList.get(i);
			// Counts class items, not days: a day with three classes adds 3.
			attendanceCount += report.getStudentCalendarItemList().size();
            // getDate is the day of month (1 to 31). Day 8 gives 7 / 7 = 1, day 28 gives 27 / 7 =
            // 3, and day 29 gives 28 / 7 = 4, which is clamped below.
            weekNumber = (report.getTime().getDate() - 1) / 7;
            // Days 29 to 31 would form a fifth week, so they are folded into the last bucket.
            if (weekNumber > 3) {
                weekNumber = 3;
            }
            String weekIndex = String.valueOf(weekNumber);
            attendanceReportMap.get(weekIndex).add(report);
        }
    }


    /**
     * Always four rows, one per week bucket, even when there is no data.
     */
    public int getCount() {
        return 4;
    }

    public StudentDailyAttendanceReport getItem(int position) {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReportViewHolder reportViewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.attendance_report_item, null);
            reportViewHolder = new ReportViewHolder();

            reportViewHolder.textTime = (TextView) convertView.findViewById(R.id.textTime);
            reportViewHolder.classesLayout = (LinearLayout) convertView.findViewById(R.id.classesLayout);
            convertView.setTag(reportViewHolder);

        } else {
            reportViewHolder = (ReportViewHolder) convertView.getTag();
        }
        // Picks the bucket that matches this row's position.
        List<StudentDailyAttendanceReport> studentDailyAttendanceReportList = attendanceReportMap.get(String.valueOf(position));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (reportViewHolder != null) {
            reportViewHolder.textTime.setText(getWeekInfo(position));
            // Clears the sub-rows because a recycled view may still hold another week's days.
            reportViewHolder.classesLayout.removeAllViews();
            if (studentDailyAttendanceReportList.size() > 0) {
                StudentDailyAttendanceReport dailyReport;
                for (int i = 0; i < studentDailyAttendanceReportList.size(); i++) {
                    dailyReport = studentDailyAttendanceReportList.get(i);
                    //skip days without classes
                    if (dailyReport.getStudentCalendarItemList().size() == 0) {
                        continue;
                    }
                    // Joins the class names of the day with ", ", e.g. "Kids" and "Sparring"
                    // become "Kids, Sparring".
                    String classesHappened = dailyReport.getStudentCalendarItemList().get(0).getScheduleItemName();
                    if (dailyReport.getStudentCalendarItemList().size() > 1) {
                        for (int j = 1; j < dailyReport.getStudentCalendarItemList().size(); j++) {
                            classesHappened = classesHappened + ", " + dailyReport.getStudentCalendarItemList().get(j).getScheduleItemName();
                        }
                    }
                    // Prints the adapter's month name and the report's day of month, e.g. "<month
                    // name> 12:", whatever month the report's date carries.
                    String attendanceTime = String.format("%s %d:", activity.getResources().getStringArray(R.array.months)[month], dailyReport.getTime().getDate());
                    View subItemView = inflater.inflate(R.layout.attendance_report_sub_item, null);
                    TextView textContent = (TextView) subItemView.findViewById(R.id.textContent);
                    TextView textTimeDetail = (TextView) subItemView.findViewById(R.id.textTimeDetail);

                    textContent.setText(classesHappened);
                    textTimeDetail.setText(attendanceTime);

                    reportViewHolder.classesLayout.addView(subItemView);
                }
                reportViewHolder.classesLayout.invalidate();
            }
        }
        return convertView;
    }

    /**
     * A null list keeps the current buckets and count, but the refresh still happens.
     */
    public void setAttendanceReportItems(List<StudentDailyAttendanceReport> attendanceReportList) {
        if (attendanceReportList != null) {
            initAttendanceReportMap(attendanceReportList);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds "<week label> n: <month> a - <month> b". Rows 0 to 2 cover 1-7, 8-14 and 15-21 (index
     * 1 gives 8 to 14); row 3 starts at 22 and ends on the month's last day.
     */
    public String getWeekInfo(int index) {
        String month = activity.getResources().getStringArray(R.array.months)[this.month];
        String info = "";
        if (index == 3) {
            // Starts from today's date, so the year and any leap day come from the current year.
            Calendar calendar = Calendar.getInstance();
            // avoid rolling over into the next month when today is past its last day
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, this.month);
            // Last day of the chosen month, e.g. 30 for month 3 or 29 for month 1 in a leap year.
            int lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            info = String.format("%s %d: %s %d - %s %d", activity.getString(R.string.label_attendance_report_week), index + 1, month, index * 7 + 1, month, lastDate);
        } else {
            info = String.format("%s %d: %s %d - %s %d", activity.getString(R.string.label_attendance_report_week), index + 1, month, index * 7 + 1, month, index * 7 + 7);
        }
        return info;
    }

	
	/**
	 * Total class items over all reports passed to the last rebuild.
	 */
	public int getAttendanceCount() {
		return this.attendanceCount;
	}
}
