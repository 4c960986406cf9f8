/*
 * Offers a list of profile-photo actions in a borderless dialog and reports the chosen one to the
 * hosting Activity. newInstance puts hasPhoto in the arguments and onCreate reads it back.
 * onCreateDialog then uses it to choose the string array with or without the delete option.
 * onItemClick maps the tapped position to one of the three OnDialogItemSelectListener methods and
 * then dismisses the dialog.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.elbeza.pocketcolony.R;

public class CmsgProfileImageEditorSelectDialogFragment extends DialogFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = CmsgProfileImageEditorSelectDialogFragment.class
			.getSimpleName();

	public static final String DIALOG_TAG = CmsgProfileImageEditorSelectDialogFragment.class
			.getSimpleName();

	private static final String ARG_PARAM_HAS_PHOTO = "arg_param_has_photo";

	/**
	 * These positions must match the order of both string arrays: camera first, gallery second,
	 * delete third.
	 */
	private static final int POSITION_CAMERA = 0;

	private static final int POSITION_GALLERY = 1;

	private static final int POSITION_DELETE = 2;

	private boolean mHasPhoto;

	public static CmsgProfileImageEditorSelectDialogFragment newInstance(boolean hasPhoto) {

		Bundle bundle = new Bundle();
		bundle.putBoolean(ARG_PARAM_HAS_PHOTO, hasPhoto);

		CmsgProfileImageEditorSelectDialogFragment fragment = new CmsgProfileImageEditorSelectDialogFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	private OnDialogItemSelectListener mOnDialogItemSelectListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The listener is set only when the Activity implements the interface. Otherwise a tap
		// just closes the dialog.
		if(activity instanceof OnDialogItemSelectListener){
			mOnDialogItemSelectListener = (OnDialogItemSelectListener)activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 引数を確認する
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing arguments leave mHasPhoto false, so the list without the delete option is
			// shown.
			mHasPhoto = bundle.getBoolean(ARG_PARAM_HAS_PHOTO, false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		
		dialog.setContentView(R.layout.dialog_fragment_profile_image_editor_select);

		Resources resources = getResources();
		String[] options = null;
		if (mHasPhoto) {
			options = resources.getStringArray(R.array.a_edit_profile_photo_change_options_with_delete);
		} else {
			options = resources.getStringArray(R.array.a_edit_profile_photo_change_options);
		}

		// 選択肢を構築
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.dialog_fragment_profile_image_editor_select_list_item, options);

		// リストの選択肢を表示する
		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(mOnDialogItemSelectListener != null){
			// Positions other than the three constants call nothing, but the dialog is still
			// dismissed below.
			switch (position) {
			case POSITION_CAMERA:
				mOnDialogItemSelectListener.onCameraSelect();
				break;
			case POSITION_GALLERY:
				mOnDialogItemSelectListener.onGallerySelect();
				break;
			case POSITION_DELETE:
				mOnDialogItemSelectListener.onDeleteSelect();
				break;
			default:
				break;
			}
		}
		
		dismissAllowingStateLoss();
	}

	/**
	 * Implemented by the hosting Activity. The chosen method is called just before the dialog
	 * dismisses itself.
	 */
	public static interface OnDialogItemSelectListener {
		public void onCameraSelect();
		
		public void onGallerySelect();
		
		public void onDeleteSelect();
	}

}
