/*
 * Shows a student's notes in a list and lets the parent send feedback on a note by email. Each
 * time the screen starts with a connection, loadData reads the StudentProgress passed in the
 * launching Intent, requests the student's notes by user ID and puts a StudentNoteAdapter on the
 * result. The activity is handed to the adapter as its callback, so feedback requests come back
 * through onFeedbackButtonClicked, which opens an email chooser addressed to the studio.
 */
package com.cyvetro.parentportal2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetStudentNotesTask;
import com.cyvetro.parentportal2.entities.Note;
import com.cyvetro.parentportal2.entities.StudentNoteAdapter;
import com.cyvetro.parentportal2.entities.StudentProgress;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * Student Notes Activity.
 * It displays the list of notes of student.
 */
public class StudentNotesActivity extends BaseActivity implements
		StudentNoteAdapter.StudentNoteAdapterInterface {

	/**
	 * Resource
	 **/
	ListView listNotes;
	/**
	 * Rebuilt on every successful load, so returning to the screen replaces the previous adapter
	 * instead of adding to it.
	 */
	StudentNoteAdapter adapter;

	// Student
	StudentProgress studentProgress;

	// Send Email
	private static final int CODE_SENDEMAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_screen);

		activityName = StudentNotesActivity.class.getSimpleName();
		initUIControls();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// push the status of activity to screenManager to reload data.
		ScreenManager.putStatusOfActivity(StudentNotesActivity.class
				.getSimpleName(), true);

		// Without a connection no request is made and the list keeps whatever adapter it already
		// shows.
		if (!Utils.checkInternetConnection(this))
			return;

		// Load Data
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(StudentNotesActivity.class
				.getSimpleName(), true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(StudentNotesActivity.class
				.getSimpleName(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initUIControls() {
		super.initUIControls();

		// ListView
		listNotes = (ListView) findViewById(R.id.listNotes);
		// Row taps do nothing; the per-note action reaches the activity through the adapter
		// callback instead.
		listNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	// METHODS : GET DATA & DISPLAY ON LIST
	private void loadData() {
		Intent intent = getIntent();
		Serializable serializable = intent
				.getSerializableExtra("studentProgress");
		// With no "studentProgress" extra nothing is requested, studentProgress stays unset and
		// the list stays empty.
		if (serializable == null)
			return;

		studentProgress = (StudentProgress) serializable;

		GetStudentNotesTask<String> task = new GetStudentNotesTask<String>();
		executeTask(task, new APITask.APITaskListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(APIResult apiResult) {
				// On failure the error is shown and the current list is left as it was.
				if (!apiResult.isSuccess()) {
					displayServiceErrorMessage(apiResult);
					return;
				}

				// Refresh List
				List noteList = (List) apiResult
						.getResultObject();
				// The third argument passes this activity as the adapter's
				// StudentNoteAdapterInterface, which is how onFeedbackButtonClicked gets called.
				adapter = new StudentNoteAdapter(StudentNotesActivity.this,
						noteList, StudentNotesActivity.this);
				listNotes.setAdapter(adapter);
			}

			@Override
			public void onError() {
			}

		}, null, StudentNotesActivity.class.getSimpleName(), new String[] { studentProgress
				.getStudent().getUserId() });

	}

	@Override
	public void onFeedbackButtonClicked(Note note) {
		// Reached only through the adapter, which exists only after loadData has assigned
		// studentProgress, so the composer can read the student's name.
		openEmailComposer(note);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The chooser result is only logged; nothing on screen changes whatever the user did in
		// the mail app.
		if (requestCode == CODE_SENDEMAIL) {
			System.out.println("resultCode:" + resultCode);
		}
	}

	private void openEmailComposer(Note note) {

		// The note's creation time is shown as the long date followed by a space and the time, and
		// this one string is used in both the subject and the body.
		String date = Utils.dateToLongDateString(note.getCreationTimestamp())
				+ " "
				+ Utils.dateToTimeString(note.getCreationTimestamp());

		// create the Intent
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// set the type
		emailIntent.setType("text/html");
		// add the message recipients
		String[] tos = { DataHelper.getUserStudio().getEmail() };
		// EXTRA_EMAIL takes an array, here with the studio's address as its single recipient.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		
		// add the subject
		emailIntent
				.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(
						getString(R.string.message_note_email_subject),
						studentProgress.getStudent().getName(), date));
		
		// add the message
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(String.format(
								getString(R.string.message_note_email_body),
								studentProgress.getStudent().getName(),
								date,
								note.getNote())));

		// start the chooser for sharing
		startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), CODE_SENDEMAIL);
	}

}
