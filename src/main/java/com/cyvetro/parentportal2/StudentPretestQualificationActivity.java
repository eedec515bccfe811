/*
 * Shows whether a student is ready for a belt pretest: a header with name, age, attendance
 * progress, belt and status, and a list of skills or requirements chosen through two action bar
 * tabs. onStart loads data only once the studio's belt, age range, test, requirement and skill
 * caches are all filled; otherwise it shows a waiting screen and polls the caches every five
 * seconds. loadData reads the StudentProgress from the launching Intent, fills the header at once
 * and requests the pretest. Its callback keeps the first pretest, picks the student's test in
 * initTestInformation and builds the list adapter. loadAdapter pairs a skill list with the
 * pretest's matching results, and each tab change rebuilds it.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetStudentPretestTask;
import com.cyvetro.parentportal2.customcontrols.BeltView;
import com.cyvetro.parentportal2.entities.Belt;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.PretestSkill;
import com.cyvetro.parentportal2.entities.PublicPretest;
import com.cyvetro.parentportal2.entities.Skill;
import com.cyvetro.parentportal2.entities.StudentPretestAdapter;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.Test;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Student Pre-test Qualification Activity.
 * It displays the information of student pre-test qualification for pre-test. (To verify whether student is ready or not)
 */
public class StudentPretestQualificationActivity extends BaseActivity implements
		ActionBar.TabListener {

	// MenuItems
	final int MENU_ID_EDIT = 1;

	// Student
	StudentProgress studentProgress;

	private ListView listSkills;
	TextView textName;
	TextView textAge;
	TextView textStatus;
	TextView textProgressDescription;
	TextView textFooterDescription;
	ImageView imageAvatar;
	ImageView imageHeaderReadyToTest;

	ProgressBar progressBarAttendance;
	BeltView beltView;
	Button buttonFullscreen;
	View layoutMainInfo;

	/**
	 * Replaced by every loadAdapter call; the list only shows a new one after setAdapter is called
	 * again.
	 */
	private StudentPretestAdapter adapter;
	/**
	 * Both lists are reset to empty at the start of loadData and filled by initTestInformation
	 * from the student's test.
	 */
	List<Skill> skillList;
	List<Skill> requirementList;
	/**
	 * Stays null when no pretest has come back, and loadAdapter then pairs the skills with empty
	 * result lists.
	 */
	PublicPretest pretestQualification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pretest_qualification_screen);

		activityName = StudentPretestQualificationActivity.class
				.getSimpleName();
		initUIControls();

		// When the first tab is added it becomes the selected tab, so onTabSelected already runs
		// here, before any data has been loaded.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setText(getString(R.string.label_title_tab_skills));
		tab.setTabListener(this);
		getSupportActionBar().addTab(tab);

		ActionBar.Tab tabRequirement = getSupportActionBar().newTab();
		tabRequirement.setText(getString(R.string.label_title_tab_requirements));
		tabRequirement.setTabListener(this);
		getSupportActionBar().addTab(tabRequirement);

		PortalApplication.getinstance().loadApplicationData(false);
	}

	@Override
	public void initUIControls() {
		super.initUIControls();

		// Label Name
		textName = (TextView) findViewById(R.id.textName);
		textAge = (TextView) findViewById(R.id.textAge);
		textStatus = (TextView) findViewById(R.id.textStatus);
		textProgressDescription = (TextView) findViewById(R.id.textProgressDescription);

		// Attendance
		progressBarAttendance = (ProgressBar) findViewById(R.id.progressBarAttendance);

		// BeltView
		beltView = (BeltView) findViewById(R.id.beltView);

		// ImageAvatar
		imageAvatar = (ImageView) findViewById(R.id.imageAvatar);

		// ListView
		listSkills = (ListView) findViewById(R.id.listSkills);

		// Footer
		View footerView = getLayoutInflater().inflate(R.layout.pretest_footer,
				null);
		// Header and footer are added before any adapter is set, which older platform versions
		// require for ListView.
		listSkills.addFooterView(footerView);

		// Header
		View headerView = getLayoutInflater().inflate(R.layout.pretest_header,
				null);
		listSkills.addHeaderView(headerView);

		// Text Description
		textFooterDescription = (TextView) footerView
				.findViewById(R.id.textDescription);

		// Image Ready to Test
		imageHeaderReadyToTest = (ImageView) headerView
				.findViewById(R.id.checkQualified);

		// Layout Main Info
		layoutMainInfo = findViewById(R.id.layoutMainInfo);

		// Button Fullscreen
		buttonFullscreen = (Button) findViewById(R.id.buttonFullscreen);
		buttonFullscreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hiding the main info block leaves the whole screen to the list; the button
				// background switches to show the opposite action.
				if (layoutMainInfo.getVisibility() == View.VISIBLE) {
					layoutMainInfo.setVisibility(View.GONE);
					buttonFullscreen
							.setBackgroundResource(R.drawable.button_pretest_qualification_exit_fullscreen);
				} else {
					layoutMainInfo.setVisibility(View.VISIBLE);
					buttonFullscreen
							.setBackgroundResource(R.drawable.button_pretest_qualification_fullscreen);
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// push the status of activity to screenManager to reload data.
		ScreenManager.putStatusOfActivity(
				StudentPretestQualificationActivity.class.getSimpleName(),
				true);

		// Without a connection nothing loads and no polling starts.
		if (!Utils.checkInternetConnection(this))
			return;

		/* check information exists */
		if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null
				&& DataHelper.getAgeRangeListFromCache(DataHelper
						.getStudioIdOnRef()) != null
				&& DataHelper.getTestListFromCache(DataHelper
						.getStudioIdOnRef()) != null
				&& DataHelper.getRequirementListFromCache(DataHelper
						.getStudioIdOnRef()) != null
				&& DataHelper.getSkillListFromCache(DataHelper
						.getStudioIdOnRef()) != null) {

			// Load Data
			loadData();
		} else {
			/* display waitingScreen until the data is cached */
			displayWaitingScreen("", activityName);

			/* waiting for data */
			waitingForData();
		}
	}

	/**
	 * The timer task runs on a background thread, so the cache check and all UI work are posted to
	 * the UI thread. With a delay of 0 and a period of 5000 ms the first check runs at once and
	 * then every 5 seconds. When all five caches are present, data loads, the waiting screen
	 * closes and the timer is cancelled. Cancelling from inside its own task is allowed and stops
	 * later runs.
	 */
	private void waitingForData() {

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (DataHelper.getBeltListFromCache(DataHelper
								.getStudioIdOnRef()) != null
								&& DataHelper.getAgeRangeListFromCache(DataHelper
										.getStudioIdOnRef()) != null
								&& DataHelper.getTestListFromCache(DataHelper
										.getStudioIdOnRef()) != null
								&& DataHelper.getRequirementListFromCache(DataHelper
										.getStudioIdOnRef()) != null
								&& DataHelper.getSkillListFromCache(DataHelper
										.getStudioIdOnRef()) != null) {

							loadData();
							dismissWaitingScreen();
							timerLoadData.cancel();
							timerLoadData.purge();
						}

					}
				});

			}
		};
		// poll the cache every 5 seconds
		timerLoadData = new Timer("LoadingData");
		timerLoadData.schedule(task, 0, 5000L);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ScreenManager.putStatusOfActivity(
				StudentPretestQualificationActivity.class.getSimpleName(),
				true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(
				StudentPretestQualificationActivity.class.getSimpleName(),
				false);
	}

	// METHODS : GET DATA & DISPLAY ON LIST
	private void loadData() {
		// Skills
		skillList = new ArrayList<Skill>();

		// Requirements
		requirementList = new ArrayList<Skill>();

		Intent intent = this.getIntent();
		Serializable serializable = intent
				.getSerializableExtra("studentProgress");

		// Everything below depends on the extra; without it the screen keeps its layout defaults.
		// Any exception in the block is printed and the rest of the header is skipped.
		if (serializable != null) {
			try {
				studentProgress = (StudentProgress) serializable;

				// Get Pretest
				GetStudentPretestTask<String> task = new GetStudentPretestTask<String>();
				executeTask(task, new APITask.APITaskListener() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(APIResult apiResult) {
						if (!apiResult.isSuccess()) {
							displayServiceErrorMessage(apiResult);
							return;
						}

						// Refresh List
						List<PublicPretest> pretestList = (List<PublicPretest>) apiResult
								.getResultObject();

						// Only the first pretest is used. With an empty result the checkbox and
						// footer keep their defaults and pretestQualification stays as it was.
						if (pretestList.size() > 0) {
							// Pretest Qualification
							pretestQualification = pretestList.get(0);

							// Check Belt Test : Ready to Test
							if (pretestQualification.getResult() == Constants.TEST_RESULT.PASS)
								imageHeaderReadyToTest
										.setBackgroundResource(R.drawable.background_checkbox_checked);

							textFooterDescription
									.setText(pretestQualification.getNote());
						}

						/**
						 * init test info from belt and age-range
						 */
						if (DataHelper.getTestListFromCache(DataHelper
								.getStudioIdOnRef()) != null
								&& DataHelper.getAgeRangeListFromCache(DataHelper
										.getStudioIdOnRef()) != null
								&& DataHelper.getSkillListFromCache(DataHelper
										.getStudioIdOnRef()) != null
								&& DataHelper.getRequirementListFromCache(DataHelper
										.getStudioIdOnRef()) != null) {
							
							// This path checks only four caches, not the belt cache, because
							// initTestInformation never reads belts from it.
							initTestInformation();
							// Create Adapter
							loadAdapter(skillList, true);
							listSkills.setAdapter(adapter);
						} else {
							/* display waitingScreen if data not found */
							displayWaitingScreen("", activityName);
							// If the caches are still missing, this waits a fixed 7 seconds and
							// then builds the list whether or not they have arrived since.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									initTestInformation();
									// Create Adapter
									loadAdapter(skillList, true);
									listSkills.setAdapter(adapter);

									/* dismiss waitingScreen */
									dismissWaitingScreen();
								}
							}, 7000L); /* delay for waitingScreen in 7 seconds. */
						}
					}

					@Override
					public void onError() {
					}

				}, null, StudentPretestQualificationActivity.class
						.getSimpleName(), new String[] { studentProgress.getStudent()
						.getUserId() });

				// The header is filled right after the request is issued, without waiting for its
				// callback.
				textName.setText(studentProgress.getStudent().getName());

				textAge.setText(getString(R.string.label_student_profile_age)
						+ " " + studentProgress.getStudent().getAge());

				// Progress Description
				textProgressDescription
						.setText(studentProgress.getTotalAttendances() + "/"
								+ studentProgress.getAttendanceThreshold());

				// Belt information
				Belt belt = DataHelper.getBeltFromCache(DataHelper
						.getStudioIdOnRef(), studentProgress.getStudent()
						.getBeltId());
				if (belt != null) {
					beltView.setBelt(belt);
					beltView.invalidate();
				}

				// Below the threshold the bar shows the raw count. For example, 3 attendances with
				// a threshold of 10 gives max 10 and progress 3. At or above it, for example 12 of
				// 10, the bar is pinned full at 100/100 while the text still reads "12/10".
				if (studentProgress.getTotalAttendances() < studentProgress
						.getAttendanceThreshold()) {
					progressBarAttendance.setMax(studentProgress
							.getAttendanceThreshold());
					progressBarAttendance.setProgress(studentProgress
							.getTotalAttendances());
				} else {
					progressBarAttendance.setMax(100);
					progressBarAttendance.setProgress(100);
				}

				// Image Avatar
				Bitmap image = Utils.getImage("users", studentProgress
						.getStudent().getUserId());
				if (image != null)
					imageAvatar.setImageBitmap(image);

				// Status
				textStatus
						.setText(DataHelper.getProgressStatusString(this,
								studentProgress.getProgressStatus()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load data and render UI. if skills =true -> load skills, else load
	 * requirements
	 * 
	 * @param skills
	 */
	private void loadAdapter(List<Skill> skillList, boolean skills) {
		
		// The skillList parameter hides the field of the same name, so the caller decides which
		// list is shown. The skills flag picks which pretest result list goes with it.
		List<PretestSkill> requirementPretestList;
		List<PretestSkill> skillPretestList;
		
		if (pretestQualification == null) {
			requirementPretestList = new ArrayList<PretestSkill>();
			skillPretestList = new ArrayList<PretestSkill>();
		} else {
			requirementPretestList = pretestQualification
					.getPretestRequirementList();
			skillPretestList = pretestQualification.getPretestSkillList();
		}

		if (skills)
			adapter = new StudentPretestAdapter(
					StudentPretestQualificationActivity.this, skillList,
					skillPretestList, true);
		else
			adapter = new StudentPretestAdapter(
					StudentPretestQualificationActivity.this, skillList,
					requirementPretestList, false);

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Any tab whose text is not exactly "SKILLS" shows the requirements list.
		if (tab.getText().equals("SKILLS"))
			loadAdapter(skillList, true);
		else
			loadAdapter(requirementList, false);
		
		listSkills.setAdapter(adapter);
		
		// Check Fullscreen comes back to Normal
		layoutMainInfo.setVisibility(View.VISIBLE);
		buttonFullscreen
				.setBackgroundResource(R.drawable.button_pretest_qualification_fullscreen);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private void initTestInformation() {
		
		Test test = null;
		
		// A student who is tested or test ready is matched by the current test ID. Anyone else is
		// matched by belt and age.
		if(studentProgress.getProgressStatus()==Constants.StudentProgressStatus.StudentProgressStatusTested
				||studentProgress.getProgressStatus()==Constants.StudentProgressStatus.StudentProgressStatusTestReady){
			test = DataHelper.getTestFromCache(DataHelper.getStudioIdOnRef(), studentProgress.getCurrentTestId());
		}else{
			test = DataHelper.getTestFromBeltAndAgeRange(studentProgress.getStudent().getBeltId(),
					studentProgress.getStudent().getAge());	
		}

		// With no matching test a warning dialog is shown and both lists keep their previous
		// contents, which are empty after a fresh loadData.
		if(test==null){
			// out message screen
			Utils.showMessageDialog(this, getString(R.string.message_warning_title), getString(R.string.message_test_not_found), activityName, null);
			return;
		}
		
		// Skills
		skillList = new ArrayList<Skill>();
		// Get skill from list
		for (int i = 0; i < test.getSkills().size(); i++) {
			// IDs that are not in the cache are skipped, so the list can be shorter than the
			// test's own skill list. The requirement loop below works the same way.
			Skill skill = DataHelper.getSkillFromCache(DataHelper
					.getStudioIdOnRef(), test.getSkills().get(i));

			if (skill != null)
				skillList.add(skill);
		}

		// Requirements
		requirementList = new ArrayList<Skill>();
		// Get requirement from list
		for (int i = 0; i < test.getRequirements().size(); i++) {
			Skill requirement = DataHelper.getRequirementFromCache(DataHelper
					.getStudioIdOnRef(), test.getRequirements().get(i));

			if (requirement != null)
				requirementList.add(requirement);
		}

	}

}
