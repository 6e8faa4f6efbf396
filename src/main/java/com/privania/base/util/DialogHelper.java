/*
 * Builds and shows an AlertDialog in the holo light theme on the Activity given at construction,
 * with one positive and one negative button whose labels are resource ids. The shorter overload
 * passes a null title to the full one, and each call shows a new dialog.
 */
package com.privania.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows confirmation dialogs with a positive and a negative button.
 */
public class DialogHelper {

	private Activity activity;

	public DialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void alertInCustomTheme(String message, int positiveText, DialogInterface.OnClickListener positive,
			int negativeText, DialogInterface.OnClickListener negative, boolean cancelable) {
		alertInCustomTheme(null, message, positiveText, positive, negativeText, negative, cancelable);
	}

	/**
	 * @param title may be null
	 * @param message may be null
	 */
	public void alertInCustomTheme(String title, String message, int positiveText,
			DialogInterface.OnClickListener positive, int negativeText, DialogInterface.OnClickListener negative,
			boolean cancelable) {
		// No reference to the dialog is kept, so callers reach it only through the DialogInterface
		// their click listeners receive.
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative)
				.setCancelable(cancelable).show();
	}
}
