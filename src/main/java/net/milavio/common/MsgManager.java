package net.milavio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MsgManager {
	public static AlertDialog showDialog(Context context, String message) {
		return showDialog(context, message, null);
	}

	/** Shows the message with one OK button. */
	public static AlertDialog showDialog(Context context, String message, DialogInterface.OnClickListener ok) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", ok).show();
	}

	public static AlertDialog showDialogYesNo(Context context, String message, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("Yes", yes).setNegativeButton("No", no).show();
	}
}
