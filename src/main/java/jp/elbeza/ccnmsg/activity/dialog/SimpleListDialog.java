/*
 * Builds a list dialog from either a text-array resource or an explicit array of labels, and
 * reports the tapped row to whoever opened it. The static showMe overloads dismiss any dialog
 * already under the shared tag, then use newInstance to pack the title, items, resource id and
 * request code into the arguments. onCreate unpacks those arguments, and onCreateDialog turns them
 * into an AlertDialog list that calls back into onClick. A tap goes to the target fragment through
 * onActivityResult when one was set; otherwise it goes to the host activity if that activity
 * implements OnListItemClickListener.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class SimpleListDialog extends DialogFragment implements DialogInterface.OnClickListener{

	private static final String TAG = SimpleListDialog.class.getSimpleName();

	/**
	 * All instances share this tag, so findMe, hideMe and showMe deal with at most one list dialog
	 * per FragmentManager.
	 */
	private static final String DIALOG_TAG = SimpleListDialog.class.getSimpleName();

	private static final String ARG_PARAM_TITLE = "arg_param_title";
	private static final String ARG_PARAM_ITEM_RESOURCE_ID = "arg_param_item_resource_id";
	private static final String ARG_PARAM_ITEMS = "arg_param_items";
	private static final String ARG_PARAM_REQUEST_CODE = "arg_param_request_code";

	public static final String EXTRA_PARAM_WHICH = "bundle_param_which";
	public static final String EXTRA_PARAM_SELECTED_LABEL = "bundle_param_selected_label";

	public static SimpleListDialog findMe(FragmentManager fm){
		Fragment f = fm.findFragmentByTag(DIALOG_TAG);
		if(f != null && f instanceof SimpleListDialog){
			return (SimpleListDialog) f;
		}
		return null;
	}

	public static void hideMe(FragmentManager fm){
		SimpleListDialog d = findMe(fm);
		if(d != null){
			// This variant still dismisses the dialog after the host has saved its state, where a
			// plain dismiss would throw.
			d.dismissAllowingStateLoss();
		}
	}

	public static void showMe(FragmentManager fm, Fragment targetFragment, int requestCode, String title, int itemResourceId){
		// Dismissing first means a second showMe replaces the open list instead of stacking a new
		// dialog with the same tag on top of it.
		hideMe(fm);
		SimpleListDialog d = newInstance(targetFragment, requestCode, title, itemResourceId);
		d.show(fm, DIALOG_TAG);
	}

	public static void showMe(FragmentManager fm, Fragment targetFragment, int requestCode, String title, CharSequence[] items){
		hideMe(fm);
		SimpleListDialog d = newInstance(targetFragment, requestCode, title, items);
		d.show(fm, DIALOG_TAG);
	}

	public static void showMe(FragmentManager fm, int requestCode, String title, int itemResourceId){
		hideMe(fm);
		SimpleListDialog d = newInstance(requestCode, title, itemResourceId);
		d.show(fm, DIALOG_TAG);
	}

	public static void showMe(FragmentManager fm, int requestCode, String title, CharSequence[] items){
		hideMe(fm);
		SimpleListDialog d = newInstance(requestCode, title, items);
		d.show(fm, DIALOG_TAG);
	}


	/**
	 * The request code is stored in the arguments and is also registered with setTargetFragment,
	 * so both callback paths in onClick see the same value.
	 */
	public static SimpleListDialog newInstance(Fragment targetFragment, int requestCode, String title, int itemResourceId, CharSequence[] items){
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_TITLE, title);
		args.putInt(ARG_PARAM_ITEM_RESOURCE_ID, itemResourceId);
		args.putCharSequenceArray(ARG_PARAM_ITEMS, items);
		args.putInt(ARG_PARAM_REQUEST_CODE, requestCode);

		SimpleListDialog fragment = new SimpleListDialog();
		fragment.setArguments(args);
		if(targetFragment != null){
			fragment.setTargetFragment(targetFragment, requestCode);
		}
		return fragment;
	}

	public static SimpleListDialog newInstance(Fragment targetFragment, int requestCode, String title, int itemResourceId){
		return newInstance(targetFragment, requestCode, title, itemResourceId, null);
	}

	public static SimpleListDialog newInstance(Fragment targetFragment, int requestCode, String title, CharSequence[] items){
		// -1 marks "no resource", and onCreate only loads a resource when the id is above zero; so
		// the given items array is kept as it is.
		return newInstance(targetFragment, requestCode, title, -1, items);
	}

	public static SimpleListDialog newInstance(int requestCode, String title, int itemResourceId){
		return newInstance(null, requestCode, title, itemResourceId, null);
	}

	public static SimpleListDialog newInstance(int requestCode, String title, CharSequence[] items){
		return newInstance(null, requestCode, title, -1, items);
	}

	public interface OnListItemClickListener{
		public void onListItemClick(int requestCode, int which, CharSequence selectedLabel);
	}

	private String mTitle;
	private CharSequence[] mItems;

	private OnListItemClickListener mOnListItemClickListener;

	private int mRequestCode;

	/**
	 * The listener is set only when the host activity implements the interface; otherwise it stays
	 * null, and with no target fragment a tap reports nothing.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnListItemClickListener){
			mOnListItemClickListener = (OnListItemClickListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			mTitle = args.getString(ARG_PARAM_TITLE);
			mItems = args.getCharSequenceArray(ARG_PARAM_ITEMS);
			mRequestCode = args.getInt(ARG_PARAM_REQUEST_CODE);
			// A resource id above zero replaces the items from the arguments. For example, the
			// resource overloads store a null items array plus a real id, so mItems comes from
			// getTextArray. If that lookup fails, the trace is printed and mItems keeps the
			// argument value.
			int itemResourceId = args.getInt(ARG_PARAM_ITEM_RESOURCE_ID, 0);

			if(itemResourceId > 0){
				Resources res = getResources();
				try{
					mItems = res.getTextArray(itemResourceId);
				}catch(Resources.NotFoundException e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if(!TextUtils.isEmpty(mTitle)){
			builder.setTitle(mTitle);
		}

		if(mItems != null){
			// Passing this routes each row tap to onClick, with which set to the row's index in
			// mItems.
			builder.setItems(mItems, this);
		}

		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		// Back does not close the list, but a touch outside the dialog cancels it, and no
		// selection is reported in that case.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Fragment targetFragment = getTargetFragment();
		int requestCode = getTargetRequestCode();

		// The label is read from the same array that filled the list, so which indexes it
		// directly.
		CharSequence selectedLabel = mItems[which];

		if(targetFragment != null){
			Intent data = new Intent();
			data.putExtra(EXTRA_PARAM_WHICH, which);
			data.putExtra(EXTRA_PARAM_SELECTED_LABEL, selectedLabel);

			// The result comes back like an activity result: RESULT_OK, with the row index and
			// label as extras under the public EXTRA_PARAM keys.
			targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
		}else if(mOnListItemClickListener != null){
			mOnListItemClickListener.onListItemClick(mRequestCode, which, selectedLabel);
		}
	}
}
