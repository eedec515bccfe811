/*
 * Lists a student's awards and fills in award pictures as they download. The list comes from
 * GetStudentAwardsTask, but each award's picture URL is read from an award cache keyed by studio
 * id. For that reason onStart waits, polling every five seconds, until PortalApplication has
 * loaded that cache before calling loadData. After the list shows, ImageDownloadingService
 * downloads pictures for the awards found in the cache. A broadcast receiver, registered in
 * onStart and unregistered in onStop, puts each finished picture into its visible row.
 */
package com.cyvetro.parentportal2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetStudentAwardsTask;
import com.cyvetro.parentportal2.entities.Award;
import com.cyvetro.parentportal2.entities.StudentAward;
import com.cyvetro.parentportal2.entities.StudentAwardAdapter;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ImageDownloadingService;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StudentAwardsActivity extends BaseActivity
{
    StudentProgress studentProgress;
    ListView listStudentAwards;
    StudentAwardAdapter adapter;
    ImageDownloadingService imageDownloadingService;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.awards_screen);
        activityName = StudentAwardsActivity.class.getSimpleName();
        initUIControls();

        // Starts filling the award cache that waitingForData and loadData read.
        if(Utils.checkInternetConnection(this))
            PortalApplication.getinstance().loadAwardData();
    }

    /**
     * The timer is waiting for the available data
     */
    private void waitingForData(){
        // Polls the cache on the UI thread; the first time the studio's award list is present, it
        // loads the student's awards, dismisses the waiting screen and stops polling.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {//read data list() again here, when available, then STOP THE TIMER
                        if(null != DataHelper.getAwardListFromCache(DataHelper.getStudioIdOnRef())){
                            loadData();
                            dismissWaitingScreen();

                            timerLoadData.cancel();
                            timerLoadData.purge();
                        }
                    }
                });
            }
        };
        timerLoadData = new Timer("LoadingData");
        // The first check runs at once, then one every 5000 ms until the cache is filled.
        timerLoadData.schedule(timerTask, 0, 5000L);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        ScreenManager.putStatusOfActivity(StudentAwardsActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ScreenManager.putStatusOfActivity(StudentAwardsActivity.class.getSimpleName(), false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ScreenManager.putStatusOfActivity(StudentAwardsActivity.class.getSimpleName(), true);
        // Without a connection, neither the receiver nor a load is set up, which is why onStop
        // must allow for an unregistered receiver.
        if(!Utils.checkInternetConnection(this)) return;

        IntentFilter imageDownloadFilter = new IntentFilter();
        imageDownloadFilter.addAction("com.cyvetro.parentportal.imageDownloaded");
        registerReceiver(imageDownloadReceiver, imageDownloadFilter);

        // An empty cache means the award pictures cannot be looked up yet, so the screen waits
        // instead of loading.
        if(null == DataHelper.getAwardListFromCache(DataHelper.getStudioIdOnRef())) {
            displayWaitingScreen("", activityName);
            waitingForData();
        } else {
            loadData();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when onStart returned before
            // registering.
            unregisterReceiver(imageDownloadReceiver);
        }catch (IllegalArgumentException ex){
            //receiver was not registered
        }
    }

    @Override
    public void initUIControls()
    {
        super.initUIControls();

        listStudentAwards = (ListView)findViewById(R.id.listAwards);
        listStudentAwards.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

        // The receiver object must exist before onStart registers it.
        initImageDownloadReceiver();

        try {
            imageDownloadingService = new ImageDownloadingService(this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver imageDownloadReceiver;
    private void initImageDownloadReceiver()
    {
        imageDownloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Bundle notificationData = intent.getExtras();
                if(notificationData == null)
                    return;

                // The broadcast carries the id of the award whose picture finished, under the
                // "awards" key.
                String awardId = notificationData.getString("awards");
                LogUtils.i("Image download broadcast received for awardId = " + awardId);

                // Reads the stored picture from the "awards" group; if it cannot be read, the row
                // keeps its current image.
                Bitmap bitmap = Utils.getImage("awards", awardId);
                if(bitmap == null)
                    return;

                //user might navigate to another page, so you need to check the listview.
                int first = listStudentAwards.getFirstVisiblePosition();
                int last = listStudentAwards.getLastVisiblePosition();
                // Only on-screen rows are checked; off-screen rows get the picture when the
                // adapter builds them.
                for(int index = first; index<=last; index++)
                {
                    try
                    {
                        Object item = listStudentAwards.getItemAtPosition(index);
                        //child views are indexed relative to the first visible position
                        View itemView = listStudentAwards.getChildAt(index - first);
                        // Ids are compared ignoring case, and the first matching row with an image
                        // view is updated before returning.
                        if (itemView != null && awardId.equalsIgnoreCase(((StudentAward) item).getAwardId())) {
                            ImageView imageThumbnail = (ImageView) itemView.findViewById(R.id.imageAward);
                            if (imageThumbnail != null)
                            {
                                imageThumbnail.setImageBitmap(bitmap);
                                itemView.forceLayout();
                                return;
                            }
                        }
                    }catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }
        };
    }

    private void loadData()
    {
        Intent callingIntent = getIntent();
        Serializable serializableExtra = callingIntent.getSerializableExtra("studentProgress");
        if(serializableExtra == null)
            return;

        studentProgress = (StudentProgress)serializableExtra;

        // The only argument is the student's user id from the "studentProgress" extra.
        final GetStudentAwardsTask<String> t = new GetStudentAwardsTask<String>();
        executeTask(t, new APITask.APITaskListener()
        {
            @Override
            public void onPreExecute()
            {

            }

            @Override
            public void onPostExecute(APIResult result)
            {
                // On failure the service error is shown and no downloads start.
                if(!result.isSuccess())
                {
                    displayServiceErrorMessage(result);
                    return;
                }

                List<StudentAward> studentAwards = (List<StudentAward>)result.getResultObject();
                adapter = new StudentAwardAdapter(StudentAwardsActivity.this, studentAwards);
                listStudentAwards.setAdapter(adapter);

                // Pictures are downloaded only when external storage is available.
                if(Utils.isSDCardAvailable())
                {
                    List<ImageDownloadingService.ImageDownloadingObject> imageDownloadingObjectList = new ArrayList<ImageDownloadingService.ImageDownloadingObject>();
                    for (StudentAward studentAward : studentAwards)
                    {
                        // Awards missing from the studio's cache have no picture URL and are
                        // skipped, so their rows get no downloaded image.
                        Award award = DataHelper.getAwardFromCache(DataHelper.getStudioIdOnRef(), studentAward.getAwardId());
                        if (award != null)
                            imageDownloadingObjectList.add(new ImageDownloadingService.ImageDownloadingObject(award.getId(), "awards", award.getPictureUrl()));
                    }

                    // Each finished download is announced by a broadcast that
                    // imageDownloadReceiver handles.
                    imageDownloadingService.startDownloadingPhotos(imageDownloadingObjectList);
                }
            }

            @Override
            public void onError()
            {
            }
        }, null, StudentAwardsActivity.class.getSimpleName(), new String[]{studentProgress.getStudent().getUserId()});
    }
}
