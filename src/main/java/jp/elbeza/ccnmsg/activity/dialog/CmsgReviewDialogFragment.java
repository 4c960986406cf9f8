/*
 * Asks the user to review the app, showing the version name in the title and handling three
 * buttons in onClick. The positive button opens the store URI from resources. Like the negative
 * button, it records in the default SharedPreferences that the prompt has been shown. The neutral
 * button instead writes 0 to the starting-count preference and leaves the shown flag alone.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.pocketcolony.R;

public class CmsgReviewDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * ログに使うタグ
	 */
	private static final String TAG = CmsgReviewDialogFragment.class.getSimpleName();

	/**
	 * フラグメントに付けるタグ名
	 */
	public static final String DIALOG_TAG = CmsgReviewDialogFragment.class.getSimpleName();

	/**
	 * newInstance
	 */
	public static CmsgReviewDialogFragment newInstance() {
		return new CmsgReviewDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * onCreateDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// getVersionName returns "" when the version can't be read, and the title is then
		// formatted with that empty string.
		builder.setTitle(getString(R.string.review_popup_title, getVersionName()));
		builder.setMessage(R.string.review_popup_message);
		builder.setPositiveButton(R.string.review_popup_positive_button_label, this);
		builder.setNeutralButton(R.string.review_popup_neutral_button_label, this);
		builder.setNegativeButton(R.string.review_popup_negative_button_label, this);

		return builder.create();
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			onPositiveButtonClick(dialog);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			onNegativeButtonClick(dialog);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			onNeutralButtonClick(dialog);
			break;
		default:
			break;
		}
	}

	/**
	 * onPositiveButtonClick
	 */
	private void onPositiveButtonClick(DialogInterface dialog) {
		Uri marketUri = Uri.parse(getString(R.string.review_market_uri));
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		Activity activity = getActivity();
		// The flag is marked only when an Activity is attached. It is stored before startActivity,
		// so it is recorded even if launching the store fails.
		if (activity != null) {
			markAsReviewPopUpShown();
			activity.startActivity(marketIntent);
		}
	}

	/**
	 * onNeutralButtonClick
	 */
	private void onNeutralButtonClick(DialogInterface dialog) {
		Activity activity = getActivity();
		if (activity != null) {
			Context applicationContext = activity.getApplicationContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

			SharedPreferences.Editor editor = preferences.edit();
			// Resets the count to 0 rather than marking the prompt as shown, so this answer does
			// not set has_review_popup_shown.
			editor.putInt("jp.elbeza.ccnmsg.pref.starting_count", 0);
			editor.commit();
		}
	}

	/**
	 * onNegativeButtonClick
	 */
	private void onNegativeButtonClick(DialogInterface dialog) {
		markAsReviewPopUpShown();
	}

	/**
	 * markAsReviewPopUpShown
	 */
	private void markAsReviewPopUpShown() {
		Activity activity = getActivity();
		if (activity != null) {
			Context applicationContext = activity.getApplicationContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

			SharedPreferences.Editor editor = preferences.edit();
			// commit writes synchronously and returns only after the value is stored.
			editor.putBoolean("jp.elbeza.ccnmsg.pref.has_review_popup_shown", true);
			editor.commit();
		}
	}

	/**
	 * getVersionName
	 */
	private String getVersionName() {
		// A detached fragment gives a null context. The NullPointerException that follows is
		// caught, and the method returns "" just as it does for a missing package.
		Context context = getActivity();

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			if (packageInfo != null) {
				return packageInfo.versionName;
			}

		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		return "";
	}

}
