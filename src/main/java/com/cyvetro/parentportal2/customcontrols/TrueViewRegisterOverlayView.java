/*
 * Overlay form that registers a TrueView account from an email, a password and a confirmation of
 * the password. inflateContentView builds the layout and wires up the three fields and the two
 * buttons. The Register button hides the keyboard and calls doRegister, which runs validateInputs.
 * Only if every check passes does it hand the email and password to a RegisterTrueViewAccountTask
 * through the current BaseActivity, and the outcome goes to the listener set by setListener.
 * Cancel hides the keyboard and plays the exit transition, and when the entry animation ends the
 * username field takes focus and the soft keyboard is shown.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvetro.parentportal2.BaseActivity;
import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.asynctasks.RegisterTrueViewAccountTask;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.Utils;

public class TrueViewRegisterOverlayView extends TransitionOverlayView {
    public TrueViewRegisterOverlayView(Context context)
    {
        this(context, null);
    }

    public TrueViewRegisterOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Email entry; its text is both validated as an email and sent as the account name.
     */
    private EditText textUsername;

    private EditText textPassword;

    private EditText textConfirmPassword;


    /**
     * 	Load UI components
     */
    protected void inflateContentView(){
        // Inflating with this view as root attaches the layout directly, so the findViewById calls
        // below search this view's own children.
        View view = inflater.inflate(R.layout.trueview_register_screen, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        // Fetched once from the application context and captured by both button listeners, which
        // hide the keyboard before acting.
        final InputMethodManager mgr = (InputMethodManager) PortalApplication.getinstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        textUsername = (EditText) findViewById(R.id.textUsername);

        // The hint is cleared while the field has focus and restored when it loses focus, so hint
        // text shows only on an unfocused field; the two password fields below follow the same
        // pattern with literal hints.
        textUsername.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    textUsername.setHint("");
                else
                    textUsername.setHint(PortalApplication.getinstance().getApplicationContext().getString(R.string.label_forgot_password_hint));
            }
        });

        textPassword = (EditText) findViewById(R.id.textPassword);
        textPassword.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    textPassword.setHint("");
                else
                    textPassword.setHint("Password");
            }
        });

        textConfirmPassword = (EditText) findViewById(R.id.textConfirmPassword);
        textConfirmPassword.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                    textConfirmPassword.setHint("");
                else
                    textConfirmPassword.setHint("Re-type Password");
            }
        });

        Button buttonRegister = (Button) findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The keyboard is hidden first, so it is gone whether validation stops with a
                // dialog or the task starts.
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doRegister();
            }
        });

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Nothing is validated or sent on cancel, and the listener is not notified.
                transitionOut();
            }
        });
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b){
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one dialog for it and
     * returning false. For example, an empty username reports only the missing-username message
     * even if the passwords also differ. The email rule comes from Utils.checkEmail and the
     * password rule from Utils.checkTrueViewPasswordExpression, whose dialog text states 6 to 12
     * characters with a digit and an uppercase letter.
     */
    private boolean validateInputs() {
        String email = textUsername.getText().toString();
        if (email.length() == 0) {
            Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", PortalApplication.getinstance().getCurrentActivity().getString(R.string.message_require_username),
                    ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
            return false;
        }
        if (!Utils.checkEmail(email)) {
            Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", PortalApplication.getinstance().getCurrentActivity().getString(R.string.message_invalid_email),
                    ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
            return false;
        }
        final String password = textPassword.getText().toString();
        final String confirmPassword = textConfirmPassword.getText().toString();

        if (password.length() == 0) {
            Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", PortalApplication.getinstance().getCurrentActivity().getString(R.string.message_require_password),
                    ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
            return false;
        }

        if (!Utils.checkTrueViewPasswordExpression(password)) {
            Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", "Password must be between 6 and 12 characters, have at least one digit, and one uppercase character!",
                    ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
            return false;
        }

        // Compared exactly and case-sensitively, so "Abc123" against "abc123" counts as a
        // mismatch.
        if (!password.equals(confirmPassword)) {
            Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", "Password mismatched",
                    ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
            return false;
        }
        return true;
    }

    /**
     *  When tap register button, check the inputs and send server request to register a new TrueView account
     *
     */
    private void doRegister()
    {
        // A validation failure returns here without notifying the listener; only the dialog shown
        // by validateInputs reports it.
        if (!validateInputs()) return;

        RegisterTrueViewAccountTask registerTask = new RegisterTrueViewAccountTask();
        registerTask.setSpecificProgressContent("Registering...");

        ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).executeTask(registerTask, new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                // A null result is treated the same as an unsuccessful one.
                if (result != null && result.isSuccess()) {
                    Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), "Register TrueView Account", "Register TrueView account successfully.",
                            ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, new Utils.AlertDialogListener() {
                        @Override
                        public void onEvent() {
                            if (listener != null) {
                                listener.onRegisterSuccess();
                            }
                        }
                    });
                } else {
                    Utils.showMessageDialog(PortalApplication.getinstance().getCurrentActivity(), PortalApplication.getinstance().getCurrentActivity().getString(R.string.message_warning_title), "Can not register new TrueView account",
                            ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, null);
                    // Failure is reported immediately, alongside the warning dialog rather than
                    // after it is dismissed.
                    if (listener != null) {
                        listener.onRegisterFail();
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onRegisterFail();
                }
            }
        }, null, ((BaseActivity)PortalApplication.getinstance().getCurrentActivity()).activityName, new String[] {textUsername.getText().toString(), textPassword.getText().toString()});
    }

    /**
     * Optional; every callback checks it for null, so registration also works without a listener.
     */
    private TrueViewRegisterListener listener;
    public void setListener(TrueViewRegisterListener listener) {
        this.listener = listener;
    }

    public void requestKeyboard() {
        // Focus moves to the username field first because showSoftInput below targets that same
        // field.
        textUsername.requestFocus();
        InputMethodManager imgr = (InputMethodManager) PortalApplication.getinstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(textUsername, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void animationInDidEnd() {
        requestKeyboard();
    }

    /**
     * Outcome callbacks: success after the confirmation dialog's event, failure on an unsuccessful
     * or null result or on a task error.
     */
    public interface TrueViewRegisterListener {
        void onRegisterSuccess();
        void onRegisterFail();
    }
}
