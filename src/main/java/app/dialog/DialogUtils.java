/*
 * Builds and shows an alert dialog with up to two buttons, skipping any button whose label is null
 * or empty. The dialog ignores taps outside it and consumes the back key, so neither dismisses it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

public final class DialogUtils {
	/**
	 * Set once when the class loads: on API 11 and above each label goes to its own slot, and
	 * below that the negative and positive labels trade slots.
	 */
	private static boolean positiveFirst = Build.VERSION.SDK_INT >= 11;
	
	public static Dialog showDialog(Context context, String title, String message,
	   String neg, DialogInterface.OnClickListener onNeg, String pos, DialogInterface.OnClickListener onPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(positiveFirst) {
			if(!TextUtils.isEmpty(pos))
				builder.setPositiveButton(pos, onPos);
			if(!TextUtils.isEmpty(neg))
				builder.setNegativeButton(neg, onNeg);
		} else {
			if(!TextUtils.isEmpty(neg))
				builder.setPositiveButton(neg, onNeg);
			if(!TextUtils.isEmpty(pos))
				builder.setNegativeButton(pos, onPos);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new BackKeyListener());
		// A failure to show is swallowed, and the dialog is returned even though it is not on
		// screen.
		try {
			dialog.show();
		} catch(Throwable t) {}
		return dialog;
	}
	
	/**
	 * Uses the same slot placement as showDialog, but adds a button only when it has both a
	 * non-empty label and a listener, and returns the builder without creating a dialog.
	 */
	private static AlertDialog.Builder createBuilder(Context context,
	  String neg, DialogInterface.OnClickListener onNeg, String pos, DialogInterface.OnClickListener onPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(positiveFirst) {
			if(!TextUtils.isEmpty(pos) && onPos != null)
				builder.setPositiveButton(pos, onPos);
			if(!TextUtils.isEmpty(neg) && onNeg != null)
				builder.setNegativeButton(neg, onNeg);
		} else {
			if(!TextUtils.isEmpty(neg) && onNeg != null)
				builder.setPositiveButton(neg, onNeg);
			if(!TextUtils.isEmpty(pos) && onPos != null)
				builder.setNegativeButton(pos, onPos);
		}
		return builder;
	}
}
