/*
 * Shows a long-press menu for a chat message that either copies the message text to the clipboard
 * or forwards the message's identifiers to a target fragment. showMe replaces any existing
 * instance and newInstance packs the identifiers and text into the arguments, which onCreate
 * restores. onCreateDialog picks one of two menu string arrays depending on whether there is text,
 * and onItemClick maps the tapped position to a copy or a forward before dismissing.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.TextLinker;

public class MessageLongClickDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	private static final String TAG = MessageLongClickDialogFragment.class.getSimpleName();
	
	private static final String DIALOG_TAG = MessageLongClickDialogFragment.class.getSimpleName();
	
	private ArrayAdapter<String> mAdapter;
	
	private static final String ARG_PARAM_TEXT = "arg_param_text";
	
	/**
	 * These public keys serve both as argument keys and as the Intent extra keys the target reads
	 * in onActivityResult.
	 */
	public static final String ARG_PARAM_FUID = "arg_param_fuid";
	
	public static final String ARG_PARAM_ITSME = "arg_param_itsme";
	
	public static final String ARG_PARAM_MAILID = "arg_param_mailid";
	
	private int mFuid;
	
	private boolean mItsme;
	
	private long mMailid;
	
	private CharSequence mText;
	
	public static MessageLongClickDialogFragment findMe(FragmentManager fm) 
	{ 
		Fragment fragment = fm.findFragmentByTag(DIALOG_TAG); 
		if ((fragment != null) && (fragment instanceof MessageLongClickDialogFragment)) 
		{ 
			return (MessageLongClickDialogFragment) fragment;
		} 
		return null;
	} 
	
	public static void hideMe(FragmentManager fm) 
	{ 
		MessageLongClickDialogFragment fragment = findMe(fm); 
		if (fragment != null) 
		{ 
			fragment.dismissAllowingStateLoss(); 
		}
	}
	
	/**
	 * Dismisses any open instance first so at most one menu exists under DIALOG_TAG.
	 */
	public static void showMe(FragmentManager fm, Fragment requester, int requestCode, int fuid, long mailid, boolean itsme, CharSequence text) 
	{
		hideMe(fm);
		
		MessageLongClickDialogFragment fragment = MessageLongClickDialogFragment.newInstance(requester, requestCode, fuid, mailid, itsme, text);
		
		fragment.show(fm, DIALOG_TAG);
	}
	
	public static MessageLongClickDialogFragment newInstance(Fragment requester, int requestCode, int fuid, long mailid, boolean itsme, CharSequence text) 
	{
		Bundle args = new Bundle();
		
		args.putInt(ARG_PARAM_FUID, fuid);
		args.putLong(ARG_PARAM_MAILID, mailid);
		args.putBoolean(ARG_PARAM_ITSME, itsme);
		// The text is stored as a CharSequence, so any spans it carries can be kept through the
		// arguments bundle.
		args.putCharSequence(ARG_PARAM_TEXT, text);
		
		MessageLongClickDialogFragment fragment = new MessageLongClickDialogFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(requester, requestCode);
		
		return fragment;
	}
	
	/**
	 * Constructor
	 */
	public MessageLongClickDialogFragment()
	{
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		if(args != null) 
		{
			mFuid = args.getInt(ARG_PARAM_FUID);
			mItsme = args.getBoolean(ARG_PARAM_ITSME);
			mMailid = args.getLong(ARG_PARAM_MAILID);
			mText = args.getCharSequence(ARG_PARAM_TEXT);
		}
	}
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final FragmentActivity activity = getActivity();
		
		final Dialog dialog = new Dialog(activity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setContentView(R.layout.fragment_dialog_message_long_click);
		
		// Null text, or text equal to the empty String, selects the web menu array; otherwise the
		// normal array, whose first entry is handled as copy in onItemClick.
		final String[] menuItems = ((mText == null) || "".equals(mText)) ? getResources().getStringArray(R.array.onetoonetalk_message_long_click_menu_items_for_web) : 
																			getResources().getStringArray(R.array.onetoonetalk_message_long_click_menu_items);
		mAdapter = new ArrayAdapter<String>(activity, R.layout.fragment_dialog_message_long_click_list_item, menuItems);
		final ListView listView = (ListView)dialog.findViewById(android.R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		return dialog;
	}
	
	/**
	 * Sends the identifiers to the target with RESULT_OK and dismisses even when no target is set.
	 */
	private void dispatchMenuSelected(int which)
	{
		Fragment fragment = getTargetFragment();
		if (fragment != null) 
		{
			final int requestCode = getTargetRequestCode();
			
			final Intent data = new Intent();
			data.putExtra(ARG_PARAM_FUID, mFuid);
			data.putExtra(ARG_PARAM_ITSME, mItsme);
			data.putExtra(ARG_PARAM_MAILID, mMailid);
			
			fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
		}
		
		dismissAllowingStateLoss();
	}

	/**
	 * リストアイテムクリックイベント
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		
		final FragmentActivity activity = getActivity();
		
		// Position 1 always forwards; position 0 forwards only when there is no text, matching the
		// web menu chosen in onCreateDialog.
		if(position == 1 || (position == 0 && ((mText == null) || "".equals(mText))))
		{
			dispatchMenuSelected(position);
			return;
		}
		else if(position == 0)
		{
			// Link text is removed before copying, and the clipboard and toast are skipped when
			// nothing is left.
			String copyText = TextLinker.removeLinkText(mText.toString());
			if(!TextUtils.isEmpty(copyText))
			{
				ClipboardUtil.setText(activity, copyText);
				Toast.makeText(activity, R.string.onetoonetalk_copy_success, Toast.LENGTH_LONG).show();
			}
		}
		
		// Any other position, and the copy case, just closes the menu without notifying the
		// target.
		dismissAllowingStateLoss();
	}
}
