/*
 * Shows a simple alert as a DialogFragment with an OK button, plus a Cancel button unless the
 * button index is 1, and passes the choice back to a target fragment. showMe first dismisses any
 * instance already under the shared tag and checks that the target's activity is alive. It then
 * builds the fragment through newInstance, which stores the message and button index in the
 * arguments. onCreate reads those arguments back, onCreateDialog builds the AlertDialog from them,
 * and onClick forwards the pressed button to the target's onActivityResult.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.utility.Util;

public class NotificationDialogFrgment extends DialogFragment implements DialogInterface.OnClickListener {
	private static final String 	ARG_PARAM_MESSAGE_RESOURCE_ID 	= "arg_param_message_resource_id";
	private static final String 	ARG_PARAM_MESSAGE_STRING 		= "arg_param_message_string";
	private static final String 	ARG_PARAM_BUTTON_IDX 			= "arg_param_button_idx";
	
	private static final String TAG = NotificationDialogFrgment.class.getSimpleName();
	private static final String DIALG_TAG = NotificationDialogFrgment.class.getSimpleName();
	
	private int 		mMessgaeResourceId;
	private String 		mMessage;
	private int 		mButtonIdx;
	
	/**
	 * The empty public constructor lets the framework recreate the fragment, which then restores
	 * its state from the arguments rather than from constructor parameters.
	 */
	public NotificationDialogFrgment() {}
	
	/**
	 * Returns null both when nothing is registered under the tag and when the tagged fragment is
	 * of another type.
	 */
	public static NotificationDialogFrgment findMe(FragmentManager fm) {
		Fragment d = fm.findFragmentByTag(DIALG_TAG);
		if (d != null && d instanceof NotificationDialogFrgment) {
			return (NotificationDialogFrgment)d;
		}
		return null;
	}
	
	public static void hideMe(FragmentManager fm) {
		NotificationDialogFrgment d = findMe(fm);
		if (d != null) {
			d.dismissAllowingStateLoss();
		}
	}
	
	public static void showMe(FragmentManager fm, Fragment target, int requestCode, int msgId, int buttonIdx) {
		// The old dialog is dismissed before the activity checks, so it is hidden even when no new
		// one is shown.
		hideMe(fm);
		
		FragmentActivity a = target.getActivity();
		if (a == null) {
			return;
		}
		if (a.isFinishing()) {
			return;
		}
		
		NotificationDialogFrgment f = newInstance(target, requestCode, msgId, buttonIdx);
		f.show(fm, DIALG_TAG);
	}
	
	public static void showMe(FragmentManager fm, Fragment target, int requestCode, String message, int buttonIdx) {
		hideMe(fm);
		
		FragmentActivity a = target.getActivity();
		if (a == null) {
			return;
		}
		if (a.isFinishing()) {
			return;
		}
		
		NotificationDialogFrgment f = newInstance(target, requestCode, message, buttonIdx);
		f.show(fm, DIALG_TAG);
	}
	
	public static NotificationDialogFrgment newInstance(Fragment target, int requestCode, int msgId, int buttonIdx) {
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM_MESSAGE_RESOURCE_ID, msgId);
		args.putInt(ARG_PARAM_BUTTON_IDX, buttonIdx);
		
		NotificationDialogFrgment f = new NotificationDialogFrgment();
		f.setArguments(args);
		f.setTargetFragment(target, requestCode);
		
		return f;
	}
	
	public static NotificationDialogFrgment newInstance(Fragment target, int requestCode, String message, int buttonIdx) {
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_MESSAGE_STRING, message);
		args.putInt(ARG_PARAM_BUTTON_IDX, buttonIdx);
		
		NotificationDialogFrgment f = new NotificationDialogFrgment();
		f.setArguments(args);
		f.setTargetFragment(target, requestCode);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		if (args != null) {
			// The resource id takes precedence over the string; each newInstance stores only one
			// of them.
			if (args.containsKey(ARG_PARAM_MESSAGE_RESOURCE_ID)) {
				mMessgaeResourceId = args.getInt(ARG_PARAM_MESSAGE_RESOURCE_ID, 0);
			}
			else if (args.containsKey(ARG_PARAM_MESSAGE_STRING)) {
				mMessage = args.getString(ARG_PARAM_MESSAGE_STRING);
			}
			// Index 1 means OK only. Any other value, including the default 0, adds Cancel.
			mButtonIdx = args.getInt(ARG_PARAM_BUTTON_IDX, 0);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity a = getActivity();
		
		// 3.0以上ではHOLOテーマのダイアログを使う
		AlertDialog.Builder builder = null;
		if (Util.hasHoneycomb()) {
			builder = getAlerBuilderOverHoneycomb(a);
		}
		else {
			builder = new AlertDialog.Builder(a);
		}
		
		// ボタン
		builder.setPositiveButton(android.R.string.ok, this);
		if (mButtonIdx != 1) {
			builder.setNegativeButton(android.R.string.cancel, this);
		}
		
		// A resource id of 0, as left by the string variant, falls back to the plain message
		// string.
		if (mMessgaeResourceId > 0) {
			builder.setMessage(mMessgaeResourceId);
		}
		else {
			builder.setMessage(mMessage);
		}
		
		Dialog d = builder.create();
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		return d;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Fragment parent = getTargetFragment();
		if (parent != null) {
			// which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed as the
			// result code with no data Intent. The request code is the one given to newInstance.
			parent.onActivityResult(getTargetRequestCode(), which, null);
		}
	}
	
	private static AlertDialog.Builder getAlerBuilderOverHoneycomb(Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		return builder;
	}
}
