/*
 * Shows a single blocking progress dialog with a message, under a shared tag. showMe dismisses any
 * earlier instance, creates a new one through newInstance and shows it right away; hideMe finds
 * that instance by tag and dismisses it.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class WaitingDialog extends DialogFragment {

	private static final String TAG = WaitingDialog.class.getSimpleName();

	private static final String ARG_PARAM_MESSAGE = "param_message";

	public static final String DIALOG_TAG = WaitingDialog.class.getSimpleName();

	public static WaitingDialog newInstance(String message){
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_MESSAGE,message);
		WaitingDialog fragment = new WaitingDialog();
		fragment.setArguments(args);
		return fragment;
	}

	public static WaitingDialog findMe(FragmentManager fm){
		Fragment f = fm.findFragmentByTag(DIALOG_TAG);
		if(f != null && f instanceof WaitingDialog){
			return (WaitingDialog) f;
		}
		return null;
	}

	public static void hideMe(FragmentManager fm){
		WaitingDialog d = findMe(fm);
		if(d != null){
			d.dismissAllowingStateLoss();
		}
	}

	public static void showMe(FragmentManager fm, String message){
		hideMe(fm);
		WaitingDialog d = newInstance(message);
		// With cancelable off, the back key cannot close the dialog, so the wait lasts until
		// hideMe is called.
		d.setCancelable(false);
		// showNow commits the fragment at once, so a findMe or hideMe call made right after it
		// already finds this dialog.
		d.showNow(fm, DIALOG_TAG);
	}

	private String mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message comes from the arguments set in newInstance, so it is still there after the
		// dialog is re-created.
		mMessage = getArguments().getString(ARG_PARAM_MESSAGE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog d = new ProgressDialog(getActivity());
		d.setMessage(mMessage);
		d.setCancelable(false);
		// Together with setCancelable(false), this makes neither a tap outside nor the back key
		// close the dialog.
		d.setCanceledOnTouchOutside(false);
		return d;
	}

}
