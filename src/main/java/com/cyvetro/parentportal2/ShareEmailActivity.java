/*
 * Lets the user build a semicolon-separated list of email addresses and send it to the server
 * together with the video list passed in the intent. Addresses come from typing, from cached
 * addresses that match the text after the last semicolon, or from one device contact picked
 * through the system picker. A pick from either source replaces that last segment. Send validates
 * each non-empty segment and runs EmailSharingTask. On a "200" result the addresses are cached for
 * later suggestions and the screen closes once the success dialog is dismissed.
 */
package com.cyvetro.parentportal2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.EmailSharingTask;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareEmailActivity extends BaseActivity {
	
	LinearLayout layoutControls;
	EditText editTextMailingList;
	ListView listContacts;
	SimpleCursorAdapter contactsAdapter;
	/**
	 * The video list from the intent extra "videoList", passed unchanged to the sharing task.
	 */
	String videoList;
	/**
	 * The text after the last semicolon, used to filter the cached suggestions.
	 */
	String keyword;
	final int MENU_ID_SEND = 1;
	/**
	 * Marks the contact picker result, so onActivityResult handles only that request.
	 */
	final int REQUEST_CODE_CONTACT_EMAIL = 1001;
	ArrayAdapter<String> mailingAdapter;
	ListView listCachedMailingList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_email_screen);
		
		activityName = ShareEmailActivity.class.getSimpleName();
		
		initUIControls();
		
		videoList = getIntent().getStringExtra("videoList");
	}

	/**********************************************************************************************************/
	/*************************** Bootstrap Methods ********************************************************/
	/**********************************************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		ScreenManager.putStatusOfActivity(ShareEmailActivity.class.getSimpleName(), true);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		ScreenManager.putStatusOfActivity(ShareEmailActivity.class.getSimpleName(), true);
		
		if(Utils.checkInternetConnection(this) == true){
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ScreenManager.putStatusOfActivity(ShareEmailActivity.class.getSimpleName(), false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void initUIControls() {
		super.initUIControls();

		final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		layoutControls = (LinearLayout)findViewById(R.id.layoutControls);

		Button buttonAddContacts = (Button)findViewById(R.id.buttonAddContacts);
		buttonAddContacts.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				populateContactList();
			}
		});
		
		editTextMailingList = (EditText)findViewById(R.id.editTextMailingList);
		editTextMailingList.requestFocus();
		// Focuses the address field and asks for the soft keyboard as soon as the screen is built.
		mgr.showSoftInput(editTextMailingList, InputMethodManager.SHOW_IMPLICIT);
		//listening for typing event to trigger query suggestions result
		editTextMailingList.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int offset = s.toString().trim().lastIndexOf(";");
				if(offset < 0)
					keyword = s.toString().trim();
				else
					keyword = s.toString().trim().substring(offset + 1);
				bindCachedMailingList();
			}
		});
		
		
		listCachedMailingList = (ListView)findViewById(R.id.listCachedMailingList);
		listCachedMailingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mgr.hideSoftInputFromWindow(parent.getWindowToken(), 0);
				String itemString = (String)listCachedMailingList.getItemAtPosition(position);
				
				//updating content of mailing list
				String mailContent = editTextMailingList.getText().toString();
				int offset = mailContent.lastIndexOf(";");
				if(offset < 0)
					editTextMailingList.setText(itemString);
				else
					editTextMailingList.setText(editTextMailingList.getText().toString().substring(0, offset + 1) + itemString);
				
				//clear keyword
				keyword = "";
				mailingAdapter.clear();
			}
		});
	}
	
	
	
	
	
	
	/**********************************************************************************************************/
	/*************************** Events ********************************************************************/
	/**********************************************************************************************************/
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Send is the only menu item. The keyboard is hidden before the send starts.
		menu.add(0, MENU_ID_SEND, 0, "Send").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
	
	/**
	 * Handle options menu events
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == MENU_ID_SEND){
			//hide keyboard
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        mgr.hideSoftInputFromWindow(editTextMailingList.getWindowToken(), 0);
	        
	        //start sending mail to listed emails
	        if(Utils.checkInternetConnection(this) == true){
	        	this.sendEmail();
	        }
		}
		
		return true;
	}

	private boolean validateInputs(){
		if(editTextMailingList.getText().toString().trim().length() == 0){
			Utils.showMessageDialog(this, "", getString(R.string.message_require_email), activityName, null);
			return false;
		}
		else{
			// Empty segments, such as those from ";;" or a trailing ";", are skipped. Other
			// segments reach checkEmail untrimmed, and the first one that fails stops validation
			// with a single message.
			String[] emails = editTextMailingList.getText().toString().trim().split(";");
			for (String email : emails) {
				if(email.length() == 0)
					continue;
				if(Utils.checkEmail(email) == false){
					Utils.showMessageDialog(this, "", getString(R.string.message_invalid_email), activityName, null);
					return false;
				}
			}
		}
		
		return true;
	}
	
	private void sendEmail(){
		if(validateInputs() == false)
			return;
		//start sending task to server
		EmailSharingTask<String> task = new  EmailSharingTask<String>();
		task.setSpecificProgressContent("Sending email...");
		APITask.APITaskListener listener = new APITask.APITaskListener() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(APIResult result) {
				// Success is judged only by the result code string being exactly "200". Any other
				// code shows the failure dialog, and the screen stays open.
				if(result.getCode().equals("200")){
					//update recent email data
					final List<String> mailList = new ArrayList<String>();
					// Blank segments are left out of the cache, but the remaining entries are
					// stored without trimming.
					String[] emails = editTextMailingList.getText().toString().trim().split(";");
					for (String email : emails) {
						if(email.trim().isEmpty())
							continue;
						mailList.add(email);
					}
					DataHelper.cacheSharingEmails(mailList);
					
					Utils.showMessageDialog(ShareEmailActivity.this, "Video Sharing Email", "The email has just sent successfully!", ShareEmailActivity.class.getSimpleName(), new Utils.AlertDialogListener() {
						@Override
						public void onEvent() {
							ShareEmailActivity.this.finish();
						}
					});
				}
				else
					Utils.showMessageDialog(ShareEmailActivity.this, "Video Sharing Email", "Can not send video sharing email!", ShareEmailActivity.class.getSimpleName(), null);
			}
			
			@Override
			public void onError() {
				
			}
		};
		
		// The trimmed field text, semicolons included, is passed to the task together with
		// videoList.
		executeTask(task, listener, null, ShareEmailActivity.class.getSimpleName(), videoList, editTextMailingList.getText().toString().trim());
	}
	
	private void bindCachedMailingList(){
		final List<String> mailList = DataHelper.getCachedSharingEmails(keyword);
		// The first call creates the adapter over the list returned for the keyword. Later calls
		// clear it and copy the new list in, using addAll on Ice Cream Sandwich and later and add
		// on older versions.
		if(mailingAdapter == null){
			mailingAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.contact_entry, R.id.textEmail, mailList);
		}
		else{
			mailingAdapter.clear();
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mailingAdapter.addAll(mailList);
			else
				for (String string : mailList) {
					mailingAdapter.add(string);
				}
		}
		listCachedMailingList.setAdapter(mailingAdapter);
	}
	
	private void populateContactList() {
		// Let the user pick an email address from the device contacts
		try {
			// Opens the system picker limited to email entries. If the picker cannot be started,
			// the exception is caught and a toast is shown instead.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_CONTACT_EMAIL);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Can not access to device contacts data", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if(reqCode == REQUEST_CODE_CONTACT_EMAIL && resultCode == Activity.RESULT_OK){
			// Only the first row of the returned entry is read, and its email DATA column is used.
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			cursor.moveToFirst();
			String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			if(email.isEmpty() == false){
				//append into mailing list
				int offset = editTextMailingList.getText().toString().lastIndexOf(";");
				if(offset < 0)
					editTextMailingList.setText(email);
				else
					editTextMailingList.setText(editTextMailingList.getText().toString().substring(0, offset + 1) + email);
				
				//clear keyword
				keyword = "";
			}
	
			// The cursor is closed only when the request code and result match this picker.
			cursor.close();
		}
	}
}
