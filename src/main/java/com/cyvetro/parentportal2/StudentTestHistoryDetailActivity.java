/*
 * Shows one past test result for a student: name, test name, date, a pass, fail or in-progress
 * footer, and a list of either the test's skills or its requirements, chosen by two action bar
 * tabs. Like the history screen, onStart polls every five seconds until the studio's five cached
 * lists exist, and only then does loadData read the intent extras. loadAdapter builds the list
 * from the test's definition when the test is in the cache. Otherwise it merges the student's
 * stored history items with those recorded in the result. Each tab change rebuilds the adapter
 * through loadAdapter and sets it on the same ListView.
 */
package com.cyvetro.parentportal2;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.PublicTestResult;
import com.cyvetro.parentportal2.entities.Skill;
import com.cyvetro.parentportal2.entities.StudentSkillsAdapter;
import com.cyvetro.parentportal2.entities.Test;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StudentTestHistoryDetailActivity extends BaseActivity implements ActionBar.TabListener {
    private TextView textStudentName;
    private TextView textTestName;
    private TextView textTime;
    private TextView textResult;
    private ListView listSkills;

    private StudentSkillsAdapter adapter;

    /**
     * Set only by loadData; while it is null, loadAdapter builds an adapter with no lists.
     */
    private PublicTestResult testResult;
    private Test test;
    /**
     * Used by loadAdapter to look up the student's stored history skills or requirements when the
     * test is not in the cache.
     */
    private String studentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_history_detail_screen);
        activityName = StudentTestHistoryDetailActivity.class.getSimpleName();

        initUIControls();

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The skills tab is added first, so a selected index of 0 in loadData means skills. The
        // tab texts must match the "SKILLS" check in onTabSelected.
        ActionBar.Tab skillsTab = getSupportActionBar().newTab();
        skillsTab.setText("SKILLS");
        skillsTab.setTabListener(this);
        getSupportActionBar().addTab(skillsTab);

        ActionBar.Tab requirementsTab = getSupportActionBar().newTab();
        requirementsTab.setText("REQUIREMENTS");
        requirementsTab.setTabListener(this);
        getSupportActionBar().addTab(requirementsTab);

        PortalApplication.getinstance().loadApplicationData(false);
    }

    @Override
    public void initUIControls() {
        super.initUIControls();
        textStudentName = (TextView) findViewById(R.id.textStudentName);
        textTestName = (TextView) findViewById(R.id.textTestName);
        textTime = (TextView) findViewById(R.id.textTime);
        listSkills = (ListView) findViewById(R.id.listSkills);

        // The result footer is added here, before any setAdapter call, as older Android versions
        // require for ListView footers. It stays in place when the adapter is swapped.
        View viewFooter = getLayoutInflater().inflate(R.layout.test_history_footer, null);
        textResult = (TextView) viewFooter.findViewById(R.id.textResult);
        listSkills.addFooterView(viewFooter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ScreenManager.putStatusOfActivity(StudentTestHistoryDetailActivity.class.getSimpleName(), true);

        if (!Utils.checkInternetConnection(this))
            return;

        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) == null ||
                DataHelper.getAgeRangeListFromCache(DataHelper.getStudioIdOnRef()) == null ||
                DataHelper.getTestListFromCache(DataHelper.getStudioIdOnRef()) == null ||
                DataHelper.getRequirementListFromCache(DataHelper.getStudioIdOnRef()) == null ||
                DataHelper.getSkillListFromCache(DataHelper.getStudioIdOnRef()) == null) {
            displayWaitingScreen("", activityName);
            waitingForData();
        }
        else
            loadData();
    }

    private void waitingForData() {
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getAgeRangeListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getTestListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getRequirementListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getSkillListFromCache(DataHelper.getStudioIdOnRef()) != null) {
                            loadData();
                            dismissWaitingScreen();
                            timerLoadData.cancel();
                            timerLoadData.purge();
                        }
                    } // public void run() {
                }); // runOnUiThread(new Runnable() {
            } // public void run() {
        }; // TimerTask doAsynchronousTask = new TimerTask() {

        timerLoadData = new Timer("LoadingData");
        timerLoadData.schedule(doAsynchronousTask, 0, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenManager.putStatusOfActivity(StudentTestHistoryDetailActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ScreenManager.putStatusOfActivity(StudentTestHistoryDetailActivity.class.getSimpleName(), false);
    }

    private void loadData() {
        // Student name
        String studentName = getIntent().getStringExtra("studentName");
        if (studentName != null)
            textStudentName.setText(studentName);

        Serializable serializableExtra = getIntent().getSerializableExtra("testResult");
        if (serializableExtra == null)
            return;

        studentId = getIntent().getStringExtra("studentId");
        if (studentId == null)
            return;

        testResult = (PublicTestResult) serializableExtra;

        // Any result that is neither PASS nor FAIL shows the in-progress label.
        if (testResult.getResult() == Constants.TEST_RESULT.PASS)
            textResult.setText(getString(R.string.label_test_history_footer_result_pass));
        else if (testResult.getResult() == Constants.TEST_RESULT.FAIL)
            textResult.setText(getString(R.string.label_test_history_footer_result_fail));
        else
            textResult.setText(getString(R.string.label_test_history_footer_result_inprogress));

        textTime.setText(Utils.dateToLongDateString(testResult.getTestDate()));
        // A test missing from the studio's cache leaves the test name view unchanged and makes
        // loadAdapter fall back to the result's own items.
        test = DataHelper.getTestFromCache(DataHelper.getStudioIdOnRef(), testResult.getTestId());
        if (test != null)
            textTestName.setText(test.getName());

        // A restart reloads the list of the tab still selected.
        loadAdapter(getSupportActionBar().getSelectedNavigationIndex() == 0);
        listSkills.setAdapter(adapter);
    }

    private void loadAdapter(boolean skillIndicator) {
        // A tab selected before loadData has run finds testResult null and gets an adapter built
        // from null lists.
        if (testResult == null) {
            adapter = new StudentSkillsAdapter(this, null, null);
            return;
        }

        if (skillIndicator) {
            // Inside this block, the local listSkills shadows the ListView field of the same name.
            List<Skill> listSkills = null;
            if (test != null)
                listSkills = DataHelper.getSkillListByTest(DataHelper.getStudioIdOnRef(), test);
            else { // The test does not exist, take skill from TestResult
                List<Skill> listStoredSkills = DataHelper.getHistorySkillListFromCache(studentId);
                // The skills branch passes true and the requirements branch passes false, each
                // with its matching stored history list and result list.
                listSkills = DataHelper.appendSkillsFromTestResult(DataHelper.getStudioIdOnRef(), true, listStoredSkills, testResult.getTestResultSkillList());
            }
            // The adapter receives the item list and, separately, the result's own skill entries;
            // the requirements branch does the same with requirement entries.
            adapter = new StudentSkillsAdapter(this, listSkills, testResult.getTestResultSkillList());
        }
        else {
            List<Skill> listRequirements = null;
            if (test != null)
                listRequirements = DataHelper.getRequirementListByTest(DataHelper.getStudioIdOnRef(), test);
            else { // The test does not exist, take skill from TestResult
                List<Skill> listStoredRequirements = DataHelper.getHistoryRequirementListFromCache(studentId);
                listRequirements = DataHelper.appendSkillsFromTestResult(DataHelper.getStudioIdOnRef(), false, listStoredRequirements, testResult.getTestRequirementSkillList());
            }
            adapter = new StudentSkillsAdapter(this, listRequirements, testResult.getTestRequirementSkillList());
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The tab is matched by its text, so renaming "SKILLS" in onCreate without changing it
        // here would send that tab to the requirements list.
        if (tab.getText().equals("SKILLS"))
            loadAdapter(true);
        else
            loadAdapter(false);
        // A new adapter is set on every selection, so the list is rebuilt from the cache each
        // time.
        listSkills.setAdapter(adapter);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
}
