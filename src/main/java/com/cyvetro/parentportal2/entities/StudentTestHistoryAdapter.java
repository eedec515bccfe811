/*
 * Lists a student's past test results, one row each, showing the test date followed by a name
 * taken from the local cache. getView formats the date from the result's Date fields and the
 * months string array. It then asks DataHelper for the test by id, or failing that for the target
 * belt given to the constructor. setAttendanceReportItems swaps in a new result list and refreshes
 * the rows.
 */
package com.cyvetro.parentportal2.entities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.utils.DataHelper;

import java.util.List;

public class StudentTestHistoryAdapter extends ArrayAdapter<PublicTestResult> {

	private Activity activity;

	/**
	 * Backing list that getCount, getItem and getView read directly in place of ArrayAdapter's own
	 * storage.
	 */
	private List<PublicTestResult> testResultList;
	/**
	 * Used only to name the row when the result's test is not in the cache.
	 */
	private String targetBeltId;

	public StudentTestHistoryAdapter(Activity _activity,
			List<PublicTestResult> _testResultList, String _targetBeltId) {
		super(_activity, R.layout.attendance_report_item);
		activity = _activity;
		testResultList = _testResultList;
		targetBeltId = _targetBeltId;
	}

	/**
	 * View holder for the views we need access to
	 */
	static class HistoryViewHolder {
		TextView textTime;
	}

	@Override
	public PublicTestResult getItem(int i) {
		return testResultList.get(i);
	}

	@Override
	public int getCount() {
		return testResultList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.test_history_item, null);
			holder = new HistoryViewHolder();
			holder.textTime = (TextView) convertView
					.findViewById(R.id.textTime);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}

		if (holder != null) {
			PublicTestResult testResult = testResultList.get(position);
			if (testResult != null) {
				// Date.getMonth is zero-based, so it indexes the months array directly. getYear
				// counts from 1900, hence the added 1900, giving text of the form "Month D, YYYY -
				// ".
				String monthNow = activity.getResources().getStringArray(
						R.array.months)[testResult.getTestDate().getMonth()];
				String timeStr = String.format("%s %d, %d - ", monthNow,
						testResult.getTestDate().getDate(), testResult
								.getTestDate().getYear() + 1900);
				// Falls back to the target belt's name when the test is not cached; if neither is
				// cached the row shows its date with no name.
				Test test = DataHelper.getTestFromCache(
						DataHelper.getStudioIdOnRef(),
						testResult.getTestId());
				if (test != null) {
					holder.textTime.setText(timeStr + test.getName());
				} else {
					Belt targetBelt = DataHelper.getBeltFromCache(
							DataHelper.getStudioIdOnRef(),
							targetBeltId);
					if (targetBelt != null) {
						holder.textTime.setText(timeStr
								+ "Test for " + targetBelt.getName() + " belt");
					} else {
						holder.textTime.setText(timeStr);
					}
				}
			}
		}

		return convertView;
	}

	public void setAttendanceReportItems(List<PublicTestResult> _testResultList) {
		// A null list keeps the current rows, but the list is still told to redraw.
		if (_testResultList != null) {
			testResultList = _testResultList;
		}
		notifyDataSetChanged();
	}
}
