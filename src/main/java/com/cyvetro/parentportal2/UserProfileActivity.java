/*
 * Shows the logged-in account holder's name and contact details and lists the account's students
 * with their avatars. On the first start while online, it waits until the studio's belts are
 * cached, polling if needed. It then fetches the holder, caches it in DataHelper, fetches the
 * students when the holder asks for that, and lists them while starting the avatar downloads. An
 * image-download broadcast, listened for between start and stop, redraws the rows. Results from
 * the student and edit screens patch the adapter or the holder in place instead of reloading.
 */
package com.cyvetro.parentportal2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetAccountHolderTask;
import com.cyvetro.parentportal2.asynctasks.GetStudentProgressesTask;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.entities.UserStudentAdapter;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ImageDownloadingService;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The logged-in account holder and the account's students. A tapped student opens
 * StudentProfileActivity, the menu edits the holder; their results update the screen.
 */
public class UserProfileActivity extends BaseActivity {
    /**
     * Menu.FIRST serves as the edit item's id, which onOptionsItemSelected checks for.
     */
    final int MENU_ID_EDIT = Menu.FIRST;

    TextView textName;
    TextView textContact;
    ListView listStudents;
    UserStudentAdapter adapter;
    /**
     * Null until a holder reply succeeds; it stops later starts from reloading and keeps the edit
     * menu inert.
     */
    AccountHolder accountHolder;
    ImageDownloadingService imageDownloadingService;
    BroadcastReceiver imageDownloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_screen);
        activityName = UserProfileActivity.class.getSimpleName();

        initUIControls();

        // The rows look up the students' belts in the belt cache.
        if (Utils.checkInternetConnection(this)) {
            // The belt fetch starts only when online; offline, onStart returns before it would
            // wait on the cache.
            PortalApplication.getinstance().loadBeltData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ScreenManager.putStatusOfActivity(UserProfileActivity.class.getSimpleName(), true);
        // Registered on every start and unregistered in onStop, so each start-stop pair balances.
        // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts.
        ContextCompat.registerReceiver(this, imageDownloadReceiver, new IntentFilter(Constants.imageDownloadAction), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Loaded once; later starts keep what the child screens returned.
        if (accountHolder != null || !Utils.checkInternetConnection(this))
            return;

        // The belt cache is keyed by the studio id; with it empty, the load waits.
        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) == null) {
            displayWaitingScreen("", activityName);
            waitingForData();
        }
        else
            loadData();
    }

    /**
     * Polls the belt cache every 5000 ms until it is filled, then loads.
     */
    private void waitingForData() {
        timerLoadData = new Timer("LoadingData");
        // The first check runs at once (delay 0) and then every 5000 ms. It runs on the UI thread
        // because it dismisses the waiting screen and loadData later updates views. If the cache
        // never fills, polling goes on and the waiting screen stays.
        timerLoadData.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (DataHelper.getBeltListFromCache(DataHelper.getStudioIdOnRef()) != null) {
                            // Cancelled before loading, so loadData runs only once per wait.
                            timerLoadData.cancel();
                            dismissWaitingScreen();
                            loadData();
                        }
                    }
                });
            }
        }, 0, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenManager.putStatusOfActivity(UserProfileActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(UserProfileActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(imageDownloadReceiver);
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        textName = (TextView) findViewById(R.id.textName);
        textContact = (TextView) findViewById(R.id.textContact);
        listStudents = (ListView) findViewById(R.id.listStudents);
        listStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserProfileActivity.this, StudentProfileActivity.class);
                // The tapped row's progress is sent out; the student screen's returned copy comes
                // back through onActivityResult.
                intent.putExtra("StudentProgress", adapter.getItem(position));
                startActivityForResult(intent, Constants.REQUEST_CODE_STUDENT_PROFILE);
            }
        });

        // An avatar that arrives redraws the rows, which read it from the image cache.
        imageDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        };

        // The constructor can throw InterruptedException, which is caught here and its stack trace
        // printed.
        try {
            imageDownloadingService = new ImageDownloadingService(this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        executeTask(new GetAccountHolderTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                if (!result.isSuccess()) {
                    displayServiceErrorMessage(result);
                    return;
                }
                // Kept on the screen and also cached in DataHelper, where HomeActivity checks for
                // it.
                accountHolder = (AccountHolder) result.getResultObject();
                DataHelper.setAccountHolder(accountHolder);
                showAccountHolder();
                // Students are fetched only when the holder asks for that; otherwise its current
                // list is shown as it is.
                if (accountHolder.isNeedToLoadStudentProgresses())
                    loadStudentProgresses();
                else
                    showStudents();
            }

            @Override
            public void onError() {
            }
        }, null, activityName, DataHelper.getAccountHolderIdOnRef());
    }

    private void loadStudentProgresses() {
        executeTask(new GetStudentProgressesTask<String>(), new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                if (!result.isSuccess()) {
                    displayServiceErrorMessage(result);
                    return;
                }
                // The fetched progresses go into the holder's own list before the rows are built
                // from it.
                accountHolder.updateStudentProgressList((List<StudentProgress>) result.getResultObject());
                showStudents();
            }

            @Override
            public void onError() {
            }
        }, null, activityName, accountHolder.getStudentProgressIdList());
    }

    private void showAccountHolder() {
        User user = accountHolder.getUser();
        textName.setText(user.getName());
        // Empty or null parts are dropped. Example: an email, no phone, and only a city and a
        // state give "email\ncity, state". With no address parts at all, the inner join yields ""
        // and the outer join drops it.
        textContact.setText(join("\n", user.getEmail(), user.getPhone(),
                join(", ", user.getAddress(), user.getAddress2(), user.getCity(), user.getState(), user.getZip())));
    }

    /**
     * The adapter sorts the holder's own list, so row updates reach the cached holder too.
     */
    private void showStudents() {
        adapter = new UserStudentAdapter(this, accountHolder.getStudentProgressList());
        listStudents.setAdapter(adapter);

        // Avatars download only when the SD card is available; otherwise the rows show no
        // pictures.
        if (Utils.isSDCardAvailable()) {
            List<ImageDownloadingService.ImageDownloadingObject> avatars = new ArrayList<ImageDownloadingService.ImageDownloadingObject>();
            for (StudentProgress studentProgress : accountHolder.getStudentProgressList()) {
                User student = studentProgress.getStudent();
                // Students without a picture URL are skipped. Each download is keyed by the
                // student's user id and goes to the users image folder.
                if (student.getPictureUrl() != null)
                    avatars.add(new ImageDownloadingService.ImageDownloadingObject(student.getUserId(),
                            Constants.SD_CARD_SUB_FOLDER_USERS_IMAGE, student.getPictureUrl()));
            }
            imageDownloadingService.startDownloadingPhotos(avatars);
        }
    }

    /**
     * The separator goes only between kept parts, never before the first. No non-empty parts give
     * "".
     */
    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0)
                text.append(text.length() > 0 ? separator : "").append(part);
        }
        return text.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shown on the action bar with its text when there is room, otherwise in the overflow
        // menu.
        menu.add(Menu.NONE, MENU_ID_EDIT, Menu.NONE, "Edit Profile")
                .setIcon(R.drawable.button_profile_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignored until the holder has loaded; the selection is reported as handled either way.
        if (item.getItemId() == MENU_ID_EDIT && accountHolder != null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("User", accountHolder.getUser());
            intent.putExtra("EditingAccountHolder", true);
            startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_PROFILE);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, change nothing.
        if (resultCode != Constants.RETURN_CODE_ACTION_SUCCESS || data == null)
            return;

        if (requestCode == Constants.REQUEST_CODE_STUDENT_PROFILE) {
            // The returned progress updates the adapter's rows, and so also the holder's list that
            // the adapter sorts.
            adapter.updateStudentProgresses((StudentProgress) data.getSerializableExtra("StudentProgress"));
        } else if (requestCode == Constants.REQUEST_CODE_EDIT_PROFILE) {
            // Only the user part changes, and the header is redrawn; the student list is
            // untouched.
            accountHolder.setUser((User) data.getSerializableExtra("User"));
            showAccountHolder();
        }
    }
}
