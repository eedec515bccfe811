/*
 * Shows one student's profile from a StudentProgress passed in the launching intent: name, age,
 * belt drawing, attendance bar, avatar and status, plus buttons that forward the same progress to
 * detail screens. onCreate asks the application to load belt data when the device is online.
 * onStart then fills the screen at once if the studio's belt list is already cached, and otherwise
 * shows a waiting screen and polls the cache every five seconds until the list appears. After the
 * views are filled, one GetUserTask fetches the user again and swaps the refreshed user into the
 * in-memory progress. Profile edits go through EditProfileActivity, and pressing back hands the
 * current progress and a result code to the caller.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetUserTask;
import com.cyvetro.parentportal2.customcontrols.BeltView;
import com.cyvetro.parentportal2.entities.Belt;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class StudentProfileActivity extends BaseActivity {
    /**
     * Null until loadData casts the "StudentProgress" extra. While it is null, every button and
     * the edit menu do nothing; later steps change the student held inside it.
     */
    StudentProgress studentProgress;

    TextView textName;
    TextView textAge;
    TextView textStatus;
    TextView textProgressDescription;

    ProgressBar progressBarAttendance;
    BeltView beltView;
    ImageView imageAvatar;

    /**
     * Id of the single edit item, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    final int MENU_ID_EDIT = Menu.FIRST;
    /**
     * Starts true and turns false only after one successful GetUserTask, so later loadData runs
     * refill the views but skip the network fetch.
     */
    private boolean needReloadData = true;
    /**
     * Sent as the activity result on back. It starts at 1024 and becomes
     * RETURN_CODE_ACTION_SUCCESS only once an edit has returned a user, so the caller can tell
     * whether the profile was edited.
     */
    private int returnCode = 1024;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_profile_screen);
        activityName = StudentProfileActivity.class.getSimpleName();

        initUIControls();

        // The belt load is requested only when online; offline, onStart also returns early, so the
        // screen stays empty rather than waiting.
        if (Utils.checkInternetConnection(this)) {
            PortalApplication.getinstance().loadBeltData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // ScreenManager gets a true status for this screen here and in onResume, and a false one
        // in onPause.
        ScreenManager.putStatusOfActivity(StudentProfileActivity.class.getSimpleName(), true);

        if (!Utils.checkInternetConnection(this))
            return;

        // loadData draws the belt from the studio's cached belt list, so when that list is not
        // cached yet the screen waits for it before loading.
        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) == null) {
            displayWaitingScreen("", activityName);
            waitingForData();
        }
        else
            loadData();
    }

    private void waitingForData() {
        // The timer thread only triggers the check; the cache lookup, loadData and dismissing the
        // waiting screen go through runOnUiThread because they touch views.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null) {
                            loadData();
                            dismissWaitingScreen();
                            // cancel stops further polls after the first successful check, and
                            // purge drops the cancelled task from the timer queue. Until then the
                            // check repeats every 5000 ms with no limit.
                            timerLoadData.cancel();
                            timerLoadData.purge();
                        }

                    } // public void run() {
                }); // runOnUiThread(new Runnable() {
            } // public void run() {
        }; // TimerTask doAsynchronousTask = new TimerTask() {

        timerLoadData = new Timer("LoadingData");
        // The first check runs at once (delay 0) and then every 5000 ms, so a list that is cached
        // by then loads without a five-second wait.
        timerLoadData.schedule(doAsynchronousTask, 0, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenManager.putStatusOfActivity(StudentProfileActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(StudentProfileActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        textName = (TextView) findViewById(R.id.textName);
        textAge = (TextView) findViewById(R.id.textAge);
        textStatus = (TextView) findViewById(R.id.textStatus);
        textProgressDescription = (TextView) findViewById(R.id.textProgressDescription);
        progressBarAttendance = (ProgressBar) findViewById(R.id.progressBarAttendance);
        beltView = (BeltView) findViewById(R.id.beltView);
        imageAvatar = (ImageView) findViewById(R.id.imageAvatar);

        // All five buttons follow one pattern: a tap is ignored until loadData has set
        // studentProgress, then the button starts its screen with the progress under the lowercase
        // key "studentProgress", which those screens read.
        Button buttonStudentInfo = (Button) findViewById(R.id.buttonStudentInfo);
        buttonStudentInfo.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (studentProgress == null)
                                                         return;

                                                     Intent intent = new Intent(StudentProfileActivity.this, StudentPretestQualificationActivity.class);
                                                     intent.putExtra("studentProgress", studentProgress);
                                                     startActivity(intent);
                                                 }
                                             }

        );

        Button buttonAward = (Button) findViewById(R.id.buttonAward);
        buttonAward.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (studentProgress == null)
                                                   return;

                                               Intent intent = new Intent(StudentProfileActivity.this, StudentAwardsActivity.class);
                                               intent.putExtra("studentProgress", studentProgress);
                                               startActivity(intent);
                                           }
                                       }

        );

        Button buttonNotes = (Button) findViewById(R.id.buttonNotes);
        buttonNotes.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (studentProgress == null)
                                                   return;

                                               Intent intent = new Intent(StudentProfileActivity.this, StudentNotesActivity.class);
                                               intent.putExtra("studentProgress", studentProgress);
                                               startActivity(intent);
                                           }
                                       }

        );

        Button buttonReport = (Button) findViewById(R.id.buttonReport);
        buttonReport.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (studentProgress == null)
                                                    return;

                                                Intent intent = new Intent(StudentProfileActivity.this, StudentAttendanceReportActivity.class);
                                                intent.putExtra("studentProgress", studentProgress);
                                                startActivity(intent);
                                            }
                                        }

        );

        Button buttonTestHistory = (Button) findViewById(R.id.buttonTestHistory);
        buttonTestHistory.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (studentProgress == null)
                                                         return;
                                                     Intent intent = new Intent(StudentProfileActivity.this, StudentTestHistoryActivity.class);
                                                     intent.putExtra("studentProgress", studentProgress);
                                                     startActivity(intent);
                                                 }
                                             }

        );
    }

    private void loadData() {
        // The key here is "StudentProgress" with a capital S, the same key onBackPressed writes
        // for the caller. Without the extra, nothing is shown and no fetch starts.
        Serializable serializableExtra = getIntent().getSerializableExtra("StudentProgress");
        if (serializableExtra == null)
            return;

        try {
            // Each call assigns studentProgress again from the extra.
            studentProgress = (StudentProgress) serializableExtra;
            textName.setText(studentProgress.getStudent().getName());
            textAge.setText(getString(R.string.label_student_profile_age) + " " + studentProgress.getStudent().getAge());

            Belt beltOnSystem = DataHelper.getBeltFromCache(DataHelper.getStudioIdOnRef(), studentProgress.getStudent().getBeltId());
            // Shows attendances over the threshold as plain text, for example "12/20".
            textProgressDescription.setText(studentProgress.getTotalAttendances() + "/" + studentProgress.getAttendanceThreshold());

            // If the belt id is not in the cache, the belt view keeps whatever it drew before.
            if (beltOnSystem != null) {
                beltView.setBelt(beltOnSystem);
                beltView.invalidate();
            }

            // Below the threshold, the bar uses the threshold as its max, so 12 of 20 fills 60
            // percent. At or past the threshold, for example 25 of 20, the bar is set to 100 of
            // 100 and shows full.
            if (studentProgress.getTotalAttendances() < studentProgress.getAttendanceThreshold()) {
                progressBarAttendance.setMax(studentProgress.getAttendanceThreshold());
                progressBarAttendance.setProgress(studentProgress.getTotalAttendances());
            }
            else {
                progressBarAttendance.setMax(100);
                progressBarAttendance.setProgress(100);
            }

            // The avatar comes from Utils.getImage under "users" and the user id; when that
            // returns null, the image view keeps its current picture.
            Bitmap avatarImage = Utils.getImage("users", studentProgress.getStudent().getUserId());
            if (avatarImage != null)
                imageAvatar.setImageBitmap(avatarImage);

            textStatus.setText(DataHelper.getProgressStatusString(this, studentProgress.getProgressStatus()));

            if (!needReloadData)
                return;
            // Load latest data
            final String userType = studentProgress.getStudent().getIsParent() ? "parent" : "student";
            // The type string sent with the user id is "parent" or "student", chosen from the
            // student's isParent flag. The listener's onPreExecute and onError do nothing.
            executeTask(new GetUserTask<String>(),
                    new APITask.APITaskListener() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExecute(APIResult result) {
                            if (!result.isSuccess()) {
                                displayServiceErrorMessage(result);
                            }
                            else {
                                // Only the in-memory student is replaced; the views keep the
                                // values from the extra until the next redraw. The reply has no
                                // sizes, so the progress's are kept, else an edit clears them.
                                User student = (User)result.getResultObject();
                                student.setUniformSizeId(studentProgress.getStudent().getUniformSizeId());
                                student.setBeltSizeId(studentProgress.getStudent().getBeltSizeId());
                                studentProgress.setStudent(student);
                                // Only a successful reply clears the flag, so after a failure the
                                // next onStart fetches again.
                                needReloadData = false;
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    }, null, activityName, new String[]{userType, studentProgress.getStudent().getUserId()});
        } catch (Exception ex) {
            // Any exception in the block, such as a ClassCastException from an extra of another
            // type, is printed, and the remaining loading steps are skipped.
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is placed in the action bar when there is room, with its title shown beside the
        // icon.
        menu.add(Menu.NONE, MENU_ID_EDIT, Menu.NONE, "Edit Profile")
                .setIcon(R.drawable.button_profile_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before loadData sets studentProgress, the edit item does nothing. Returning true
        // consumes every item, this one or any other.
        if (item.getItemId() == MENU_ID_EDIT && studentProgress != null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            User student = studentProgress.getStudent();
            // isParent is set to false on the object getStudent returns, before that object goes
            // to the edit screen.
            student.setIsParent(false);
            intent.putExtra("User", student);
            startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_PROFILE);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit request that carries data counts; any other
        // result leaves returnCode and the student unchanged.
        if (requestCode == Constants.REQUEST_CODE_EDIT_PROFILE && resultCode == Constants.RETURN_CODE_ACTION_SUCCESS && data != null) {
            Serializable serializableExtra = data.getSerializableExtra("User");
            if (serializableExtra != null) {
                returnCode = Constants.RETURN_CODE_ACTION_SUCCESS;
                // Only the name view is refreshed here; age, avatar and the other views keep the
                // values drawn from the old student.
                studentProgress.setStudent((User) serializableExtra);
                textName.setText(studentProgress.getStudent().getName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The progress, including any edited student, goes back under "StudentProgress" together
        // with returnCode. finish is called directly instead of super.onBackPressed.
        Intent returnIntent = new Intent(this, UserProfileActivity.class);
        returnIntent.putExtra("StudentProgress", studentProgress);
        setResult(returnCode, returnIntent);
        finish();
    }
}
