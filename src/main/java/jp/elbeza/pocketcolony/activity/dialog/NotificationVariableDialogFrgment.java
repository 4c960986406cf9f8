/*
 * Shows a native AlertDialog with a message resource and up to three buttons, and reports the
 * pressed button to a target fragment through onActivityResult. showMe dismisses any instance
 * already under the shared tag and skips showing when the target's activity is missing or
 * finishing. It then builds a fresh instance with newInstance, which stores the arguments and the
 * target. onCreate reads the arguments back, onCreateDialog picks the button set from how many
 * names were given, and onClick forwards the button code as the result code.
 */
package jp.elbeza.pocketcolony.activity.dialog;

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

import jp.elbeza.pocketcolony.utility.Util;

public class NotificationVariableDialogFrgment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = NotificationVariableDialogFrgment.class.getSimpleName();
	
	/**
	 * One tag for every instance lets findMe locate the current dialog, so showMe replaces it
	 * instead of stacking a second one.
	 */
	private static final String DIALG_TAG = NotificationVariableDialogFrgment.class.getSimpleName();
	private static final String ARG_PARAM_MESSGAE_RESOURCE_ID =
			"arg_param_message_resource_id";
	private static final String ARG_PARAM_BUTTON_NAMES_ID =
			"arg_param_button_names_id";
	private int mMessgaeResourceId;
	private String[] mButtonNameIds;

	/**
	 * Returns null both when nothing is registered under the tag and when a fragment of another
	 * type holds it.
	 */
	public static NotificationVariableDialogFrgment findMe(FragmentManager fragmentManager){

		Fragment fragment = fragmentManager.findFragmentByTag(DIALG_TAG);
		if (fragment == null) return null;
		if (!(fragment instanceof NotificationVariableDialogFrgment)) return null;
		return (NotificationVariableDialogFrgment)fragment;
	}

	public static void hideMe(FragmentManager fragmentManager){
		NotificationVariableDialogFrgment dialog = findMe(fragmentManager);
		// The state-loss variant lets hiding work even after the activity has saved its state.
		if (dialog != null) dialog.dismissAllowingStateLoss();
	}

	public static void showMe(FragmentManager fragmentManager
			, Fragment targetFragment, int requestCode, int messageResId, String[] buttonNameIds){
		hideMe(fragmentManager);

		/* activityが無い、または終了中のときは表示しない */
		FragmentActivity aty = targetFragment.getActivity();
		if (aty==null) {
			return;
		}
		if (aty.isFinishing()) {
			return;
		}

		NotificationVariableDialogFrgment dialog =
				newInstance(targetFragment, requestCode, messageResId, buttonNameIds);
		dialog.show(fragmentManager, DIALG_TAG);
	}

	public static NotificationVariableDialogFrgment newInstance(
			Fragment targetFragment, int requestCode, int messageResourceId, String[] btnNameIds) {
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM_MESSGAE_RESOURCE_ID, messageResourceId);
		args.putStringArray(ARG_PARAM_BUTTON_NAMES_ID, btnNameIds);
		NotificationVariableDialogFrgment fragment = new NotificationVariableDialogFrgment();
		fragment.setArguments(args);
		// The target and request code are kept by the fragment framework and read back in onClick.
		fragment.setTargetFragment(targetFragment, requestCode);
		return fragment;
	}

	public NotificationVariableDialogFrgment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Falls back to 0 when the argument is absent.
			mMessgaeResourceId = args.getInt(ARG_PARAM_MESSGAE_RESOURCE_ID, 0);
			mButtonNameIds = args.getStringArray(ARG_PARAM_BUTTON_NAMES_ID);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder;
		// When Util.hasHoneycomb() returns true, the builder is themed with the Holo light
		// no-action-bar dialog style.
		if (Util.hasHoneycomb()) {
			builder = getAlerBuilderOverHoneycomb(activity);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		
		builder.setMessage(mMessgaeResourceId);
		
		// Three names map to positive, neutral and negative; two names map to positive and
		// neutral; any other count, including one, falls back to the system OK and Cancel strings.
		if (mButtonNameIds.length == 3) {
			// 警告ダイアログのOKボタンを設定
			builder.setPositiveButton(mButtonNameIds[0], this);
			
			builder.setNeutralButton(mButtonNameIds[1], this);
			
			// 警告ダイアログのキャンセルボタンを設定
			builder.setNegativeButton(mButtonNameIds[2], this);
			
		} else if (mButtonNameIds.length == 2) {
			// 警告ダイアログのOKボタンを設定
			builder.setPositiveButton(mButtonNameIds[0], this);
			
			builder.setNeutralButton(mButtonNameIds[1], this);
			
		} else {
			// 警告ダイアログのOKボタンを設定
			builder.setPositiveButton(android.R.string.ok, this);
			
			// 警告ダイアログのキャンセルボタンを設定
			builder.setNegativeButton(android.R.string.cancel, this);
		}
		
		// 作成したダイアログのインスタンスを返す
		AlertDialog dialog =  builder.create();
        // A transparent window background, so only the dialog's own content draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景色
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Fragment targetFragment = getTargetFragment();
		// Without a target fragment the click is dropped, but AlertDialog's own buttons still
		// close the dialog.
		if (targetFragment==null) return;
		// which is the DialogInterface button constant, for example BUTTON_POSITIVE (-1) or
		// BUTTON_NEGATIVE (-2), passed as the result code with no Intent.
		targetFragment.onActivityResult(getTargetRequestCode(), which, null);
	}

	private static AlertDialog.Builder getAlerBuilderOverHoneycomb(Context context) {

		return new AlertDialog.Builder(context,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}

}
