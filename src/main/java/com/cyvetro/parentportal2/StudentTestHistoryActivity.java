/*
 * Lists a student's test results, newest first, and opens a detail screen for the tapped result.
 * It needs five cached lists for the current studio: belts, age ranges, tests, requirements and
 * skills. onStart loads at once when all five are present; otherwise it shows a waiting screen and
 * polls the cache every five seconds. Loading fetches the history with GetStudentTestHistoryTask,
 * sorts it, binds it to the list through StudentTestHistoryAdapter and passes the results to
 * DataHelper for the student.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetStudentTestHistoryTask;
import com.cyvetro.parentportal2.entities.PublicTestResult;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.StudentTestHistoryAdapter;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StudentTestHistoryActivity extends BaseActivity {
    /**
     * Read from the "studentProgress" extra in loadData; the item click listener takes the student
     * name and id from it.
     */
    StudentProgress studentProgress;

    ListView listHistory;

    /**
     * Created anew by each successful fetch. It is null before the first reply, when the list has
     * no adapter and so no items to tap.
     */
    StudentTestHistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_history_screen);
        activityName = StudentTestHistoryActivity.class.getSimpleName();
        initUIControls();

        // Unlike on the profile screen, the data load is requested without first checking for a
        // connection.
        PortalApplication.getinstance().loadApplicationData(false);
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        listHistory = (ListView) findViewById(R.id.listHistory);
        listHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                   // The three extras written below are the keys the
                                                   // detail screen reads: "testResult", "studentName"
                                                   // and "studentId".
                                                   PublicTestResult publicTestResult = adapter.getItem(position);
                                                   if (publicTestResult == null)
                                                       return;

                                                   Intent intent = new Intent(StudentTestHistoryActivity.this, StudentTestHistoryDetailActivity.class);
                                                   intent.putExtra("testResult", publicTestResult);
                                                   intent.putExtra("studentName", studentProgress.getStudent().getName());
                                                   intent.putExtra("studentId", studentProgress.getStudent().getUserId());
                                                   startActivity(intent);
                                               }
                                           }
        );

    }

    @Override
    protected void onStart() {
        super.onStart();

        ScreenManager.putStatusOfActivity(StudentTestHistoryActivity.class.getSimpleName(), true);

        // Offline, neither the wait nor the fetch happens, and the list stays empty.
        if (!Utils.checkInternetConnection(this))
            return;

        // All five lists must be cached; a single missing one sends the screen down the waiting
        // path.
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
                // The polls fire on the timer thread, but the check and the loading go through the
                // UI thread because loadData ends up touching views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getAgeRangeListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getTestListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getRequirementListFromCache(DataHelper.getStudioIdOnRef()) != null &&
                                DataHelper.getSkillListFromCache(DataHelper.getStudioIdOnRef()) != null) {
                            loadData();
                            dismissWaitingScreen();
                            // The timer stops only once all five lists are present. It checks
                            // every 5000 ms, starting with a first run at delay 0.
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
        ScreenManager.putStatusOfActivity(StudentTestHistoryActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(StudentTestHistoryActivity.class.getSimpleName(), false);
    }

    private void loadData() {
        Serializable serializableExtra = getIntent().getSerializableExtra("studentProgress");
        // Without the extra, nothing is fetched and studentProgress stays as it was.
        if (serializableExtra == null)
            return;

        studentProgress = (StudentProgress) serializableExtra;
        // Each loadData call starts a new fetch, so every onStart with the data ready reloads the
        // history. The only task argument is the student's user id.
        executeTask(new GetStudentTestHistoryTask<String>(),
                new APITask.APITaskListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(APIResult result) {
                        if (!result.isSuccess()) {
                            displayServiceErrorMessage(result);
                            return;
                        }

                        // The sort reorders the returned list itself, and that same list goes to
                        // both the adapter and DataHelper.
                        List<PublicTestResult> listHistories = (List<PublicTestResult>) result.getResultObject();
                        Collections.sort(listHistories, new Comparator<PublicTestResult>() {
                            @Override
                            public int compare(PublicTestResult leftResult, PublicTestResult rightResult) {
                                // This puts descending dates first; equal dates compare as 0.
                                // Null dates throw.
                                return rightResult.getTestDate().compareTo(leftResult.getTestDate());
                            }
                        });

                        // The adapter receives the sorted results along with the target belt id
                        // from the progress.
                        adapter = new StudentTestHistoryAdapter(StudentTestHistoryActivity.this, listHistories, studentProgress.getTargetBeltId());
                        listHistory.setAdapter(adapter);

                        // Store skills of this user in memory
                        DataHelper.updateSkillListForUser(DataHelper.getStudioIdOnRef(), studentProgress.getStudent().getUserId(), listHistories);
                    }

                    @Override
                    public void onError() {
                    }
                }, null, StudentTestHistoryActivity.class.getSimpleName(), new String[]{studentProgress.getStudent().getUserId()});
    }
}
