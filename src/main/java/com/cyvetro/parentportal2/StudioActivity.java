/*
 * Shows the studio currently selected in DataHelper, downloads its picture, and lets the user call
 * it, return to the map, or reserve a place by email. onCreate binds the views and builds the
 * image receiver. onStart registers that receiver, reads the selected studio and fills the screen,
 * and onStop unregisters it. Unauthenticated users type a name and phone number into an info panel
 * before emailThis runs. Authenticated users' details come from the cached or freshly fetched
 * account holder. The phoneNumber field is shared by the phone formatter, validateInputs,
 * emailThis and getAccountHolder.
 */
package com.cyvetro.parentportal2;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.GetAccountHolderTask;
import com.cyvetro.parentportal2.entities.AccountHolder;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.entities.Studio;
import com.cyvetro.parentportal2.managers.ScreenManager;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ImageDownloadingService;
import com.cyvetro.parentportal2.utils.LogUtils;
import com.cyvetro.parentportal2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class StudioActivity extends BaseActivity {

	ImageDownloadingService imageDownloadingService;
	BroadcastReceiver imageDownloadReceiver;
	/**
	 * Refreshed from DataHelper on every onStart and may be null. The image receiver compares
	 * incoming ids against it.
	 */
	private Studio currentStudio;

	LinearLayout reserveByEmail, callStudio, showOnMap, infoLayout;
	TextView textStudioName, textAddress, textCityState, textPhone,
			textOpeningHours, textStudioNameEx;

	ImageView imageAvatar;
	EditText editTextName, editTextPhone;
	/**
	 * Fill the email body. phoneNumber holds digits only when it comes from the info panel, but
	 * holds the user's stored phone as-is when it comes from the account holder.
	 */
	String fullName, phoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.studio_screen);	
		activityName = StudioActivity.class.getSimpleName();
		initUIControls();
	}

	protected void initUIControls() {
		super.initUIControls();
		
		reserveByEmail = (LinearLayout) findViewById(R.id.reserve_by_email);
		callStudio = (LinearLayout) findViewById(R.id.reserve_call_studio);
		showOnMap = (LinearLayout) findViewById(R.id.reserve_show_on_map);

		textStudioName = (TextView) findViewById(R.id.textStudioName);
		textStudioNameEx = (TextView) findViewById(R.id.textStudioNameEx);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textCityState = (TextView) findViewById(R.id.textCityState);
		textPhone = (TextView) findViewById(R.id.textPhone);
		textOpeningHours = (TextView) findViewById(R.id.textOpeningHours);
		imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
		
		infoLayout = (LinearLayout) findViewById(R.id.info_container);
		
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);

		bindEvent();

		// Runs from onCreate, so the receiver exists before onStart registers it.
		initImageDownloadReceiver();

		try {
			// The constructor declares a checked InterruptedException, which is why the try is
			// needed.
			imageDownloadingService = new ImageDownloadingService(this);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	private void initImageDownloadReceiver() {
		imageDownloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extra = intent.getExtras();
				if (extra != null) {
					// The "studios" extra carries the id of the downloaded item, and the picture
					// is read back from the same "studios" category that loadData queues it under.
					String studioId = extra
							.getString("studios");
					Bitmap studioImage = Utils.getImage(
							"studios",
							studioId);
					if (studioImage == null) {
						return;
					} else if (studioId.equalsIgnoreCase(currentStudio.getId())) {
						if (studioImage != null) {
							imageAvatar.setImageBitmap(studioImage);
							imageAvatar.forceLayout();
						}
					}
					LogUtils.i("Image download broadcast received for userId = "
							+ studioId);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		// Records under this class's simple name that the screen is in the foreground. onPause
		// clears it again.
		ScreenManager.putStatusOfActivity(
				StudioActivity.class.getSimpleName(), true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ScreenManager.putStatusOfActivity(
				StudioActivity.class.getSimpleName(), false);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.cyvetro.parentportal.imageDownloaded");
		registerReceiver(imageDownloadReceiver, intentFilter);

		// The studio is read after registering, on every start, so the screen shows the latest
		// selection when it comes back into view.
		currentStudio = DataHelper.getSelectedStudio();

		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so that case is ignored.
			unregisterReceiver(imageDownloadReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the info panel; only a second press leaves the screen.
		if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
			dismissInfoScreen();
			return;
		}
		super.onBackPressed();
	}

	private void dismissInfoScreen() {
		Animation anim = AnimationUtils.makeOutAnimation(this, false);
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only when the animation ends, so it stays visible during the
				// 250 ms slide-out.
				infoLayout.setAnimation(null);
				infoLayout.setVisibility(View.GONE);
			}
		});

		infoLayout.startAnimation(anim);
	}
	
	private void displayInfoScreen() {
		
		// Clears the stored digits so the formatter and validateInputs start from an empty number
		// each time the panel opens.
		phoneNumber = "";
		
		infoLayout.setVisibility(View.VISIBLE);

		Animation anim = AnimationUtils.makeInAnimation(this, true);
		anim.setDuration(250);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// nothing to do
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				infoLayout.setAnimation(null);
			}
		});

		infoLayout.startAnimation(anim);
	}

	private void bindEvent() {
		
		editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The mask hint is shown only while the field is unfocused.
					editTextPhone.setHint("");
				} else {
					editTextPhone.setHint("(xxx)xxx-xxxx");
				}
				
			}
		});
		
		editTextPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Formatting example: typing "5551234" strips to the same digits, which are stored
				// and rendered as "(555) 123-4". That setText fires this method again, and the
				// stripped text now equals phoneNumber, so the guard below returns and ends the
				// recursion.
				String phoneNumberString = s.toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
				if (phoneNumberString.equals(phoneNumber)) {
					return ;
				}
				// When Utils.checkNumberOnlyString rejects the text, the last stored value is
				// rendered again instead.
				if (!Utils.checkNumberOnlyString(phoneNumberString)) {
					phoneNumberString = phoneNumber;
				} else {
					phoneNumber = phoneNumberString;
				}
				// Up to 2 digits get only "(", so an empty field becomes "(". Three to six digits
				// get no space after ")", for example "(555)12".
				if (phoneNumberString.length() < 3) {
					editTextPhone.setText("(" +  phoneNumberString.toString());
				}
				else if (phoneNumberString.length() <= 6) {
					editTextPhone.setText("(" +  phoneNumberString.substring(0, 3) + ")" +  phoneNumberString.substring(3));
				} else if (phoneNumberString.length() <= 10) {
					editTextPhone.setText("(" +  phoneNumberString.substring(0, 3) + ") " +  phoneNumberString.substring(3, 6) + "-"  +  phoneNumberString.substring(6));
				} else  {
					// More than 10 digits are cut to the first 10, which become the stored value.
					phoneNumberString = phoneNumberString.substring(0, 10);
					phoneNumber = phoneNumberString;
					editTextPhone.setText("(" +  phoneNumberString.substring(0, 3) + ") " +  phoneNumberString.substring(3, 6) + "-"  +  phoneNumberString.substring(6));
				}
				
				// Moves the cursor to the end after re-rendering, so typing continues after the
				// last digit.
				editTextPhone.setSelection(editTextPhone.getText().length());
			}
		});
		
		showOnMap.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Hands RETURN_CODE_ACTION_SUCCESS back to the calling screen and closes this one.
				setResult(Constants.RETURN_CODE_ACTION_SUCCESS);
				StudioActivity.this.finish();
				
			}
		});
		
		reserveByEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unauthenticated users fill in the panel. Authenticated users without a cached
				// account holder trigger a fetch that emails on success. Otherwise the cached name
				// and phone are used at once.
				if (!Utils.isAuthenticated()) {
					displayInfoScreen();
				} else if (DataHelper.getAccountHolder() == null) {
					getAccountHolder();
				} else {
					fullName = DataHelper.getAccountHolder().getUser().getName();
					phoneNumber = DataHelper.getAccountHolder().getUser().getPhone();
					emailThis();
				}
				
			}
		});
		
		callStudio.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (currentStudio == null) {
					return;
				}
				
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
						|| telephonyManager.getLine1Number() == null) {
					Toast.makeText(StudioActivity.this,
							getString(R.string.message_phone_call_not_support),
							Toast.LENGTH_SHORT).show();
				} else {
					String schoolPhoneNumber = currentStudio.getPhone();
					Uri studioNumber = Uri.parse("tel:" + schoolPhoneNumber);
					Intent intentStudio = new Intent(Intent.ACTION_CALL,
							studioNumber);
					StudioActivity.this.startActivityForResult(intentStudio, 11);
				}
			}
		});
		
		final InputMethodManager mgr =
			    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Button buttonOK = (Button) findViewById(R.id.buttonOk);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validating so any error dialog is not covered.
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (!validateInputs())
					return;
				
				// phoneNumber is not read from the field here; the text watcher has already kept
				// it as bare digits.
				fullName = editTextName.getText().toString().trim();
				
				emailThis();
			}
		});
		
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dismissInfoScreen();
			}
		}));
	}
	
	private boolean validateInputs() {
		String name = editTextName.getText().toString().trim();
		
		// The trimmed name needs at least 3 characters. The phone is optional, but a non-empty one
		// must have exactly 10 digits.
		if (name.length() < 3) {
			Utils.showMessageDialog(this, "", getString(R.string.message_require_name),
					StudioActivity.class.getSimpleName(), null);
			return false;
		}
		
		if (phoneNumber.length() > 0 && phoneNumber.length() != 10) {
			Utils.showMessageDialog(this, "", getString(R.string.message_invalid_phone),
					StudioActivity.class.getSimpleName(), null);
			return false;
		}
		
		return true;
	}
	
	private void emailThis() {
		try {
			// Builds an HTML ACTION_SEND addressed to the studio's email. The body template gets
			// the capitalised name twice, the studio name and the formatted phone. A missing mail
			// app gives a specific toast, and any other failure prints the trace and shows a
			// generic toast.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { currentStudio.getEmail() });
			i.putExtra(
					Intent.EXTRA_SUBJECT,
					String.format(
							getString(R.string.message_email_subject),
							getString(R.string.app_name), 
							currentStudio.getName()));
	        i.putExtra(
	        		Intent.EXTRA_TEXT,
	        		Html.fromHtml(String.format(getString(R.string.message_email_studio_body),
	        				WordUtils.capitalizeFully(fullName),
	        				WordUtils.capitalizeFully(currentStudio.getName().toString()),
	        				WordUtils.capitalizeFully(fullName),
	        				Utils.formatPhoneNumber(phoneNumber))
	    					));
			startActivityForResult(Intent.createChooser(i, "Send mail..."),
					Constants.SEND_MAIL_REQUEST_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(StudioActivity.this,
					getString(R.string.message_email_not_support),
					Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(StudioActivity.this, "There is something wrong.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadData() {
		
		// With no selected studio, the text fields are blanked and no picture is requested.
		if (currentStudio == null) {
			textAddress.setText("");
			textCityState.setText("");
			textOpeningHours.setText("");
			textPhone.setText("");
			textStudioName.setText("");
			textStudioNameEx.setText("");
		} else {
		

			textStudioName.setText(currentStudio.getName().toUpperCase());
			textStudioNameEx.setText(currentStudio.getName().toUpperCase());
			textAddress.setText(currentStudio.getAddress());
			// Rendered as "City,State" with no space after the comma.
			textCityState.setText(currentStudio.getCity() + ","
					+ currentStudio.getState());
			textPhone.setText(currentStudio.getPhone());
			// Carriage-return line breaks (CR or CRLF) become "\n".
			textOpeningHours.setText(currentStudio.getWorkingHours().replaceAll(
					"\\r+\\n?", "\n"));

			// The picture is queued only when external storage is available. The finished download
			// arrives through imageDownloadReceiver, not as a return value.
			if (Utils.isSDCardAvailable()) {
				List<ImageDownloadingService.ImageDownloadingObject> studios = new ArrayList<ImageDownloadingService.ImageDownloadingObject>();
				studios.add(new ImageDownloadingService.ImageDownloadingObject(currentStudio.getId(),
						"studios",
						currentStudio.getSchoolPictureUrl()));
				imageDownloadingService.startDownloadingPhotos(studios);
			}
		}
	}
	
	private void getAccountHolder() {
		// Fetches the account holder using the stored reference id. Success caches it in
		// DataHelper, so later taps skip the fetch, and then sends the email. A failed result
		// shows the service error, and a null result object stops quietly.
		APITask<String> task = new GetAccountHolderTask<String>();

		executeTask(task, new APITask.APITaskListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onPostExecute(APIResult result) {
				if (!result.isSuccess()) {
					
					displayServiceErrorMessage(result);
					
				} else {
					AccountHolder response = (AccountHolder) result.getResultObject();
					if (response == null) {
						//TODO: should handle error here
						return;
					}
					
					DataHelper.setAccountHolder(response);
					
					fullName = response.getUser().getName();
					phoneNumber = response.getUser().getPhone();
					emailThis();
					
				}

			}
		}, null, StudioActivity.class.getSimpleName(), new String[] { DataHelper.getAccountHolderIdOnRef() });
	}

}
