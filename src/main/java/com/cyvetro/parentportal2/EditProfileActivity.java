/*
 * Shows a form for editing a user's profile, fills it from a User passed in the launching intent,
 * and sends the changes to the server. onStart calls loadData once a connection exists. A text
 * watcher reformats the phone field on each keystroke and keeps its raw digits in phoneNumber,
 * which validateInputs and updateUser later read. The Save item validates the form, copies the
 * fields into that same User object and runs an update task. On success the updated User goes back
 * to the caller as the activity result. A Logout item is added only when the intent says the
 * account holder is being edited.
 */
package com.cyvetro.parentportal2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.UpdateUserTask;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.User;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.Utils;

import java.io.Serializable;

public class EditProfileActivity extends BaseActivity {
	/**
	 * Item IDs that onCreateOptionsMenu assigns and onOptionsItemSelected switches on.
	 */
	final int MENU_ID_LOGOUT = 1;
	final int MENU_ID_SAVE = 2;
	EditText editTextAddress;
	EditText editTextAddress2;
	EditText editTextCity;
	EditText editTextEmail;
	EditText editTextFirstname;
	EditText editTextLastname;
	EditText editTextPhone;
	EditText editTextState;
	EditText editTextZip;
	/**
	 * Raw phone digits kept by the phone watcher, and the value that is saved instead of the
	 * formatted text.
	 */
	String phoneNumber;
	/**
	 * Set only by loadData. Once it is non-null, onStart no longer reloads the form.
	 */
	User user = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_profile_screen);
		activityName = EditProfileActivity.class.getSimpleName();

		initUIControls();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks this screen as active under its simple class name. onStart does the same, and
		// onPause marks it inactive.
		ScreenManager.putStatusOfActivity(
				EditProfileActivity.class.getSimpleName(), true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ScreenManager.putStatusOfActivity(
				EditProfileActivity.class.getSimpleName(), true);

		// Without a connection the form is left empty and user stays null. Once filled, the form
		// is not refilled, so edits survive a return to this screen.
		if (!Utils.checkInternetConnection(this) || user != null)
			return;

		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();

		ScreenManager.putStatusOfActivity(
				EditProfileActivity.class.getSimpleName(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initUIControls() {
		super.initUIControls();

		editTextAddress = (EditText) findViewById(R.id.editTextAddress);
		editTextAddress2 = (EditText) findViewById(R.id.editTextAddress2);
		editTextCity = (EditText) findViewById(R.id.editTextCity);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextFirstname = (EditText) findViewById(R.id.editTextFirstname);
		editTextLastname = (EditText) findViewById(R.id.editTextLastname);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextState = (EditText) findViewById(R.id.editTextState);
		editTextZip = (EditText) findViewById(R.id.editTextZip);

		// Moves focus from State to Zip when Next is pressed. Returning true consumes that action,
		// and any other action falls through to the default handling.
		editTextState
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							editTextZip.requestFocus();
							return true;
						}
						return false;
					}
				});

		editTextPhone
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The format hint is hidden while the field has focus and shown again when
						// focus leaves.
						if (hasFocus) {
							editTextPhone.setHint("");
						} else {
							editTextPhone.setHint("(xxx)xxx-xxxx");
						}
					}
				});
		// Keeps the phone field formatted as (xxx) xxx-xxxx, digits only, at most 10
		editTextPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Strips the formatting the watcher itself inserts, leaving only the raw digits
				// typed. The setText calls below re-enter this method; the raw digits then equal
				// phoneNumber and the early return ends the recursion.
				String digits = s.toString().replace("(", "").replace(")", "")
						.replace("-", "").replace(" ", "");

				if (digits.equals(phoneNumber))
					return;

				// A non-digit keystroke reverts to the last accepted digits, or to none before the
				// first, so phoneNumber only ever holds a digits-only string. It stays null until the
				// first accepted change.
				if (!Utils.checkNumberOnlyString(digits))
					digits = phoneNumber != null ? phoneNumber : "";
				else
					phoneNumber = digits;

				// Formatting by length: "12" gives "(12", "12345" gives "(123)45", "1234567" gives
				// "(123) 456-7". An empty string still gets "(".
				if (digits.length() < 3)
					editTextPhone.setText("(" + digits);
				else if (digits.length() <= 6) {
					editTextPhone.setText("(" + digits.substring(0, 3) + ")"
							+ digits.substring(3));
				} else if (digits.length() <= 10) {
					editTextPhone.setText("(" + digits.substring(0, 3) + ") "
							+ digits.substring(3, 6) + "-" + digits.substring(6));
				} else {
					// More than ten digits are cut to ten, so "12345678901" is shown as "(123)
					// 456-7890". phoneNumber is updated as well, so the re-entered call matches it
					// and returns early.
					digits = digits.substring(0, 10);
					phoneNumber = digits;
					editTextPhone.setText("(" + digits.substring(0, 3) + ") "
							+ digits.substring(3, 6) + "-" + digits.substring(6));
				}
				// setText leaves the cursor away from the end, so it is moved back there and the
				// next typed digit is appended.
				editTextPhone.setSelection(editTextPhone.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Opens the screen on the first-name field and asks for the soft keyboard.
		editTextFirstname.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editTextFirstname, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The extra defaults to false, so Logout appears only when the caller sets it.
		if (getIntent().getBooleanExtra("EditingAccountHolder", false)) {
			MenuItem item = menu.add(Menu.NONE, MENU_ID_LOGOUT, Menu.NONE, "Logout");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		MenuItem item = menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, "Save");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_ID_LOGOUT:
			// Without a connection, the selection is consumed and nothing else happens.
			if (!Utils.checkInternetConnection(this))
				return true;

			Utils.showConfirmationDialog(this,
					PortalApplication.getStringFromResource(R.string.app_name),
					PortalApplication.getStringFromResource(R.string.message_log_out_confirm),
					EditProfileActivity.class.getSimpleName(),
					new Utils.AlertDialogListener() {
						@Override
						public void onEvent() {
							// After logging out, Home becomes the root of a fresh task. CLEAR_TASK
							// with NEW_TASK removes the existing activities, so Back cannot return
							// to this screen.
							Utils.logout(EditProfileActivity.this);

							Intent intent = new Intent(
									EditProfileActivity.this,
									HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					}, null, null, null);
			break;

		case MENU_ID_SAVE:
			if (!Utils.checkInternetConnection(this))
				return true;

			updateUser();
			break;
		}
		return true;
	}

	private void loadData() {
		// Without a "User" extra the form stays empty. Setting the phone text runs the watcher,
		// which formats the value and stores its digits in phoneNumber.
		Serializable serializable = getIntent()
				.getSerializableExtra("User");
		if (serializable != null) {
			user = (User) serializable;

			editTextAddress.setText(user.getAddress());
			editTextAddress2.setText(user.getAddress2());
			editTextCity.setText(user.getCity());
			editTextEmail.setText(user.getEmail());
			editTextFirstname.setText(user.getFirstName());
			editTextLastname.setText(user.getLastName());
			editTextPhone.setText(user.getPhone());
			editTextState.setText(user.getState());
			editTextZip.setText(user.getZip());
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a single dialog and returns
	 * false. First and last names must contain non-blank text. Email is checked only when it is
	 * non-blank.
	 */
	private boolean validateInputs() {
		if (editTextFirstname.getText().toString().trim().length() == 0) {
			Utils.showMessageDialog(this, "",
					getString(R.string.message_require_firstname),
					EditProfileActivity.class.getSimpleName(), null);
			return false;
		}

		if (editTextLastname.getText().toString().trim().length() == 0) {
			Utils.showMessageDialog(this, "",
					getString(R.string.message_require_lastname),
					EditProfileActivity.class.getSimpleName(), null);
			return false;
		}

		if (editTextEmail.getText().toString().trim().length() > 0
				&& !Utils.checkEmail(editTextEmail.getText().toString().trim())) {
			Utils.showMessageDialog(this, "",
					getString(R.string.message_invalid_email),
					EditProfileActivity.class.getSimpleName(), null);
			return false;
		}

		// An empty phone is accepted; otherwise it needs exactly ten digits. For example, seven
		// digits such as "5551234" fail here.
		if (phoneNumber.length() > 0 && phoneNumber.length() != 10) {
			Utils.showMessageDialog(this, "",
					getString(R.string.message_invalid_phone),
					EditProfileActivity.class.getSimpleName(), null);
			return false;
		}

		return true;
	}

	private void updateUser() {
		// Needs user to have been set by loadData, meaning the intent carried a "User" extra and
		// the connection check in onStart passed. Without it, Save does nothing.
		if (user == null || !validateInputs())
			return;

		// Text fields are saved untrimmed. The phone is saved as digits only, so a field showing
		// "(123) 456-7890" is stored as "1234567890".
		user.setAddress(editTextAddress.getText().toString());
		user.setAddress2(editTextAddress2.getText().toString());
		user.setCity(editTextCity.getText().toString());
		user.setEmail(editTextEmail.getText().toString());
		user.setFirstName(editTextFirstname.getText().toString());
		user.setLastName(editTextLastname.getText().toString());
		user.setPhone(phoneNumber);
		user.setState(editTextState.getText().toString());
		user.setZip(editTextZip.getText().toString());

		// The task receives the edited User as its single parameter, and the listener below reacts
		// to the server's reply.
		executeTask(new UpdateUserTask<User>(), new APITask.APITaskListener() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(APIResult apiResult) {
				// On success, the intent's target class is chosen by getIsParent. The intent is
				// passed to setResult with the updated User under "User", and the activity then
				// finishes, leaving the form.
				if (apiResult.getCode().equals(Constants.API_STATUS_OK)) {
					Intent intent = null;
					if (user.getIsParent()) {
						intent = new Intent(EditProfileActivity.this,
								UserProfileActivity.class);
					} else {
						intent = new Intent(EditProfileActivity.this,
								StudentProfileActivity.class);
					}
					intent.putExtra("User", user);

					setResult(Constants.RETURN_CODE_ACTION_SUCCESS, intent);
					finish();
				} else if (apiResult.getCode().equals(Constants.API_STATUS_UNSUCCESS)) {
					if (apiResult.getMessage().equals(Constants.ERROR_MESSAGE_EMAIL_ALREADY_EXISTS)) {
						// This local variable hides the field. It holds the user returned with the
						// error, whose email and name fill the message format.
						User user = (User) apiResult.getResultObject();
						Utils.showMessageDialog(
								EditProfileActivity.this,
								"",
								String.format(
										getString(R.string.message_update_user_email_already_exists),
										user.getEmail(), user.getName()),
								EditProfileActivity.class.getSimpleName(),
								null);
					}
				} else {
					// Any other status shows the server's message as it is.
					Utils.showMessageDialog(EditProfileActivity.this, "",
							apiResult.getMessage(),
							EditProfileActivity.class.getSimpleName(), null);
				}
			}

			@Override
			public void onError() {
			}
		}, null, EditProfileActivity.class.getSimpleName(), new User[] { user });
	}

}
