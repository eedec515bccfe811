package com.cyvetro.parentportal2.customcontrols;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvetro.parentportal2.R;

/**
 * Waiting dialog. An empty message shows the default progress text; cancelling it (back key)
 * reaches onClickToCancel when one is given.
 */
public class ProgressView extends ProgressDialog {

    public interface OnClickToCancel {
        void onClickToCancel();
    }

    /**
     * screenName is not read here. Without a callback no cancel listener is set, so the back key
     * just dismisses the dialog.
     */
    public ProgressView(Context context, final OnClickToCancel onClickToCancel, String screenName) {
        super(context);
        if (onClickToCancel != null) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onClickToCancel.onClickToCancel();
                }
            });
        }
    }

    public void show(String message) {
        // The message must not be null. Only an empty string falls back to the default progress
        // text.
        setMessage(message.length() == 0 ? getContext().getString(R.string.title_progress_message) : message);
        show();
    }
}
