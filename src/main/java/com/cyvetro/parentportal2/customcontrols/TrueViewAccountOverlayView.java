/*
 * Lets the signed-in TrueView user change the password or sign out from a sliding overlay. The
 * base constructor calls inflateContentView, which binds the three password fields and wires the
 * Update, Sign out and Cancel buttons. doUpdate checks the fields locally and only then runs an
 * APITask through the hosting BaseActivity, reporting the outcome in a message dialog. Sign out
 * calls Utils.logout and then the listener, and Cancel only slides the overlay away.
 */
package com.cyvetro.parentportal2.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvetro.parentportal2.BaseActivity;
import com.cyvetro.parentportal2.R;
import com.cyvetro.parentportal2.asynctasks.APIResult;
import com.cyvetro.parentportal2.asynctasks.APITask;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.ServiceConsumer;
import com.cyvetro.parentportal2.utils.Utils;

/**
 * Overlay for the signed-in TrueView account: change the password or sign out.
 */
public class TrueViewAccountOverlayView extends TransitionOverlayView {
    public TrueViewAccountOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * These fields are assigned from inflateContentView while the superclass constructor is still
     * running, which is before this class's field initializers run. They must stay without
     * initializers, or they would overwrite the bound views with null.
     */
    private EditText textCurrentPassword;

    private EditText textNewPassword;

    private EditText textConfirmPassword;

    /**
     * Must be set through setListener before Sign out is pressed or a password change succeeds,
     * since both paths call it without a null check.
     */
    private TrueViewAccountListener listener;

    protected void inflateContentView(){
        View view = inflater.inflate(R.layout.trueview_account_screen, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        textCurrentPassword = (EditText) findViewById(R.id.textCurrentPassword);
        textNewPassword = (EditText) findViewById(R.id.textNewPassword);
        textConfirmPassword = (EditText) findViewById(R.id.textConfirmPassword);

        findViewById(R.id.buttonUpdate).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                doUpdate();
            }
        });

        findViewById(R.id.buttonSignOut).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Utils.logout(getContext());
                listener.onSignOutSuccess();
            }
        });

        findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                transitionOut();
            }
        });
    }

    /**
     * The context is cast to BaseActivity, so the overlay has to sit in one. The checks run in
     * order and the first failing one picks the dialog text: both password fields filled, then
     * Utils.checkTrueViewPasswordExpression on the new password, then the confirmation equal to
     * it. An empty confirmation is not checked on its own, but it fails the equality test and
     * gives the mismatch message.
     */
    private void doUpdate()
    {
        final BaseActivity activity = (BaseActivity) getContext();
        String currentPassword = textCurrentPassword.getText().toString();
        String password = textNewPassword.getText().toString();
        String message = null;
        if (currentPassword.length() == 0 || password.length() == 0) {
            message = activity.getString(R.string.message_require_password);
        } else if (!Utils.checkTrueViewPasswordExpression(password)) {
            message = "Password must be between 6 and 12 characters, have at least one digit, and one uppercase character!";
        } else if (!password.equals(textConfirmPassword.getText().toString())) {
            message = "Password mismatched";
        }
        if (message != null) {
            Utils.showMessageDialog(activity, "TrueView Account", message, activity.activityName, null);
            return;
        }

        APITask<String> task = new APITask<String>() {
            @Override
            protected void onPreExecute() {
                if (listener != null)
                    listener.onPreExecute();
            }

            @Override
            protected void onPostExecute(APIResult result) {
                if (listener != null)
                    listener.onPostExecute(result);
            }

            @Override
            protected APIResult doInBackground(String... args) {
                // args[0] is taken as the current password and args[1] as the new one, the same
                // order as the last two arguments handed to executeTask below.
                return ServiceConsumer.updateTrueViewAccount(DataHelper.getUserIDOnRef(), args[0], args[1]);
            }
        };
        task.setSpecificProgressContent("Updating...");
        activity.executeTask(task, new APITask.APITaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(APIResult result) {
                // On success the listener hears onUpdateAccountSuccess only after the confirmation
                // dialog is dismissed. On failure nothing is reported to it, and the overlay stays
                // open for another try.
                if (result.isSuccess()) {
                    Utils.showMessageDialog(activity, "TrueView Account", "Your password has been changed.",
                            activity.activityName, new Utils.AlertDialogListener() {
                        @Override
                        public void onEvent() {
                            listener.onUpdateAccountSuccess();
                        }
                    });
                } else {
                    Utils.showMessageDialog(activity, activity.getString(R.string.message_warning_title), "Can not update TrueView account",
                            activity.activityName, null);
                }
            }

            @Override
            public void onError() {

            }
        }, null, activity.activityName, currentPassword, password);
    }

    public void setListener(TrueViewAccountListener listener) {
        this.listener = listener;
    }

    public interface TrueViewAccountListener {
        void onUpdateAccountSuccess();
        void onSignOutSuccess();
    }
}
