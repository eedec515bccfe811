/*
 * Lists the recorded videos of one tournament's matches, grouped by match, and lets the user
 * watch, delete, upload or share them. The tournament comes from the launching intent, and
 * createSelectionMatchList turns the shared app data into adapter rows. A long press switches to a
 * selecting mode, where taps collect filenames in selectedVideoFilename for the trash and upload
 * buttons; quitSelectingMode resets all of that state. Upload and sharing need a signed-in user,
 * so the wanted step is parked in action (and selectedVideoForSharing) while the login or register
 * overlay is shown, then replayed once either succeeds. isNeedReloadData, onStart and
 * onActivityResult work together so that coming back from the video player rebuilds the list only
 * once.
 */
package com.cyvetro.parentportal2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.ResetPasswordTask;
import com.cyvetro.parentportal2.customcontrols.HorizontalVideoListView;
import com.cyvetro.parentportal2.customcontrols.TrueViewAccountOverlayView;
import com.cyvetro.parentportal2.customcontrols.TrueViewLoginOverlayView;
import com.cyvetro.parentportal2.customcontrols.TrueViewRegisterOverlayView;
import com.cyvetro.parentportal2.entities.AppData;
import com.cyvetro.parentportal2.entities.Match;
import com.cyvetro.parentportal2.entities.MatchVideoAdapter;
import com.cyvetro.parentportal2.entities.Tournament;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parent class supplies activityName, executeTask and the base initUIControls used here.
 */
public class HorizontalVideosActivity extends MatchBaseActivity {
    ListView listMatchVideo;

    MatchVideoAdapter adapter;

    /**
     * True from a long press until quitSelectingMode. While true, a tap toggles a video's
     * selection instead of opening or sharing it.
     */
    boolean isSelectingMode;
    boolean isNeedReloadData;

    Button buttonTrash;
    Button buttonUpload;

    MenuItem menuProfile;
    MenuItem menuCancel;

    LinearLayout loginLayout;

    TrueViewLoginOverlayView loginOverlay;
    TrueViewRegisterOverlayView registerOverlay;
    TrueViewAccountOverlayView accountOverlay;

    private Tournament selectedTournament;

    /**
     * Holds bare filenames of the picked videos, without extension; deleteVideo adds ".mp4". Each
     * name is kept once, and the list is emptied whenever selecting mode ends.
     */
    List<String> selectedVideoFilename;

    /**
     * Parks the video to share across the login step. gotoFacebookShareScreen and
     * gotoEmailShareScreen read it and set it back to null.
     */
    AppData.VideoInfo selectedVideoForSharing = null;

    /**
     * Action to perform once the user has logged in or registered
     */
    enum ACTIONS{
        NONE,
        UPLOAD,
        FACEBOOK_SHARE,
        EMAIL_SHARE,
    }

    /**
     * Set just before the login overlay opens and read by doActionAfterAuthentication and
     * doActionAfterRegister. Cancelling the login prompt, or a successful upload launch, puts it
     * back to NONE.
     */
    private ACTIONS action = ACTIONS.NONE;

    /**
     * life cycle
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.horizontal_videos_screen);
        // Used as the tag passed to every dialog and to the password reset task.
        activityName = HorizontalVideosActivity.class.getSimpleName();

        // Starts true so the first onStart loads the list. Opening the player clears it to skip
        // exactly one reload.
        isNeedReloadData = true;

        // Must follow setContentView, because initUIControls looks up the views of that layout.
        initUIControls();
    }

    @Override
    public void initUIControls() {
        super.initUIControls();

        // Read only in onBackPressed, which allows it to be null.
        loginLayout = (LinearLayout) findViewById(R.id.login_container);

        // Created before any listener below can add to it.
        selectedVideoFilename = new ArrayList<>();
        listMatchVideo = (ListView)findViewById(R.id.listMatchVideo);

        // Trash Button
        buttonTrash = (Button)findViewById(R.id.buttonTrash);
        buttonTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the trash button only shows a hint. This includes the
                // case outside selecting mode, because the list is empty there.
                if(selectedVideoFilename.size() == 0){
                    Utils.showMessageDialog(HorizontalVideosActivity.this, "No video selected", "Long press on a video to select", activityName, null);
                }
                else {

                    // User confirms action.
                    Utils.showConfirmationDialog(HorizontalVideosActivity.this,
                            getString(R.string.message_delete_video_title),
                            getString(R.string.message_delete_video_message),
                            activityName,
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    // The files are deleted only on OK. Cancel has no listener and
                                    // just closes the dialog.
                                    deleteVideo();
                                }
                            }, null,
                            getString(R.string.title_button_ok),
                            getString(R.string.title_button_cancel)
                    );
                }
            }
        });

        // Upload Button
        buttonUpload = (Button)findViewById(R.id.buttonUpload);
        buttonUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selecting mode, the upload button only explains how to select videos.
                if (isSelectingMode == false) {
                    Utils.showMessageDialog(HorizontalVideosActivity.this, "Videos", "By long pressing on any video thumbnail, you are able to select videos to upload or share with your friends!", activityName, null);
                } else {
                    if (selectedVideoFilename.size() != 0) {
                        // User has not signed in on our site.
                        if (!Utils.isAuthenticated() && !DataHelper.getUserTrueViewOnRef()) {
                            Utils.showConfirmationDialog(HorizontalVideosActivity.this,
                                    "Log in required",
                                    getString(R.string.message_need_trueview_login_message),
                                    activityName,
                                    new Utils.AlertDialogListener() {
                                        @Override
                                        public void onEvent() {
                                            // Recording UPLOAD lets a later successful login or
                                            // registration start the upload without a second tap.
                                            action = ACTIONS.UPLOAD;
                                            displayLoginScreen();
                                        }
                                    },
                                    new Utils.AlertDialogListener() {
                                        @Override
                                        public void onEvent() {
                                            action = ACTIONS.NONE;
                                        }
                                    },
                                    getString(R.string.title_button_continue),
                                    getString(R.string.title_button_cancel));

                        } else {
                            // The limit of three videos is checked inside uploadVideo, not here.
                            uploadVideo();
                        }

                    } else {
                        Utils.showMessageDialog(HorizontalVideosActivity.this, "No video selected", "Tap on video thumbnail to select maximum 3 videos", activityName, null);
                    }
                }
            }
        });


        // Login Overlay
        loginOverlay = (TrueViewLoginOverlayView) findViewById(R.id.loginOverlay);
        // Going to register swaps overlays, and a successful login replays the pending action.
        loginOverlay.setListener(new TrueViewLoginOverlayView.TrueViewLogInListener() {
            @Override
            public void onRegisterClicked()
            {
                HorizontalVideosActivity.this.displayRegisterScreen();
            }

            @Override
            public void onLoginSuccess()
            {
                doActionAfterAuthentication();
            }

            @Override
            public void onLoginFail()
            {

            }

            @Override
            public void onForgotPasswordClicked()
            {
                showForgotPasswordDialog();
            }
        });

        // Register Overlay
        registerOverlay = (TrueViewRegisterOverlayView) findViewById(R.id.registerOverlay);
        registerOverlay.setListener(new TrueViewRegisterOverlayView.TrueViewRegisterListener() {
            @Override
            public void onRegisterSuccess()
            {
                // The overlay is hidden before the pending action runs, so the upload or share
                // screen opens over the list and not over the form.
                registerOverlay.transitionOut();

                doActionAfterRegister();
            }

            @Override
            public void onRegisterFail()
            {
                registerOverlay.transitionOut();
            }
        });

        // Account Overlay
        accountOverlay = (TrueViewAccountOverlayView) findViewById(R.id.accountOverlay);
        accountOverlay.setListener(new TrueViewAccountOverlayView.TrueViewAccountListener() {
            @Override
            public void onUpdateAccountSuccess()
            {
                doActionAfterUpdateInfo();
            }

            @Override
            public void onSignOutSuccess()
            {
                doActionAfterSignOut();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The status is set true here and in onResume, and false in onPause.
        ScreenManager.putStatusOfActivity(HorizontalVideosActivity.class.getSimpleName(), true);

        // Without a connection, onStart stops here. App data is not reloaded, the selection is
        // kept, and isNeedReloadData stays as it was.
        if(!Utils.checkInternetConnection(this)) {
            return;
        }

        // Loaded first because createSelectionMatchList, reached through loadData, reads
        // PortalApplication.getAppData().
        Utils.loadAppData(this);

        // Every start drops any earlier selection, for example after coming back from the upload
        // screen.
        quitSelectingMode();
        // menuProfile is null until onCreateOptionsMenu has run, and that method applies the same
        // visibility rule itself.
        if(menuProfile != null) {
            if (!Utils.isAuthenticated() && !DataHelper.getUserTrueViewOnRef()) {
                menuProfile.setVisible(false);
            } else {
                menuProfile.setVisible(true);
            }
        }

        // Opening the video player sets the flag to false, which skips this one reload on the
        // way back. Re-arming it here means the next start reloads as normal.
        if(isNeedReloadData) {
            loadData();
        }
        else {
            isNeedReloadData = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenManager.putStatusOfActivity(HorizontalVideosActivity.class.getSimpleName(), true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenManager.putStatusOfActivity(HorizontalVideosActivity.class.getSimpleName(), false);
    }

    @Override
    public void onBackPressed() {
        // Back closes one overlay per press, checked in a fixed order: login container, account,
        // register, then login. The screen itself closes only when none of them is visible.
        if(loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
            dismissAccountHolderLoginScreen();
        }
        else if(accountOverlay.getVisibility() == View.VISIBLE)
        {
            dismissAccountScreen();
        }
        else if(registerOverlay.getVisibility() == View.VISIBLE)
        {
            dismissRegisterScreen();
        }
        else if(loginOverlay.getVisibility() == View.VISIBLE)
        {
            dismissLoginScreen();
        }
        else {
            super.onBackPressed();
        }
    }

    private void loadData() {
        // The tournament arrives as the "Tournament" extra. If it is absent, selectedTournament
        // keeps whatever it held before.
        Serializable s = getIntent().getSerializableExtra("Tournament");

        if (s != null) {
            try {
                // If the cast fails, the error is printed and the list is left untouched.
                selectedTournament = (Tournament)s;
            }
            catch(Exception e) {
                e.printStackTrace();
                return;
            }
        }

        setTournamentData();
    }

    /**
     * Builds one row per match that has video in the selected tournament, in the order AppData
     * returns them. selectedTournament must already be set.
     */
    private List<Match> createSelectionMatchList()
    {
        List<Match> list = new ArrayList<Match>();
        List<Match> matchHavingVideo = PortalApplication.getAppData().getMatchListHavingVideo(selectedTournament.getId());

        for (int i = 0; i < matchHavingVideo.size(); i ++)
        {
            Match match = matchHavingVideo.get(i);

            // data can be null. The row then carries only the tournament id and match number, with
            // no display fields and no files.
            AppData.MatchVideoData data = PortalApplication.getAppData().getMatchVideoData(match);

            MatchVideoAdapter.SelectionMatch selectionMatch = new MatchVideoAdapter.SelectionMatch();

            // Meta data
            selectionMatch.tournamentId     = match.tournamentId;
            selectionMatch.matchNumber   = match.matchNumber;

            if (data != null)
            {
                selectionMatch.utc          = match.utc;
                selectionMatch.blueCompetitor   = match.blueCompetitor;
                selectionMatch.blueScore    = match.blueScore;
                selectionMatch.currentRound = match.currentRound;
                selectionMatch.currentRoundTime = match.currentRoundTime;
                selectionMatch.redCompetitor = match.redCompetitor;
                selectionMatch.redScore     = match.redScore;
                selectionMatch.gender       = match.gender;
                selectionMatch.weight       = match.weight;
            }

            // Video file(s)
            for (int j = 0; data != null && j < data.getVideoInfoList().size(); j++)
            {

                selectionMatch.addFile (data.getVideoInfoList().get(j).filename);
            }

            list.add(selectionMatch);
        }

        return list;
    }

    private void setTournamentData() {
        setTitle(selectedTournament.getName());

        List<Match> list = createSelectionMatchList();
        // An empty list changes nothing. The adapter is neither created nor updated, and the list
        // view keeps what it showed.
        if(list.size() > 0) {
            if (adapter == null) {
                // The adapter is created once and reused. Later loads replace its matches with
                // setMatches, so the listener below is attached only once.
                adapter = new MatchVideoAdapter(this, list, R.layout.horizontal_videos_screen_list_item, selectedTournament.getTimeZone());
                adapter.setListener(new HorizontalVideoListView.HorizontalVideoListListener() {
                    @Override
                    public void onItemClicked(Match match, AppData.VideoInfo info, boolean isSelected) {

                        // isSelected is the row's new state. The contains check keeps a filename
                        // from being added twice when the same video is tapped again.
                        if (isSelectingMode) {
                            if (isSelected) {
                                if (selectedVideoFilename.contains(info.filename) == false) {
                                    selectedVideoFilename.add(info.filename);
                                }
                            } else {
                                selectedVideoFilename.remove(info.filename);
                            }
                        } else {
                            // Uploaded videos open the sharing dialog, which also offers playback.
                            // Videos that are not uploaded go straight to the player.
                            if(info.isUploaded)
                            {
                                showVideoSharingDialog(match, info);
                            }
                            else {
                                gotoVideoPlayerScreen(match, info);
                            }
                        }
                    }

                    @Override
                    public void onItemLongPressed(Match match, AppData.VideoInfo info) {
                        // The adapter's mode covers rows built later, and changeMode updates the
                        // rows already on screen.
                        isSelectingMode = true;
                        adapter.setMode(isSelectingMode);

                        changeMode(); // <-- set the select mode to List view
                        buttonTrash.setBackgroundResource(R.drawable.bg_button_trash_active);
                        buttonUpload.setBackgroundResource(R.drawable.bg_button_upload_video_active);

                        // Assumes the options menu has been created by the time the user
                        // long-presses.
                        menuCancel.setVisible(true);
                        menuProfile.setVisible(false);

                        // The pressed video becomes the first selected file.
                        selectedVideoFilename.add(info.filename);
                    }
                });
            } else {
                adapter.setMatches(list);
            }

            // Set on every load, which rebinds the list view to the adapter.
            listMatchVideo.setAdapter(adapter);
        }
    }

    private void gotoVideoPlayerScreen(Match match, AppData.VideoInfo info) {
        Intent i = new Intent(HorizontalVideosActivity.this, VideoPlayerActivity.class);
        i.putExtra("match", match);
        i.putExtra("filename", info.filename);
        // Request code 1 is the only code that onActivityResult treats as a return from the
        // player. The flag is set before leaving, as onActivityResult may come before or after
        // the return's onStart.
        isNeedReloadData = false;
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the player, the list is rebuilt here and the reload in the return's onStart is
        // skipped, which avoids building it twice.
        if(requestCode == 1) {
            List<Match> list = createSelectionMatchList();
            if(list.size() > 0) {
                // An empty rebuilt list leaves the adapter's previous matches in place.
                adapter.setMatches(list);
            }
            listMatchVideo.setAdapter(adapter);
        }
        else {
            // Any other request code re-arms the flag, so the next onStart reloads as normal.
            isNeedReloadData = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 and 2 are the values onOptionsItemSelected switches on.
        menuProfile = menu.add(Menu.NONE, 1, Menu.NONE, "Profile");
        menuProfile.setIcon(R.drawable.bg_button_profile_blue).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menuCancel = menu.add(Menu.NONE, 2, Menu.NONE, "Cancel");
        menuCancel.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Cancel stays hidden until a long press enters selecting mode.
        menuCancel.setVisible(false);

        if(!Utils.isAuthenticated() && !DataHelper.getUserTrueViewOnRef()) {
            menuProfile.setVisible(false);
        }
        else {
            menuProfile.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 1: {
                // Profile opens the account overlay when the user is signed in, and the login
                // overlay otherwise. Opening login from here leaves action unchanged.
                if(Utils.isAuthenticated() == true || DataHelper.getUserTrueViewOnRef()) {
                    displayAccountScreen();
                }
                else {
                    displayLoginScreen();
                }
                break;
            }

            case 2: {
                quitSelectingMode();
                break;
            }

            default:
                break;
        }

        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    /**
     * Changes only the row views that currently exist. Each child must be a LinearLayout whose
     * first child is a HorizontalVideoListView, or the casts fail.
     */
    private void changeMode() {
        for (int i = 0; i < listMatchVideo.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout)listMatchVideo.getChildAt(i);
            HorizontalVideoListView view = (HorizontalVideoListView)layout.getChildAt(0);
            view.setMode(isSelectingMode);

        }
    }

    /**
     * Joins the selected names with a trailing "#" each, so ["a", "b"] is sent as "a#b#", together
     * with the tournament. Four or more selected videos only produce a message, and the selection
     * stays as it is.
     */
    private void uploadVideo() {
        if (selectedVideoFilename.size() <= 3) {
            String videoData = "";
            for (String item : selectedVideoFilename) {
                videoData += item + "#";
            }
            Intent i = new Intent(HorizontalVideosActivity.this, UploadVideosActivity.class);
            i.putExtra("videoList", videoData);
            i.putExtra("Tournament", selectedTournament);
            startActivity(i);

            // Reset only after the upload screen is launched. After the over-limit message, action
            // keeps its value.
            action = ACTIONS.NONE;
        }
        else {
            Utils.showMessageDialog(HorizontalVideosActivity.this, "Upload Video", "Please select maximum 3 videos", activityName, null);
        }
    }

    /**
     * Deletes the selected video files and their records, then refreshes the list
     */
    private void deleteVideo() {
        for (String item : selectedVideoFilename) {
            // A selected name "clip1" maps to the file clip1.mp4 in Utils.videoDirectory(). Both
            // the file and its record in app data are removed.
            Utils.deleteFile(Utils.videoDirectory() + "/" + item + ".mp4");

            PortalApplication.getAppData().deleteVideo(selectedTournament.getId(), item);
        }

        // Saved once, after all deletions.
        Utils.saveAppData(this);

        // Quit editing mode
        quitSelectingMode();

        List<Match> list = createSelectionMatchList();
        // Unlike setTournamentData, this sets the matches even when the list is empty, so the row
        // of the last deleted video disappears.
        adapter.setMatches(list);
    }

    /**
     * Resets the flag, adapter, visible rows, buttons, menu items and selection, in that order.
     * The menu items may still be null when this is called from onStart. Profile is shown here
     * unconditionally, and onStart then applies the sign-in rule again.
     */
    private void quitSelectingMode()
    {
        isSelectingMode = false;
        if(adapter != null)
            adapter.setMode(isSelectingMode);

        changeMode();

        buttonTrash.setBackgroundResource(R.drawable.bg_button_trash);
        buttonUpload.setBackgroundResource(R.drawable.bg_button_upload_video);

        if(menuCancel != null)
            menuCancel.setVisible(false);

        if(menuProfile != null)
            menuProfile.setVisible(true);

        // Clear
        selectedVideoFilename.clear();
    }

    private void dismissLoginScreen()
    {
        loginOverlay.transitionOut();
    }

    private void doActionAfterAuthentication()
    {
        // Replays the step parked in action. With NONE, only the profile menu changes.
        menuProfile.setVisible(true);

        // Handle after log in successful
        if(action == ACTIONS.UPLOAD){
            uploadVideo();
        }
        else if(action == ACTIONS.FACEBOOK_SHARE){
            gotoFacebookShareScreen();
        }
        else if(action == ACTIONS.EMAIL_SHARE){
            gotoEmailShareScreen();
        }
    }

    /**
     * Same replay as after login. The register overlay has already been transitioned out by its
     * listener.
     */
    private void doActionAfterRegister()
    {
        // Show profile menu
        menuProfile.setVisible(true);

        // Handle action
        if(action == ACTIONS.UPLOAD){
            uploadVideo();
        }
        else if(action == ACTIONS.FACEBOOK_SHARE){
            gotoFacebookShareScreen();
        }
        else if(action == ACTIONS.EMAIL_SHARE){
            gotoEmailShareScreen();
        }
    }

    private void doActionAfterUpdateInfo()
    {
        dismissAccountScreen();
    }

    private void doActionAfterSignOut()
    {
        // After sign-out, the profile entry is hidden until the next login.
        dismissAccountScreen();

        if(menuProfile != null) {
            menuProfile.setVisible(false);
        }
    }

    private void displayLoginScreen()
    {
        // Transition and display log in screen
        loginOverlay.transitionIn();
    }

    private void dismissRegisterScreen()
    {
        registerOverlay.transitionOut();
    }

    /**
     * The login overlay is hidden before register is shown, so only one form is visible at a time.
     */
    private void displayRegisterScreen()
    {
        // Transition out from LogIn screen then transition in to Register screen
        loginOverlay.transitionOut();
        registerOverlay.transitionIn();
    }

    private void dismissAccountScreen()
    {
        accountOverlay.transitionOut();
    }

    private void displayAccountScreen()
    {
        accountOverlay.transitionIn();
    }

    /**
     * Opens a small dialog pre-filled with the stored login email. The field's hint is cleared
     * while it has focus and restored when focus leaves.
     */
    private void showForgotPasswordDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.title_header_forgot_password));

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.forgotpassword, null);
        dialog.setContentView(view);

        final EditText editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
        editTextEmail.setText(DataHelper.getLoggedInEmailOnRef());
        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    editTextEmail.setHint("");
                }
                else {
                    editTextEmail.setHint(getString(R.string.label_forgot_password_hint));
                }
            }
        });

        dialog.show();

        Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an invalid email ends with a
                // message and the dialog has to be opened again.
                dialog.dismiss();
                String email = editTextEmail.getText().toString().trim();
                doForgotPassword(email);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void doForgotPassword(String email)
    {
        // Check validity of input email
        if(email.length() == 0 || (email.length() > 0 && Utils.checkEmail(email) == false))
        {
            Utils.showMessageDialog(this, "", getString(R.string.message_invalid_email), activityName, null);
            return;
        }

        ResetPasswordTask task = new ResetPasswordTask();
        task.setSpecificProgressContent(getString(R.string.title_progress_forgot_password));
        // Runs the reset task through the inherited executeTask, with the email as its only string
        // argument.
        executeTask(task, new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onError() {
            }

            @Override
            public void onPostExecute(APIResult result) {
                // A null result counts as failure and shows the warning.
                if (result != null && result.isSuccess()) {
                    Utils.showMessageDialog(HorizontalVideosActivity.this, "",
                            getString(R.string.message_forgot_password_success), activityName, null);
                } else {
                    Utils.showMessageDialog(HorizontalVideosActivity.this, getString(R.string.message_warning_title),
                            getString(R.string.message_forgot_password_fail), activityName, null);
                }
            }
        }, null, activityName, new String[]{
            email});
    }

    /**
     * The dialog is built on the application's current activity, not necessarily this one. Each
     * share button closes it, then either shares at once or parks the video and action behind the
     * login prompt.
     */
    private void showVideoSharingDialog(final Match match, final AppData.VideoInfo data) {

        final Dialog dialog = new Dialog(PortalApplication.getinstance().getCurrentActivity());

        LayoutInflater li = (LayoutInflater) PortalApplication.getinstance().getCurrentActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.video_selection_list, null);
        dialog.setContentView(view);
        dialog.setTitle("Video Sharing");

        dialog.show();

        Button buttonWatchVideo = (Button) view.findViewById(R.id.buttonWatchVideo);
        buttonWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gotoVideoPlayerScreen(match, data);
            }
        });

        Button buttonShareFacebook = (Button) view.findViewById(R.id.buttonShareFacebook);
        buttonShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!Utils.isAuthenticated() && !DataHelper.getUserTrueViewOnRef()) {
                    Utils.showConfirmationDialog(HorizontalVideosActivity.this,
                            "Log in required",
                            getString(R.string.message_need_trueview_login_message),
                            activityName,
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    action = ACTIONS.FACEBOOK_SHARE;
                                    // Parked here so the share screen, opened after login
                                    // succeeds, knows which video to share.
                                    selectedVideoForSharing = data;
                                    displayLoginScreen();
                                }
                            },
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    action = ACTIONS.NONE;
                                }
                            },
                            getString(R.string.title_button_continue),
                            getString(R.string.title_button_cancel));
                }
                else {
                    selectedVideoForSharing = data;
                    gotoFacebookShareScreen();
                }
            }
        });

        Button buttonShareEmail = (Button) view.findViewById(R.id.buttonShareEmail);
        buttonShareEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(!Utils.isAuthenticated() && !DataHelper.getUserTrueViewOnRef()) {
                    Utils.showConfirmationDialog(HorizontalVideosActivity.this,
                            "Log in required",
                            getString(R.string.message_need_trueview_login_message),
                            activityName,
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    action = ACTIONS.EMAIL_SHARE;
                                    selectedVideoForSharing = data;
                                    displayLoginScreen();
                                }
                            },
                            new Utils.AlertDialogListener() {
                                @Override
                                public void onEvent() {
                                    action = ACTIONS.NONE;
                                }
                            },
                            getString(R.string.title_button_continue),
                            getString(R.string.title_button_cancel));
                }
                else {
                    selectedVideoForSharing = data;
                    gotoEmailShareScreen();
                }
            }
        });

        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling drops the parked video, so a later replay of a share action does
                // nothing.
                selectedVideoForSharing = null;
            }
        });

    }

    private void gotoFacebookShareScreen()
    {
        // Returns silently when no video is parked.
        if(selectedVideoForSharing == null) return;

        Intent i = new Intent(HorizontalVideosActivity.this, ShareFacebookActivity.class);
        // Passes the video's videoId, not its filename, under the same "videoList" key that the
        // upload screen receives filenames under.
        i.putExtra("videoList", selectedVideoForSharing.videoId);
        startActivity(i);
        // Cleared after launch, so each parked video is shared at most once.
        selectedVideoForSharing = null;
    }

    private void gotoEmailShareScreen()
    {
        if(selectedVideoForSharing == null) return;

        Intent i = new Intent(HorizontalVideosActivity.this, ShareEmailActivity.class);
        i.putExtra("videoList", selectedVideoForSharing.videoId);
        startActivity(i);
        selectedVideoForSharing = null;
    }

    private void dismissAccountHolderLoginScreen()
    {

    }

}
