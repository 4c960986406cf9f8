/*
 * Shows a plain alert with one message, taken from a string resource, and a confirm button that
 * closes it. The resource id travels in the fragment arguments, so it survives recreation. showMe
 * dismisses any instance under the same tag before showing a new one.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.R;

public class CmsgNotificationDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private static final String TAG = CmsgNotificationDialogFragment.class.getSimpleName();
	public static final String DIALOG_TAG = CmsgNotificationDialogFragment.class.getSimpleName();
	/**
	 * Argument key under which newInstance stores the message resource id and onCreateDialog reads
	 * it back.
	 */
	private static final String PARAM_MESSAGE_STRING_RESOURCE_ID = "param_message_string_resource_id";
	
	public static CmsgNotificationDialogFragment newInstance(int messageResourceId) {
		final Bundle args = new Bundle();
		args.putInt(PARAM_MESSAGE_STRING_RESOURCE_ID, messageResourceId);
		
		final CmsgNotificationDialogFragment dialog = new CmsgNotificationDialogFragment();
		dialog.setArguments(args);

		return dialog;
	}
	
	/**
	 * Returns the dialog under DIALOG_TAG, or null when none is shown or the tagged fragment is of
	 * another type.
	 */
	public static CmsgNotificationDialogFragment findMe(FragmentManager fragmentManager) {
		Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
		
		if (fragment != null && fragment instanceof CmsgNotificationDialogFragment) {
			return (CmsgNotificationDialogFragment)fragment;
		}
		else {
			return null;
		}
	}
	
	/**
	 * dismissAllowingStateLoss lets this work even after the host has saved its state.
	 */
	public static void hideMe(FragmentManager fragmentManager) {
		CmsgNotificationDialogFragment dialog = findMe(fragmentManager);
		
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
	}
	
	/**
	 * Dismisses any existing instance first, so repeated calls replace the message instead of
	 * stacking dialogs.
	 */
	public static void showMe(
			FragmentManager fragmentManager,
			int messageResourceId) {
		hideMe(fragmentManager);
		
		newInstance(messageResourceId).show(fragmentManager, DIALOG_TAG);
	}
	
	public CmsgNotificationDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Requires arguments set by newInstance; an instance built with the bare constructor has
		// none.
		int messageResourceId = getArguments().getInt(PARAM_MESSAGE_STRING_RESOURCE_ID);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(messageResourceId);
		builder.setPositiveButton(R.string.l_common_confirm, this);
		
		return builder.create();		
	}

	/**
	 * The which value is ignored because the positive button is the only one added.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismissAllowingStateLoss();
	}
}
