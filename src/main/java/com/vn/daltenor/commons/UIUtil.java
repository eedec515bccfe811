/*
 * Shows a list of ActionItems for a data value, either as a popup menu on an anchor view or as a
 * list dialog, and runs the chosen item's action with that value. Also shows and hides the soft
 * keyboard for a view. The window can optionally be switched to pan or resize mode at the same
 * time.
 */
package com.vn.daltenor.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.List;

public class UIUtil {

    /**
     * shows the actions as a popup menu on the anchor, or as a list dialog
     * when there is no anchor or the popup menu is not supported
     */
    public static <T> void showActions(final Context context, final View anchor, final T data,
            final List<ActionItem<T>> items) {
        // PopupMenu exists only from Honeycomb on, so older devices and calls without an anchor
        // get the dialog instead.
        if (anchor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            showPopupActions(context, anchor, data, items);
        } else {
            /* build action dialog */
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Names are copied in list order, so the dialog's which index maps straight back to
            // items.get(which).
            CharSequence[] itemNames = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemNames[i] = items.get(i).getName();
            }

            builder.setItems(itemNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /* run action */
                    items.get(which).run(data);
                }
            });

            /* show action dialog */
            AlertDialog dialog = builder.create();
            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here.
            dialog.setOwnerActivity((Activity) context);
            dialog.show();
        }
    }

    @SuppressLint("NewApi")
    private static <T> void showPopupActions(Context context, View anchor, final T data, List<ActionItem<T>> items) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        for (final ActionItem<T> actionItem : items) {
            MenuItem menuItem = menu.add(actionItem.getName());
            // An item whose resource id was never set passes 0, which sets no icon.
            menuItem.setIcon(actionItem.getResourceId());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    actionItem.run(data);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
        popupMenu.show();
    }

    public static void hideSoftKeyboard(View view) {
        hideSoftKeyboard(null, view);
    }

    /**
     * The keyboard is hidden through the view's window token, so the view should be attached to a
     * window.
     */
    public static void hideSoftKeyboard(Window window, View view) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editView) {
        showKeyboard(null, editView);
    }

    /**
     * Clearing focus and then requesting it again moves focus onto the edit text before the input
     * method is asked to show; SHOW_IMPLICIT makes this a request the input method may decline.
     */
    public static void showKeyboard(Window window, EditText editText) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        editText.clearFocus();
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
