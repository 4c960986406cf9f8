/*
 * MainUIHandler runs the main avatar screen and a chat bar that sits above the soft keyboard, made
 * of a comment field and pose, action and send buttons. getView inflates the layout once and sizes
 * the bar against a 640-unit design width. showKeyboard reveals the controls, focuses the field
 * and starts a KeyboardHeightProvider. Its height reports either lift the bar by the keyboard
 * height or hide it and notify the native side through UIHelper. Edits stream to UIHelper as UTF-8
 * bytes, and sending trims the text, forwards it and clears the field. initScreen and onResume
 * both skip setup while the stored maintenance flag is set.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.Charset;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.UIHelper;
import jp.elbeza.pocketcolony.utility.KeyboardHeightObserver;
import jp.elbeza.pocketcolony.utility.KeyboardHeightProvider;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

/**
 * onKeyboardHeightChanged is called by the KeyboardHeightProvider created in addKeyboardObserver,
 * with this handler passed as its observer.
 */
public class MainUIHandler extends AbstractBaseUIHandler  
	implements KeyboardHeightObserver{
	private boolean mtncYn	 	= false;
	private int dialogTime;
	private String mtncMsg;
	private boolean stopProcessing = false;
	
	private boolean isFirst = true;
	
	public MainUIHandler() {
		super();
	}
	
	@Override
	public View getView(){
		// The layout is inflated only on the first call; the throwaway LinearLayout parent with
		// attachToRoot false lets the root's layout params resolve without attaching it.
		if(mMyScreen == null){
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, new LinearLayout(mActivity), false);		
		}
		
		fitLayoutOnlineKB();
		
		return mMyScreen;
	}

	@Override
	public void initScreen(Bundle savedInstanceState){
		DebugManager.printLog("MainUIHandler::initScreen - hello startup!!");
		// isContainPreference is checked first, so a missing key counts as not under maintenance
		// and setup proceeds.
		if(ResourcesUtil.isContainPreference("pk_now_maintenance") && ResourcesUtil.loadBoolPreference("pk_now_maintenance")) return;
		
		// Layer Action Touch Receiver
		registerLayerActionListener();		

		// Donation retry
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		if(director.getPlanetType() != null)
		{
			// The null check above guards this ordinal call; the retry runs only for ordinal 1
			// when this build's APPID string equals the Google market one.
			if(director.getPlanetType().ordinal() == 1)
			{
				if(getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET)))
				{
					mActivity.retryDonaCharge();	// IAP 충전 결과
				}
			}
		}
	}

	@Override
	public void finalizeScreen() {
		ViewUnbindHelper.recycleBitmapFromBackground(mActivity, R.id.i_bg_view);
		ViewUnbindHelper.unbindReferences(mActivity, R.id.i_lay_background);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	
		if(ResourcesUtil.isContainPreference("pk_now_maintenance") && ResourcesUtil.loadBoolPreference("pk_now_maintenance")) return;
		
		// Layer Action Touch Receiver
		registerLayerActionListener();
	}
	
	@Override
	public void onPause(){
		
		super.onPause();
		DebugManager.printLog("debug06", "1 onpause ");
		
		// The field is null until fitLayoutOnlineKB has run, and its window token is null once it
		// is detached; in either case no hide is attempted.
		if(_txtEditComment!=null) {
			DebugManager.printLog("debug06", "2 has txteditcommet ");
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm!=null && _txtEditComment.getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(_txtEditComment.getWindowToken(), 0);
				DebugManager.printLog("debug06", "3  hide keyboard ");
			} else {
				DebugManager.printLog("debug06", "err  hide keyboard ");
			}
		}
	}
	
	@Override
	public boolean handlePopupButtons(View v, int id, Object data){
		return super.handlePopupButtons(v, id, data);
	}
	
	// ===========================================================
	// UI Keyboard
	// ===========================================================
	FrameLayout _keyboardLay = null;
	EditText _txtEditComment = null;
	ImageButton _btnAction = null;
	ImageButton _btnPose = null;
	ImageButton _btnSend = null;
	
	void fitLayoutOnlineKB() {
		// Every size below is a design value times this scale. For a 1080-pixel-wide screen the
		// scale is 1.6875, so the bar is 1080 by 128 pixels (76 × 1.6875 = 128.25, truncated).
		float spaceScale = PC_Variables.getDisplayMetrics(null).screenWidth/640.0f;
		
		_keyboardLay = (FrameLayout)mMyScreen.findViewById(R.id.i_lay_online_keyboard);
		LayoutUtil.setSize(LayoutType.FRAME, _keyboardLay, (int)(640*spaceScale), (int)(76*spaceScale));
		// The bottom margin starts at 0; onKeyboardHeightChanged later replaces it with the
		// keyboard height to lift the bar.
		LayoutUtil.setMargin(LayoutType.FRAME, _keyboardLay, -100000, -100000, -100000, (int)(0*spaceScale));
		
		_txtEditComment = (EditText)mMyScreen.findViewById(R.id.i_edit_txt_online_comment);
		_txtEditComment.setVisibility(View.INVISIBLE);
		// The field starts at 170 units, after the action button, which ends at 84 + 55 = 139, and
		// spans 324 units.
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, _txtEditComment, (int)(170*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(324*spaceScale), (int)(76*spaceScale));
		_txtEditComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*spaceScale));
		_txtEditComment.addTextChangedListener(CommentEditWatcher);
		InputFilter[] FilterArray = new InputFilter[1];
		// The length filter caps input at 140 characters, and typed or pasted text beyond that is
		// dropped.
		FilterArray[0] = new InputFilter.LengthFilter(140);
		_txtEditComment.setFilters(FilterArray);

		_btnPose = (ImageButton)mMyScreen.findViewById(R.id.btn_online_pose);
		_btnPose.setVisibility(View.INVISIBLE);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, _btnPose, (int)(12*spaceScale), (int)(10*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(55*spaceScale), (int)(52*spaceScale));

		_btnAction = (ImageButton)mMyScreen.findViewById(R.id.btn_online_action);
		_btnAction.setVisibility(View.INVISIBLE);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, _btnAction, (int)(84*spaceScale), (int)(10*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(55*spaceScale), (int)(52*spaceScale));

		_btnSend = (ImageButton)mMyScreen.findViewById(R.id.btn_online_send);
		_btnSend.setVisibility(View.INVISIBLE);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, _btnSend, (int)(534*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(0*spaceScale), (int)(108*spaceScale), (int)(76*spaceScale));
		
		_txtEditComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}else {
					InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);
				}
			}
		});
		
		// Only the ACTION_DOWN of Enter sends, so the matching key-up cannot send a second time.
		// Returning true consumes the key, so no newline is inserted.
		_txtEditComment.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int arg1, KeyEvent keyboard_event) {
				DebugManager.printLog("keycode : "+arg1);
				if((keyboard_event.getAction() == KeyEvent.ACTION_DOWN) && (arg1 == KeyEvent.KEYCODE_ENTER)) {
					sendOnlineMessage();
					return true;
				}else {
					return false;
				}
			}
		});
		
		_txtEditComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyboard_event) {
				DebugManager.printLog("actionId : "+actionId+", keycode : "+keyboard_event);
				// A null event means an IME action button was used, and only search, next or done
				// count. With a real event, the soft-left or Enter key code counts.
				if( (keyboard_event == null  && ( (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NEXT) ||(actionId == EditorInfo.IME_ACTION_DONE))) || 
					(keyboard_event != null && (keyboard_event.getKeyCode()==KeyEvent.KEYCODE_SOFT_LEFT || keyboard_event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) ) {
					sendOnlineMessage();
					return true;
				}
				
				return false;
			}
		});
	}
	

	/**
	 * This needs getView to have run first, since that is what sets _keyboardLay and the controls.
	 */
	public void showKeyboard() {
		if(_keyboardLay == null) return;
		if(mActivity == null) return;
		
		// ADJUST_NOTHING stops the window from resizing or panning, so the bar's position comes
		// only from the measured keyboard height.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		addKeyboardObserver();
		
		_txtEditComment.setVisibility(View.VISIBLE);
		
		_btnAction.setVisibility(View.VISIBLE);
		_btnAction.setEnabled(true);
		_btnPose.setVisibility(View.VISIBLE);
		_btnPose.setEnabled(true);
		_btnSend.setVisibility(View.VISIBLE);
		// Send stays disabled until CommentEditWatcher sees non-empty text.
		_btnSend.setEnabled(false);
		_txtEditComment.requestFocus();

		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null)
		{
			DebugManager.printLog("debug05","keyboard show");
			_txtEditComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
			imm.hideSoftInputFromWindow(_txtEditComment.getWindowToken(), 0);
			imm.showSoftInput(_txtEditComment, InputMethodManager.SHOW_FORCED);
		}
	}
	
	public void hideKeyboard() {
		if(_keyboardLay == null) return;
		if(mActivity == null) return;

		// The provider is stopped first, so later height reports no longer reach
		// onKeyboardHeightChanged and cannot re-show the bar.
		removeKeyboardObserver();
		
		_keyboardLay.setVisibility(View.INVISIBLE);

		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_txtEditComment.getWindowToken(), 0);
	}
	
	
	@Override public void onKeyboardHeightChanged(int height, int orientation) 
	{
		DebugManager.printLog("debug05","onKeyboardHeightChanged in pixels: " + height + " " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));

		// Reports of 10 pixels or less are treated as a closed keyboard. For example, a 600-pixel
		// height after an earlier report of -48 gives off = 48 and a bottom margin of 648.
		if(height > 10)
		{
			int off = 0;
			
			// compensate for a previously reported negative height
			if(diffKeyboardHeight < 0) off = diffKeyboardHeight * -1;
			
			_keyboardLay.setVisibility(View.VISIBLE);
			LayoutUtil.setMargin(LayoutType.FRAME, _keyboardLay, -100000, -100000, -100000, height+off);
			
			keyboardReady = true;
			UIHelper.changedKeyboardHeight(height);
		}
		else
		{
			if (height < 0)
			{
				diffKeyboardHeight = height;
			}

			// keyboardReady stays false until a real height arrives, so a small report sent before
			// the keyboard opens does not close the bar straight away.
			if (keyboardReady == true)
			{
				hideKeyboard();
				UIHelper.hidKeyboard();
			}
		}
	}
	
	@Override
	public boolean handleButtons(View v){
		if (v.getId() == R.id.btn_online_action) {
			UIHelper.tappedOnlineAction();
		}else if (v.getId() == R.id.btn_online_pose) {
			UIHelper.tappedOnlinePose();
		}else if (v.getId() == R.id.btn_online_send) {
			sendOnlineMessage();
		}
		
		return false;
	}
	
	private boolean keyboardReady = false;
	private KeyboardHeightProvider keyboardHeightProvider = null;
	/**
	 * This holds the last negative height reported. Nothing in this class resets it, so the offset
	 * keeps applying to later openings.
	 */
	int diffKeyboardHeight = 0;
	  
	private TextWatcher CommentEditWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (_txtEditComment.getText().length() > 0) {
				_btnSend.setEnabled(true);
			} else {
				_btnSend.setEnabled(false);
			}
			
			// Edits that replace as many characters as they remove are not reported, for example
			// swapping one letter for another (before = 1, count = 1).
			if(before != count)
			{
				// The whole current text is sent each time, not just the changed range.
				UIHelper.changedInputText(_txtEditComment.getText().toString().getBytes(Charset.forName("UTF-8")));
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Trailing whitespace is kept: "  hi " becomes "hi ", and an all-whitespace string becomes "".
	 */
	public static String stripStart(final String str) {
        if (str == null) {
            return null;
        }

        final int strLen = str.length();
        if (strLen == 0) {
        	return str;
        }	
        
        int index;
        for(index = 0;(index != strLen && Character.isWhitespace(str.charAt(index))); index++);

        return str.substring(index);
    }

    /**
     * This scans back from the end past whitespace: "hi  " becomes "hi", and "   " becomes "".
     */
    public static String stripEnd(final String str) {
        if (str == null) {
        	return null;
        }
        int end = str.length();
    	if(end == 0) 
    		return str;	
    	while(end != 0 && Character.isWhitespace(str.charAt(end - 1))) end--;
        return str.substring(0, end);
    }

	/**
	 * For example, "  hello  " is sent as "hello", while "   " trims to empty and nothing is sent.
	 * The field is cleared either way, and through the watcher that disables Send and reports the
	 * now-empty text.
	 */
	public void sendOnlineMessage() {
		String msg = _txtEditComment.getText().toString();
		
		if(msg.isEmpty() == false && msg.length() > 0) {
			msg = stripEnd(stripStart(msg));
			if(msg.isEmpty() == false && msg.length() > 0) {
				UIHelper.sendInputText(msg.getBytes(Charset.forName("UTF-8")));
			}
		}
		
		_txtEditComment.setText("");
	}

	private void addKeyboardObserver()
	{
		keyboardReady = false;
		
		// A provider is created only when none exists. start is posted to the view's message queue
		// so it runs after the current UI pass instead of inside this call.
		if (this.keyboardHeightProvider == null)
		{
			this.keyboardHeightProvider = new KeyboardHeightProvider(mActivity, this);
			
			findViewById(R.id.activitylayout).post(new Runnable() {
				@Override public void run() 
				{ 
					keyboardHeightProvider.start();
				}
			});
		}
	}

	private void removeKeyboardObserver()
	{
		if (this.keyboardHeightProvider != null)
		{
			this.keyboardHeightProvider.close();
			// Nulling the reference lets the next showKeyboard create and start a fresh provider.
			this.keyboardHeightProvider = null;
		}
		keyboardReady = false;
	}
}
