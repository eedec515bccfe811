/*
 * Extends the platform EditText to tie an optional ICollapseAble to focus: it is hidden while the
 * field has focus and shown again when focus leaves or Back is pressed. Back is intercepted before
 * the input method handles it, and the field then hides the soft keyboard and clears its focus.
 */
package com.vn.daltenor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;

public class EditText extends android.widget.EditText {
	ICollapseAble collapseAble;

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			if (this.collapseAble != null) {
				this.collapseAble.hide();
			}
		} else {
			if (this.collapseAble != null) {
				this.collapseAble.show();
			}
		}
	}

	public void setCollapseAble(ICollapseAble collapseAble) {
		this.collapseAble = collapseAble;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so it goes no further to the input method or the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtil.hideSoftKeyboard(this);
			clearFocus();
			if (this.collapseAble != null) {
				this.collapseAble.show();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
