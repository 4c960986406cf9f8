/*
 * Shows a single-button alert whose message is a string resource and passes the button code to an
 * optional target fragment. showMe dismisses any instance already under DIALOG_TAG and shows a new
 * one built by newInstance, which stores the message id in the arguments bundle; onCreate reads it
 * back and onCreateDialog builds the themed, transparent-background AlertDialog from it.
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

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.Util;

public class NotificationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
	private static final String TAG = NotificationDialogFragment.class.getSimpleName();
	
	private static final String DIALOG_TAG = NotificationDialogFragment.class.getSimpleName();
	
	/**
	 * Argument key for the message string resource id.
	 */
	private static final String ARG_PARAM_MESSGE_RESOURCE_ID = "arg_param_messge_resource_id";
	
	private int mMessageResourceId;
	
	public static NotificationDialogFragment findMe(FragmentManager fm) 
	{ 
		Fragment fragment = fm.findFragmentByTag(DIALOG_TAG); 
		if ((fragment != null) && (fragment instanceof NotificationDialogFragment)) 
		{ 
			return (NotificationDialogFragment) fragment;
		} 
		return null;
	} 
	
	public static void hideMe(FragmentManager fm) 
	{ 
		NotificationDialogFragment fragment = findMe(fm); 
		if (fragment != null) 
		{ 
			fragment.dismissAllowingStateLoss(); 
		}
	}
	
	/**
	 * Callers may pass a null requester, in which case the OK button only plays the sound.
	 */
	public static void showMe(FragmentManager fm, Fragment requester, int requestCode, int messageResouceId) 
	{
		hideMe(fm);
		
		NotificationDialogFragment fragment = NotificationDialogFragment.newInstance(requester, requestCode, messageResouceId);
		
		fragment.show(fm, DIALOG_TAG);
	}
	
	public static NotificationDialogFragment newInstance(Fragment requester, int requestCode, int messageResourceId) 
	{
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM_MESSGE_RESOURCE_ID, messageResourceId);
		
		NotificationDialogFragment fragment = new NotificationDialogFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(requester, requestCode);
		
		return fragment;
	}
	
	/**
	 * Constructor
	 */
	public NotificationDialogFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		if(args != null) 
		{
			// The id defaults to 0 when the bundle lacks the key.
			mMessageResourceId = args.getInt(ARG_PARAM_MESSGE_RESOURCE_ID, 0);
		}
	}
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		FragmentActivity activity = getActivity();
		// The themed builder is chosen only when Util.hasHoneycomb() returns true.
		final AlertDialog.Builder dialogBuilder = Util.hasHoneycomb() ? getAlerBuilderOverHoneycomb(activity): new AlertDialog.Builder(activity);
		dialogBuilder.setMessage(mMessageResourceId);
		// OK is the only button, so onClick only ever receives BUTTON_POSITIVE.
		dialogBuilder.setPositiveButton(R.string.onetoonetalk_button_ok, this);
		
		final AlertDialog dialog = dialogBuilder.create();
		// The window background is made transparent so only the dialog content is drawn.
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
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		
		Fragment fragment = getTargetFragment();
		if (fragment != null) 
		{
			// The target gets BUTTON_POSITIVE (-1) as its result code and no Intent; the
			// AlertDialog closes itself after the button click.
			fragment.onActivityResult(getTargetRequestCode(), which, null); 
		}
	}
}
