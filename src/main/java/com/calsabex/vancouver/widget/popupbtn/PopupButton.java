/*
 * A Button that toggles a PopupWindow anchored below itself. setPopupView builds the window. Each
 * click shows it if hidden and dismisses it if showing. hidePopup closes it from code. Until
 * setPopupView is called, clicks do nothing.
 */
package com.calsabex.vancouver.widget.popupbtn;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 下拉按钮：点击时在按钮下方弹出 setPopupView 设置的视图，再次点击或 hidePopup() 收起
 */
public class PopupButton extends Button implements View.OnClickListener {

	private PopupWindow popupWindow;

	public PopupButton(Context context) {
		super(context);
		// The button registers itself as its own click listener. A later external
		// setOnClickListener replaces this listener and turns off the toggle.
		setOnClickListener(this);
	}

	public PopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * Each call builds a new window around the given view, full width and as tall as its content.
	 */
	public void setPopupView(View view) {
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a non-null transparent background together let a touch
		// outside the popup, or the back key, close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The click is ignored when no popup view has been set yet.
		if (popupWindow == null) {
			return;
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// The popup is anchored to the button's bottom-left corner.
			popupWindow.showAsDropDown(this);
		}
	}
}
