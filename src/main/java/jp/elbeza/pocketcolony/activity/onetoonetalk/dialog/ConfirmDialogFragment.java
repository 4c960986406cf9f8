/*
 * Shows a two-button yes/no alert whose message comes from a string resource and reports the
 * chosen button back to a target fragment through onActivityResult. The static showMe calls first
 * dismiss any dialog already added under DIALOG_TAG, then add a new instance built by newInstance,
 * which stores the message id and delete flag in the arguments bundle and records the requester as
 * target. onCreate restores those arguments, onCreateDialog builds the AlertDialog from them, and
 * onClick/onCancel forward the button code to the target before dismissing.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.Util;

public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String TAG = ConfirmDialogFragment.class.getSimpleName();
	
	/**
	 * Tag used both to add the dialog and to find it again, so findMe and hideMe only see
	 * instances added by showMe.
	 */
	private static final String DIALOG_TAG = ConfirmDialogFragment.class.getSimpleName();
	
	private static final String ARG_PARAM_MESSAGE_RESOURCE_ID = "arg_param_message_resource_id";
	
	private static final String ARG_PARAM_IS_DELETE = "arg_param_is_delete";
	
	private int mMessageResourceId;
	
	private boolean mIsDelete;
	
	/**
	 * Returns the fragment under DIALOG_TAG only when it is this class; any other fragment under
	 * the same tag, or none, gives null.
	 */
	public static ConfirmDialogFragment findMe(FragmentManager fm) 
	{ 
		Fragment fragment = fm.findFragmentByTag(DIALOG_TAG); 
		if ((fragment != null) && (fragment instanceof ConfirmDialogFragment)) 
		{ 
			return (ConfirmDialogFragment) fragment;
		} 
		return null;
	} 

	public static void hideMe(FragmentManager fm) 
	{ 
		ConfirmDialogFragment fragment = findMe(fm); 
		if (fragment != null) 
		{ 
			// State loss is allowed so this can run after the host has saved its state without
			// throwing.
			fragment.dismissAllowingStateLoss(); 
		}
	}
	
	/**
	 * Shortcut that skips everything when the requester has no activity or it is finishing, and
	 * otherwise shows the non-delete (reload) variant.
	 */
	public static void showMe(FragmentManager fm, Fragment requester, int requestCode, int messageResouceId) 
	{
		FragmentActivity fa = requester.getActivity();
		if(fa == null || fa.isFinishing()) 
		{
			return;
		}
		
		showMe(fm, requester, requestCode, messageResouceId, false);
	}
	
	/**
	 * Only one confirm dialog exists at a time: hideMe removes the previous one before the new
	 * instance is added.
	 */
	public static void showMe(FragmentManager fm, Fragment requester, int requestCode, int messageResouceId, boolean isDelete) 
	{
		hideMe(fm);
		
		ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(requester, requestCode, messageResouceId, isDelete);
		
		FragmentActivity fa = requester.getActivity();
		if(fa == null || fa.isFinishing()) 
		{
			return;
		}
		
		// The transaction uses the requester's own fragment manager, not the fm argument, which is
		// only used by hideMe.
		FragmentTransaction ft = requester.getFragmentManager().beginTransaction();
		
		ft.add(fragment, DIALOG_TAG);
		// Allowing state loss avoids an exception when called after onSaveInstanceState, at the
		// cost that the dialog may not be restored.
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Arguments survive recreation of the fragment, so the message id and delete flag are read
	 * back in onCreate rather than kept in fields here.
	 */
	public static ConfirmDialogFragment newInstance(Fragment requester, int requestCode, int messageResourceId, boolean isDelete) 
	{
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM_MESSAGE_RESOURCE_ID, messageResourceId);
		args.putBoolean(ARG_PARAM_IS_DELETE, isDelete);
		
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(requester, requestCode);
		
		return fragment;
	}
	
	public static ConfirmDialogFragment newInstance(Fragment requester, int requestCode, int messageResourceId)
	{
		return ConfirmDialogFragment.newInstance(requester, requestCode, messageResourceId, false);
	}
	
	/**
	 * Constructor
	 */
	public ConfirmDialogFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		if(args != null) 
		{
			// With no stored id the field falls back to 0.
			mMessageResourceId = args.getInt(ARG_PARAM_MESSAGE_RESOURCE_ID, 0);
			mIsDelete = args.getBoolean(ARG_PARAM_IS_DELETE, false);
		}
	}
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final FragmentActivity activity = getActivity();
		// The themed two-argument builder is used only when Util.hasHoneycomb() returns true;
		// otherwise the plain builder is used.
		final AlertDialog.Builder dialogBuilder = Util.hasHoneycomb() ? getAlerBuilderOverHoneycomb(activity): new AlertDialog.Builder(activity);
		dialogBuilder.setMessage(mMessageResourceId);
		
		// The delete flag only changes the positive button label, remove versus reload; both
		// report BUTTON_POSITIVE.
		if(mIsDelete)
		{
			dialogBuilder.setPositiveButton(R.string.onetoonetalk_button_remove, this);
		}
		else
		{
			dialogBuilder.setPositiveButton(R.string.onetoonetalk_button_reload, this);
		}
		
		dialogBuilder.setNegativeButton(R.string.onetoonetalk_button_cancel, this);
		// Cancelling by back key or outside tap goes to onCancel, which reports it as the negative
		// button.
		dialogBuilder.setOnCancelListener(this);
		
		final AlertDialog dialog = dialogBuilder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
	
	private static AlertDialog.Builder  getAlerBuilderOverHoneycomb(Context context)
	{
		return new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

	/**
	 * ボタンクリックイベント
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The target receives the DialogInterface button constant as its result code;
		// BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, and BUTTON_NEGATIVE is -2.
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		
		Fragment fragment = getTargetFragment();
		if (fragment != null) 
		{
			// No Intent is passed, so the target must rely on the request code and the button code
			// alone.
			fragment.onActivityResult(getTargetRequestCode(), which, null); 
		}

		dismissAllowingStateLoss();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		super.onCancel(dialog);
		// Routing a cancel through onClick means the target sees back-key or outside-tap cancels
		// exactly like the cancel button, including the sound effect.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	} 
}
