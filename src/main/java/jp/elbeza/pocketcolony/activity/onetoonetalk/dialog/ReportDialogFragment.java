/*
 * Shows a yes/no confirmation before reporting and, on yes, hands two ids back to the fragment
 * that asked for it. The static helpers locate, dismiss and show the dialog under one fixed tag.
 * showMe always dismisses an old copy before adding a new one, so it never stacks two. The ids
 * travel in the arguments Bundle, are read back in onCreate, and are returned through the
 * requesting fragment's onActivityResult.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.Util;

public class ReportDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener {
	private static final String TAG = ReportDialogFragment.class
			.getSimpleName();
	/**
	 * The one tag that findMe, hideMe and showMe all use to find the dialog.
	 */
	private static final String DIALOG_TAG = ReportDialogFragment.class
			.getSimpleName();

	public static final String ARG_PARAM_TARGETMID = "arg_param_targetmid";
	public static final String ARG_PARAM_MNO = "arg_param_mno";

	private long mTargetMid;
	private long mMno;

	/**
	 * Returns null when nothing is under the tag, or when the fragment there is of another type.
	 */
	public static ReportDialogFragment findMe(FragmentManager fragmentManager) {
		ReportDialogFragment ret = null;
		Fragment alreadyFragment = fragmentManager
				.findFragmentByTag(DIALOG_TAG);
		if (alreadyFragment != null
				&& alreadyFragment instanceof ReportDialogFragment) {
			ret = (ReportDialogFragment) alreadyFragment;
		}
		return ret;
	}

	public static void hideMe(FragmentManager fragmentManager) {
		ReportDialogFragment alreadyFragment = ReportDialogFragment
				.findMe(fragmentManager);
		if (alreadyFragment != null) {
			// Allows the dismiss even after the host's state has been saved, where a plain dismiss
			// would throw.
			alreadyFragment.dismissAllowingStateLoss();
		}
	}

	public static void showMe(FragmentManager fragmentManager,
			Fragment requestor, int requestCode, long targetMid, long mno) {
		// Dismisses any dialog already under the tag before the new one is added.
		hideMe(fragmentManager);
		ReportDialogFragment newFragment = ReportDialogFragment.newInstance(
				requestor, requestCode, targetMid, mno);
		newFragment.show(fragmentManager, DIALOG_TAG);
	}

	public static ReportDialogFragment newInstance(Fragment requestor,
			int requestCode, long targetMid, long mno) {
		// Values go in the arguments so they survive when the framework recreates the fragment
		// through the no-arg constructor.
		Bundle args = new Bundle();
		args.putLong(ARG_PARAM_TARGETMID, targetMid);
		args.putLong(ARG_PARAM_MNO, mno);
		ReportDialogFragment fragment = new ReportDialogFragment();
		fragment.setArguments(args);
		// The target fragment and request code are the only way onClick sends its result back.
		fragment.setTargetFragment(requestor, requestCode);
		return fragment;
	}

	public ReportDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments, both ids stay 0.
		if (args != null) {
			mTargetMid = args.getLong(ARG_PARAM_TARGETMID);
			mMno = args.getLong(ARG_PARAM_MNO);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		AlertDialog.Builder builder = null;
		// When Util.hasHoneycomb() is true, the builder gets the Holo light dialog theme;
		// otherwise it uses the default.
		if (Util.hasHoneycomb()) {
			builder = getAlerBuilderOverHoneycomb(context);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setMessage(R.string.m_report_confirm);
		// Both buttons call this class's onClick, which tells them apart by the which argument.
		builder.setNegativeButton(R.string.l_no, this);
		builder.setPositiveButton(R.string.l_yes, this);
		AlertDialog dialog = builder.create();
		Window v = dialog.getWindow();
		v.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The sound plays for either button, before the check.
		SoundHelper.playSoundEffects(
				"sounds/pre/SE/common/E_002.mp3", true);
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Fragment fragment = getTargetFragment();
			if (fragment != null) {
				Intent intent = new Intent();
				intent.putExtra(ReportDialogFragment.ARG_PARAM_TARGETMID,
						mTargetMid);
				intent.putExtra(ReportDialogFragment.ARG_PARAM_MNO, mMno);
				// The result code is DialogInterface.BUTTON_POSITIVE (-1), the same value as
				// Activity.RESULT_OK. Pressing No sends nothing.
				fragment.onActivityResult(getTargetRequestCode(), which, intent);
			}
		}
	}

	private static AlertDialog.Builder getAlerBuilderOverHoneycomb(
			Context context) {
		return new AlertDialog.Builder(
				context,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}
}
