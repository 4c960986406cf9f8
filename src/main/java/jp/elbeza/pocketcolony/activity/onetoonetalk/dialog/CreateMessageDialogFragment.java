/*
 * Shows a custom dialog for writing a message, keeps a live count of remaining characters, and
 * returns the text to a target fragment or, failing that, to a CommonListActivity. onCreateDialog
 * inflates the layout, scales its buttons and title through fitLayout, and wires the cancel and
 * send buttons and the text watcher. Each text change updates the counter and enables the send
 * button only for non-empty text; onSendButtonClick checks the length limit again before handing
 * the text on and dismissing.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CreateMessageDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher
{
	/**
	 * Intent extra key under which the typed text is returned to the receiver.
	 */
	public static final String BUNDLE_MESSAGE = "bundle_message";
	
	private static final String TAG = CreateMessageDialogFragment.class.getSimpleName();
	
	private static final String DIALOG_TAG = CreateMessageDialogFragment.class.getSimpleName();
	
	private EditText mMessageEditText;
	
	private TextView mTitleTextView;
	
	private TextView mCounterTextView;
	
	private ImageButton mSendButton;
	
	public static CreateMessageDialogFragment findMe(FragmentManager fm) 
	{ 
		Fragment fragment = fm.findFragmentByTag(DIALOG_TAG); 
		if ((fragment != null) && (fragment instanceof CreateMessageDialogFragment)) 
		{ 
			return (CreateMessageDialogFragment) fragment;
		} 
		return null;
	} 
	
	public static void hideMe(FragmentManager fm) 
	{ 
		CreateMessageDialogFragment fragment = findMe(fm); 
		if (fragment != null) 
		{ 
			fragment.dismissAllowingStateLoss(); 
		}
	}
	
	/**
	 * Any earlier instance is dismissed first, so at most one compose dialog is shown under
	 * DIALOG_TAG.
	 */
	public static void showMe(FragmentManager fm, Fragment requester, int requestCode) 
	{
		hideMe(fm);
		
		CreateMessageDialogFragment fragment = CreateMessageDialogFragment.newInstance(requester, requestCode);
		
		fragment.show(fm, DIALOG_TAG);
	}
	
	/**
	 * No arguments bundle is used; the only state carried is the target fragment and request code.
	 */
	public static CreateMessageDialogFragment newInstance(Fragment requester, int requestCode) 
	{
		CreateMessageDialogFragment fragment = new CreateMessageDialogFragment();
		fragment.setTargetFragment(requester, requestCode);
		return fragment;
	}

	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final FragmentActivity activity = getActivity();
		
		// Overrides touch dispatch so a tap outside the dialog's decor view hides the soft
		// keyboard.
		Dialog dialog = new Dialog(activity)
		{
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev)
			{
				Rect dialogBounds = new Rect();
				
				getWindow().getDecorView().getHitRect(dialogBounds);
			    if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) 
			    {
			        // Tap outside dialog: hide softKeyboard
			        InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			        inputMethodManager.hideSoftInputFromWindow(mMessageEditText.getWindowToken(), 0);
			        
			        // Returning without calling super drops the event, so the dialog's own
			        // outside-touch handling does not run for it.
			        return false;
			    }
			    return super.dispatchTouchEvent(ev);
			}
		};
		
		dialog.setCancelable(true);
		// The no-title feature must be requested before setContentView, which follows below.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setContentView(R.layout.fragment_dialog_create_message);
		
		// Must run after setContentView because fitLayout looks up views inside the inflated
		// layout.
		fitLayout(dialog);
		
		// キャンセルボタン
		dialog.findViewById(R.id.cancel_button).setOnClickListener(this);
		
		mSendButton = (ImageButton) dialog.findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);
		// The send button starts in the empty-text state: not clickable and selected, matching
		// what onTextChanged sets for zero length.
		mSendButton.setClickable(false);
		mSendButton.setSelected(true);
		
		mMessageEditText = (EditText) dialog.findViewById(R.id.comment_edit_text);
		mMessageEditText.addTextChangedListener(this);
		
		final int MAX_COMMENT_LENGTH = getResources().getInteger(R.integer.onetoone_max_comment_length);
		
		mCounterTextView = (TextView) dialog.findViewById(R.id.counter_text_view);
		// With no text yet, the counter starts at the full limit.
		mCounterTextView.setText(String.valueOf(MAX_COMMENT_LENGTH));
		
		return dialog;
	}

	/**
	 * ボタンクリックイベント
	 */
	@Override
	public void onClick(View v)
	{
		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
		
		int id = v.getId();
		if(id == R.id.cancel_button)
		{
			onCancelButtonClick();
		}
		else if(id == R.id.send_button)
		{
			// The clicked view is passed on because the CommonListActivity fallback receives it.
			onSendButtonClick(v);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		int count_get_len = s.length();
		
		// Resources are only reachable while the fragment is added, so text changes after
		// detachment are ignored.
		if(!isAdded()) 
		{
			return;
		}
		
		final Resources res = getResources();
		final int MAX_COMMENT_LENGTH = res.getInteger(R.integer.onetoone_max_comment_length);
		
		// Remaining count is limit minus length; for example, with a limit of 100 and 103
		// characters typed, the counter shows -3 in the error color, while exactly 100 shows 0 in
		// the normal color.
		final int resId = (MAX_COMMENT_LENGTH - count_get_len < 0) ? R.color.onetoonetalk_text_counter_error : R.color.onetoonetalk_text_counter;
		final int color = res.getColor(resId);
		
		mCounterTextView.setTextColor(color);
		mCounterTextView.setText(String.valueOf(MAX_COMMENT_LENGTH - count_get_len));

		// Only emptiness controls the send button; text over the limit still leaves it clickable
		// and is rejected in onSendButtonClick.
		if(count_get_len == 0)
		{
			mSendButton.setClickable(false);
			mSendButton.setSelected(true);
		}
		else
		{
			mSendButton.setClickable(true);
			mSendButton.setSelected(false);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		
	}
	
	/**
	 * キャンセルボタンクリックイベント
	 */
	private void onCancelButtonClick()
	{
		dismissAllowingStateLoss();
	}
	
	/**
	 * 送信ボタンクリックイベント
	 */
	private void onSendButtonClick(View v)
	{
		// The tracking event is sent before validation, so it is recorded even when the send is
		// rejected.
		AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewOneToOnePost();
		
		String message = mMessageEditText.getText().toString();
		
		int MAX_COMMENT_LENGTH = getResources().getInteger(R.integer.onetoone_max_comment_length);

		// Re-checks both empty text and the length limit, because the send button stays enabled
		// for over-long text.
		if(TextUtils.isEmpty(message) || MAX_COMMENT_LENGTH < message.length())
		{
			// The notification is shown with no requester, so its OK button reports to no target.
			NotificationDialogFragment.showMe(getFragmentManager(), null, 0, R.string.onetoonetalk_fail_message_sent);
			return;
		}

		Intent intent = new Intent();
		
		intent.putExtra(BUNDLE_MESSAGE, message);
		
		// A target fragment is preferred; the activity path below is used only when none is set.
		Fragment fragment = getTargetFragment();
		if(fragment != null) 
		{
			fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			dismissAllowingStateLoss();
		}
		else
		{
			// When the activity is not a CommonListActivity, nothing is delivered and the dialog
			// stays open.
			AbsoluteActivity activity = (AbsoluteActivity)getActivity();
			if(activity != null && activity instanceof CommonListActivity)
			{
				((CommonListActivity)activity).handlePopupButtons(v, getTargetRequestCode(), intent);
				dismissAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Sizes the buttons and title relative to a 640-pixel-wide reference layout, and does nothing
	 * when no display metrics are available.
	 */
	private void fitLayout(Dialog dialog)
	{
        if(PC_Variables.getDisplayMetrics(null) == null)
        {
            return;
        }
        
		// For example, a screen width of 1080 gives scale 1.6875, so each button becomes 202 by
		// 131 pixels after the int casts and the title text 54 pixels.
		double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
		
		LayoutUtil.LayoutType layoutType = LayoutUtil.LayoutType.LINEAR;
		
		double cancelButtonWidth = 120 * scale;
		double cancelButtonHeight = 78 * scale;
		LayoutUtil.setSize(layoutType, dialog.findViewById(R.id.cancel_button), (int)cancelButtonWidth, (int)cancelButtonHeight);
		

		double sendButtonWidth =  120 * scale;
		double sendButtonHeight = 78 * scale;
		LayoutUtil.setSize(layoutType, dialog.findViewById(R.id.send_button), (int)sendButtonWidth, (int)sendButtonHeight);
		
		mTitleTextView = (TextView)dialog.findViewById(R.id.compose_title);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32 * scale));
		LayoutUtil.setHeight(layoutType, mTitleTextView, (int)(78 * scale));
	}
}
