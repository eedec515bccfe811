/*
 * Home screen that opens the portal's areas and, once the user is authenticated, fills the shared
 * data in DataHelper that other screens read. Each entry in BUTTONS is wired to the screen class
 * named at the same index of SCREENS, and My profile is wired through an authentication check.
 * Each resume loads the account holder first and its students after it, so the student load sees
 * the stored holder. If the cached studio has no id, the resume also loads that studio, its
 * check-in parameter and its common data. ScreenManager marks the screen active between resume and
 * pause.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetAccountHolderTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentProgressesTask;
import com.cyvetro.parentportal2.asynctasks.GetStudioTask;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.Studio;
import com.cyvetro.parentportal2.entities.StudioParam;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.LoadCommonDataService;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.List;

/**
 * Home screen: opens each area of the portal, and the login screen when started with "needLogin".
 */
public class HomeActivity extends BaseActivity {
    /**
     * BUTTONS and SCREENS are parallel arrays. The loop runs to BUTTONS.length and reads
     * SCREENS[i], so both must keep the same length and order, or the click wiring throws or opens
     * the wrong screen; for example, buttonTips opens MaterialArtsActivity.
     */
    private static final int[] BUTTONS = {R.id.buttonFindStudio, R.id.buttonCalendar, R.id.buttonTournaments, R.id.buttonTips, R.id.buttonAbout};
    private static final String[] SCREENS = {"FindStudioActivity", "CalendarActivity", "TournamentsActivity", "MaterialArtsActivity", "AboutActivity"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        // Set before any task runs, because each executeTask call passes activityName as its
        // screen name.
        activityName = HomeActivity.class.getSimpleName();
        initUIControls();
        if (getIntent().getBooleanExtra("needLogin", false)) {
            // The request code tells the login screen's result apart from other results this
            // activity receives.
            startActivityForResult(new Intent(this, LoginActivity.class), Constants.REQUEST_CODE_AUTHENTICATION);
        }
    }

    @Override
    protected void initUIControls() {
        super.initUIControls();
        for (int i = 0; i < BUTTONS.length; i++) {
            // Built inside the loop and captured as a final local, so each listener keeps its own
            // target, e.g. "com.cyvetro.parentportal2.FindStudioActivity".
            final String className = HomeActivity.class.getPackage().getName() + "." + SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(className);
                }
            });
        }
        findViewById(R.id.buttonMyProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Runnable that opens the profile screen is handed to
                // Utils.actionWithAuthentication rather than run directly; the two trailing
                // arguments are null.
                Utils.actionWithAuthentication(HomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(HomeActivity.class.getPackage().getName() + ".UserProfileActivity");
                    }
                }, null, null);
            }
        });
    }

    @Override
    protected void onResume() {
        ScreenManager.putStatusOfActivity(HomeActivity.class.getSimpleName(), true);
        super.onResume();
        // Once logged in, the account holder (unless the login screen loaded it) with its
        // students, and the user's studio with its check-in window and common data, are loaded,
        // until they have come.
        if (Utils.isAuthenticated() && DataHelper.getAccountHolder() == null) {
            // The student load runs as the continuation, after the holder has been stored. Started
            // at the same time, it would find getAccountHolder() still null and return without
            // loading.
            loadAccountHolder(this, new Runnable() {
                @Override
                public void run() {
                    loadStudentProgresses();
                }
            });
        } else if (Utils.isAuthenticated()) {
            // With a cached holder, the students load directly; loadStudentProgresses returns at
            // once when the holder reports that nothing needs loading.
            loadStudentProgresses();
        }
        // getUserStudio() is dereferenced without a null check, so it must return a studio object;
        // a null id marks one that has not been fetched yet.
        if (Utils.isAuthenticated() && DataHelper.getUserStudio().getId() == null) {
            loadUserStudio();
        }
    }

    /**
     * Fills the holder's students, as My profile does, so that check-in finds them.
     */
    private void loadStudentProgresses() {
        final AccountHolder holder = DataHelper.getAccountHolder();
        // Returns when no holder is cached or the holder reports that its students are already
        // loaded.
        if (holder == null || !holder.isNeedToLoadStudentProgresses())
            return;
        executeTask(new GetStudentProgressesTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                // A failed reply leaves the holder's list as it was, and errors are ignored, so
                // the screen stays usable.
                if (result.isSuccess())
                    holder.updateStudentProgressList((List<StudentProgress>) result.getResultObject());
            }

            @Override
            public void onError() {
            }
        }, null, activityName, holder.getStudentProgressIdList());
    }

    /**
     * Replaces the cached account holder with the server's (names, phone, children), then runs
     * the job, if any.
     */
    static void loadAccountHolder(BaseActivity activity, final Runnable then) {
        // Static and driven by the activity passed in, so the task runs under that activity's
        // screen name.
        activity.executeTask(new GetAccountHolderTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                if (result.isSuccess())
                    DataHelper.setAccountHolder((AccountHolder) result.getResultObject());
                // The follow-up runs even when the fetch fails; loadStudentProgresses then returns
                // if no holder was ever cached.
                if (then != null)
                    then.run();
            }

            @Override
            public void onError() {
            }
        }, null, activity.activityName, DataHelper.getAccountHolderIdOnRef());
    }

    private void loadUserStudio() {
        // Read once, so both studio tasks ask about the same studio.
        String studioId = DataHelper.getStudioIdOnRef();
        // The studio's common data, in the background: the service loads awards, skills,
        // requirements and tests; age ranges, belts, activities and instructors come from here.
        startService(new Intent(this, LoadCommonDataService.class));
        PortalApplication application = PortalApplication.getinstance();
        application.loadAgeRangeData();
        application.loadBeltData();
        application.loadActivityData();
        application.loadInstructorData();
        executeTask(new GetStudioTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                if (result.isSuccess())
                    DataHelper.setUserStudio((Studio) result.getResultObject());
            }

            @Override
            public void onError() {
            }
        }, null, activityName, studioId);
        // Two arguments ask for the studio's parameters.
        executeTask(new GetStudioTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                if (!result.isSuccess())
                    return;
                // Only the remote check-in parameter is kept. If it appears twice, the last one
                // wins; if it is absent, the stored value stays unchanged.
                for (StudioParam param : (List<StudioParam>) result.getResultObject()) {
                    if (Constants.PREF_KEY_REMOTE_CHECKIN_VALUE.equals(param.getName()))
                        DataHelper.setRemoteCheckInValue(param.getValue());
                }
            }

            @Override
            public void onError() {
            }
        }, null, activityName, studioId, studioId);
    }

    @Override
    protected void onPause() {
        ScreenManager.putStatusOfActivity(HomeActivity.class.getSimpleName(), false);
        super.onPause();
    }
}
