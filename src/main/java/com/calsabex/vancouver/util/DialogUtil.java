/*
 * Builds and shows the app's dialogs from one shared instance. Each method creates its dialog with
 * popup_dialog_style, places the window, attaches the context's WindowManager and calls show
 * before returning it, so callers get a visible dialog to wire up or close. The loading dialog
 * sits near the top and ignores outside taps. Every other dialog is anchored bottom-centre,
 * animates with DialogAnimationPreview and closes on an outside tap. dissMissDialog closes any of
 * them and accepts null.
 */
package com.calsabex.vancouver.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.CategoryReportDailog;
import com.calsabex.vancouver.widget.ClearCacehDialog;
import com.calsabex.vancouver.widget.DiscountErrorDailog;
import com.calsabex.vancouver.widget.EventDailog;
import com.calsabex.vancouver.widget.EventErrorDailog;
import com.calsabex.vancouver.widget.FontSizeDailog;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.NearByDailog;
import com.calsabex.vancouver.widget.RelationDailog;
import com.calsabex.vancouver.widget.RideErrorDailog;
import com.calsabex.vancouver.widget.SexDailog;
import com.calsabex.vancouver.widget.ShareDailog;
import com.calsabex.vancouver.widget.TakePhtoDailog;
import com.calsabex.vancouver.widget.YPErrorDailog;

public class DialogUtil {
	/**
	 * Created on the first getInstance call; the class holds no other state, so any instance
	 * behaves the same.
	 */
	private static DialogUtil instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DialogUtil() {
	}

	public static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}

		return instance;
	}

	/**
	 * Places the loading dialog at the top edge and sets lp.y to 60, which pushes the window 60
	 * pixels down from that edge.
	 */
	public LoadDialog showLoadDialog(Context context) {
		final LoadDialog dialog = new LoadDialog(context, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);

		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 60;

		// The attributes must be written back for the changed y offset to take effect.
		window.setAttributes(lp);
		// Ties the window to the WindowManager of the passed context; the dialog returned is
		// already showing.
		window.setWindowManager(mWindowManager, null, null);
		// An outside tap does not close it, but nothing here blocks the back key, which Dialog
		// still lets cancel it by default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Same placement as the one-argument version, then replaces the loading text only for
	 * non-empty content, so null or "" keeps the dialog's default text.
	 */
	public LoadDialog showLoadDialog(Context context, String content) {
		final LoadDialog dialog = new LoadDialog(context, R.style.popup_dialog_style);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);

		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 60;

		window.setAttributes(lp);
		window.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		if(!TextUtils.isEmpty(content)){
			// Runs after show, so the text changes on a dialog that is already visible.
			dialog.setLoadText(content);
		}
		
		return dialog;
	}

	/**
	 * Bottom-centre gravity with no y offset puts the sheet flush on the bottom edge; unlike the
	 * loading dialog, an outside tap closes it.
	 */
	public ShareDailog showShareDialog(Context context) {
		ShareDailog shareDialog = new ShareDailog(context, R.style.popup_dialog_style);
		Window win = shareDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		shareDialog.setCanceledOnTouchOutside(true);
		// Set before show, so the opening transition uses DialogAnimationPreview.
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		shareDialog.show();
		return shareDialog;
	}
	
	/**
	 * Builds a NearByDailog with the same bottom placement, animation and outside-tap closing as
	 * showShareDialog.
	 */
	public NearByDailog showNearByDialog(Context context) {
		NearByDailog shareDialog = new NearByDailog(context, R.style.popup_dialog_style);
		Window win = shareDialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		shareDialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		shareDialog.show();
		return shareDialog;
	}
	
	/**
	 * Same bottom-sheet setup; the dialog is returned already showing, so any listeners are
	 * attached after it appears.
	 */
	public TakePhtoDailog showTakePhotoDialog(Context context) {
		TakePhtoDailog dialog = new TakePhtoDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same bottom placement and animation; nothing here sets a listener, so the caller reacts to
	 * choices through the returned object.
	 */
	public ClearCacehDialog showClearCacheDialog(Context context) {
		ClearCacehDialog dialog = new ClearCacehDialog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same setup as the other bottom dialogs; a new instance is created on every call, so repeated
	 * calls stack separate dialogs.
	 */
	public SexDailog showSexDialog(Context context) {
		SexDailog dialog = new SexDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Bottom-centre, animated and closable by an outside tap, like the other sheets; the caller
	 * keeps the reference to close it later.
	 */
	public RelationDailog showRelationDialog(Context context) {
		RelationDailog dialog = new RelationDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Identical window setup to showShareDialog, differing only in the dialog class built.
	 */
	public YPErrorDailog showYPErrorDialog(Context context) {
		YPErrorDailog dialog = new YPErrorDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same bottom-sheet setup; the returned dialog is already visible when the caller receives it.
	 */
	public DiscountErrorDailog showDisErrorDialog(Context context) {
		DiscountErrorDailog dialog = new DiscountErrorDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same placement, animation and outside-tap closing as the other error dialogs above.
	 */
	public EventErrorDailog showEventErrorDialog(Context context) {
		EventErrorDailog dialog = new EventErrorDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same bottom-sheet setup; an outside tap closes it without any callback from this method.
	 */
	public RideErrorDailog showRideErrorDialog(Context context) {
		RideErrorDailog dialog = new RideErrorDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same window setup as the other report and error dialogs, built on popup_dialog_style.
	 */
	public CategoryReportDailog showCategoryReportDialog(Context context) {
		CategoryReportDailog dialog = new CategoryReportDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same bottom placement and animation; a new dialog is created and shown on every call.
	 */
	public EventDailog showEventDialog(Context context) {
		EventDailog dialog = new EventDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same bottom-sheet setup; the caller must keep the returned dialog to read any choice or
	 * close it.
	 */
	public FontSizeDailog showFontSizeDialog(Context context) {
		FontSizeDailog dialog = new FontSizeDailog(context, R.style.popup_dialog_style);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		win.setWindowManager(mWindowManager, null, null);
		dialog.setCanceledOnTouchOutside(true);
		win.setWindowAnimations(R.style.DialogAnimationPreview);
		dialog.show();
		return dialog;
	}

	/**
	 * The null check lets callers pass a dialog that was never created, and isShowing skips
	 * dismiss for one already hidden.
	 */
	public void dissMissDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
