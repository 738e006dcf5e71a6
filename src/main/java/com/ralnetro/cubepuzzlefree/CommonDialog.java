/*
 * Shows simple alert dialogs whose title, message and buttons come from a dialog type, and
 * forwards button presses to one listener shared by every instance. showCommonDialog stores
 * resource IDs in the fragment arguments, onCreateDialog rebuilds the AlertDialog from them, and
 * onClick reports the stored type together with the pressed button. Callers register with
 * setDialogListener before a button can be pressed and clear it with removeDialogListener; with no
 * listener a press only closes the dialog.
 */
package com.ralnetro.cubepuzzlefree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.EventListener;

public class CommonDialog extends DialogFragment implements DialogInterface.OnClickListener {
	protected static final String CLASS_TAG = CommonDialog.class.getSimpleName();

	private static final String KEY_DAIALOG_TYPE = "dialogType";
	private static final String KEY_DAIALOG_TITLE_ID = "titleID";
	private static final String KEY_DAIALOG_MESSAGE_ID = "messageID";
	private static final String KEY_DAIALOG_MESSAGE_STR = "messageStr";
	private static final String KEY_DAIALOG_POSITIVE_ID = "positiveID";
	private static final String KEY_DAIALOG_NEGATIVE_ID = "negativeID";
	
	public static final int DAIALOG_TYPE_INVALID = 0;
	public static final int DAIALOG_TYPE_EXIT = 1;
	public static final int DAIALOG_TYPE_ERROR = 2;
	public static final int DAIALOG_TYPE_CANCEL = 3;
	public static final int DAIALOG_TYPE_SD_STATE = 4;
	
	/**
	 * Static, so a single listener serves all dialogs at once and stays registered until it is
	 * replaced or removed.
	 */
	private static OnDialogListener mListener = null;
	
	interface OnDialogListener extends EventListener {

		void onListSelected(int dialogType, int which);
		void onPositiveClick(int dialogType, int which);
		void onNegativeClick(int dialogType, int which);
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		Bundle args = getArguments();

		// A missing key reads as 0, which is taken to mean "not set", so a title or button is
		// simply left out.
		int titleID = args.getInt(KEY_DAIALOG_TITLE_ID);
		if (titleID != 0){
			builder.setTitle(getString(titleID));
		}
		int msgID = args.getInt(KEY_DAIALOG_MESSAGE_ID);
		// A message resource ID wins; otherwise the free-text message is used, which only the
		// error type stores.
		if (msgID != 0){
			builder.setMessage(getString(msgID));
		}else{
			builder.setMessage(args.getString(KEY_DAIALOG_MESSAGE_STR));
		}
		int postvID = args.getInt(KEY_DAIALOG_POSITIVE_ID);
		if (postvID != 0){
			builder.setPositiveButton(postvID, this);
		}
		int negatvID = args.getInt(KEY_DAIALOG_NEGATIVE_ID);
		if (negatvID != 0){
			builder.setNegativeButton(negatvID, this);
		}
		
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Clog.d(CLASS_TAG, "which = " + which);

		if(mListener != null){
			// The type comes from the arguments, so the listener can tell which dialog the press
			// belongs to.
			int dialogType = getArguments().getInt(KEY_DAIALOG_TYPE);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// OK 
				mListener.onPositiveClick(dialogType, which);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// Cancel
				mListener.onNegativeClick(dialogType, which);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				break;
			default:
				// Non-button values, such as the index of a chosen list item, go to
				// onListSelected.
				mListener.onListSelected(dialogType, which);
				break;
			}
		}
		// Runs whether or not a listener is set, so every press closes the dialog.
		dismiss();
	}
	
	public static void setDialogListener(OnDialogListener listener) {
		Clog.d(CLASS_TAG, "" + listener);
		try {
			mListener = listener;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(listener.toString() + " must implement OnDialogListener");
		}
	}
	
	public static void removeDialogListener() {
		Clog.d(CLASS_TAG, "" + mListener);
		mListener = null;
	}
	
	public static void showCommonDialog(FragmentManager frgMgr, int dialogType, String errorStr) {
		CommonDialog dialog = new CommonDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_DAIALOG_TYPE, dialogType);
		// EXIT gets yes and no buttons; CANCEL and SD_STATE get only yes.
		switch (dialogType) {
		case DAIALOG_TYPE_EXIT:
			args.putInt(KEY_DAIALOG_TITLE_ID, R.string.dialog_exit_title);
			args.putInt(KEY_DAIALOG_MESSAGE_ID, R.string.dialog_exit_msg);
			args.putInt(KEY_DAIALOG_POSITIVE_ID, R.string.yes);
			args.putInt(KEY_DAIALOG_NEGATIVE_ID, R.string.no);
			break;
		case DAIALOG_TYPE_CANCEL:
			args.putInt(KEY_DAIALOG_TITLE_ID, R.string.dialog_cancel_title);
			args.putInt(KEY_DAIALOG_MESSAGE_ID, R.string.dialog_cancel_msg);
			args.putInt(KEY_DAIALOG_POSITIVE_ID, R.string.yes);
			break;
		case DAIALOG_TYPE_SD_STATE:
			args.putInt(KEY_DAIALOG_TITLE_ID, R.string.dialog_sd_state_title);
			args.putInt(KEY_DAIALOG_MESSAGE_ID, R.string.dialog_sd_state_msg);
			args.putInt(KEY_DAIALOG_POSITIVE_ID, R.string.yes);
			break;
		// ERROR, INVALID and any unknown type all fall here. errorStr is read only in this branch,
		// and a non-null value replaces the default error message.
		default:
			args.putInt(KEY_DAIALOG_TITLE_ID, R.string.dialog_error_title);
			if (errorStr != null) {
				args.putString(KEY_DAIALOG_MESSAGE_STR, errorStr);
			} else {
				args.putInt(KEY_DAIALOG_MESSAGE_ID, R.string.dialog_error_msg);
			}
			args.putInt(KEY_DAIALOG_POSITIVE_ID, R.string.yes);
			break;
		}
		dialog.setArguments(args);
		// Every dialog uses CLASS_TAG as its fragment tag, so several shown at once share the same
		// tag.
		dialog.show(frgMgr, CLASS_TAG);
	}

}
