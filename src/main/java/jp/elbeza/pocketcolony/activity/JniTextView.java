/*
 * Creates and drives an on-screen text input for native code. createTextView inflates an EditText
 * from a layout and picks its input type, length filters, size and line mode from a numeric type
 * code. It then wraps the EditText in a RelativeLayout, places it by top/left margins and adds it
 * to the activity's content. The native side is identified by the handle stored through
 * registCaller, and key, focus and text-change events are forwarded to JNIInterface with that
 * handle. The other setters do nothing until createTextView has finished once, because each first
 * checks isExist.
 */
package jp.elbeza.pocketcolony.activity;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.charset.Charset;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.StringUtil;

public class JniTextView implements TextWatcher {

	/**
	 * Values for createTextView's type argument. Zero (or anything below it) selects the
	 * multi-line text-area branch, and any larger value selects a single-line field. Values 2 to 6
	 * add the specific filters and input types below, and 1 or any other value uses the generic
	 * field setup.
	 */
	private static final int kType_View_None = 0;
	private static final int kType_Field_None = 1;
	private static final int kType_Field_Email = 2;
	private static final int kType_Field_Password = 3;
	private static final int kType_Field_Nickname = 4;
	private static final int kType_Field_Invitecode = 5;
	private static final int kType_Field_NewEmail = 6;


	private EditText mEditText;
	private Activity mActivity;
	private int textViewType = kType_View_None;
	/**
	 * Native handle echoed back on every JNIInterface call. While it is 0, focus and text-change
	 * events are not forwarded, but Back and Enter key events still are.
	 */
	private long caller = 0;
	/**
	 * Set true only at the end of a completed createTextView, and every later setter returns early
	 * while it is false.
	 */
	private boolean mIsExist = false;
	/**
	 * Scale from a 640-px-wide design to the device's screen width. For example, a 1080-px screen
	 * gives 1.6875, so nickname text becomes (int)(24 * 1.6875) = 40 px.
	 */
	private double mFactorSW = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

	public EditText getEditText(){ return mEditText; }

	/**
	 * 一度でも正しく生成されたかのチェック
	 */
	public boolean isExist() {
		if( ! mIsExist ) {
			return false;
		}
		return true;
	}

	public void registCaller(long _caller) {
		this.caller = _caller;
	}

	public void createTextView(Activity activity, int type, float x, float y, float width, float height, int backgroundColor, int fontColor, int fontLength, int fontSize, String text, String hint)
	{

		DebugManager.printLog("JniTextView : " + this + " onCreate : " + x + " : " + y + " : " + width + " : " + height + " : " + fontLength + " : " + fontSize);

		// A second call returns here, keeping the first EditText and its type unchanged.
		if( isExist() ) {
			return; /// 1つのJniTextView内では アクティビティを1つのみしか保持しない
		}
		this.textViewType = type;


		/// EditTextのモーダルを生成
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View normalLayout = inflater.inflate(R.layout.nagusame_letter_write, null, false);
		mEditText = (EditText)normalLayout.findViewById(R.id.edit_nagusame_letter_write);
		mEditText.addTextChangedListener(this);


		/// 生成したEditTextをちゃんとアクティビティにAdd
		ViewGroup.LayoutParams rootLayoutParam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final RelativeLayout relativeLayout = new RelativeLayout(activity);

		RelativeLayout.LayoutParams normalLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		// Position is applied as left/top margins inside the wrapper layout, and fractional
		// coordinates are truncated (12.9 becomes 12).
		normalLayoutParam.setMargins((int)x, (int)y, 0, 0);

		mEditText.setLayoutParams(normalLayoutParam);


		mEditText.setGravity(Gravity.TOP);
		mEditText.setBackgroundColor(backgroundColor);
		mEditText.setTextColor(fontColor);
		mEditText.setWidth((int)width);
		mEditText.setPadding(2, 0, 2, 0);
		if( type > kType_View_None ) {
			// フィールド
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			mEditText.setHeight((int) height);
			mEditText.setSingleLine(true);

			if( type == kType_Field_Email ) {
				InputFilter filter = StringUtil.getTextViewLineFeedDisableFilter();

				mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				// Email fields strip line feeds and pass the text through a length-check filter
				// with limit 100.
				mEditText.setFilters(new InputFilter[]{filter, StringUtil.getTextViewCheckLengthFilter(mActivity,100)});
			}
			else if( type == kType_Field_NewEmail ) {
				InputFilter filter = StringUtil.getTextViewLineFeedDisableFilter();

				mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				mEditText.setFilters(new InputFilter[]{filter, StringUtil.getTextViewCheckLengthFilter(mActivity,100)});
			}
			else if( type == kType_Field_Password ) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Passwords are capped at 16 characters and shown masked.
				InputFilter[] filter = {new InputFilter.LengthFilter(16)};
				mEditText.setFilters(filter);
				mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			else if( type == kType_Field_Nickname ) {
				// The nickname font size ignores the fontSize argument and uses 24 px scaled by
				// screen width.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * mFactorSW));
				InputFilter[] filter;
				// The cap is never below 16: a fontLength of 10 gives 16, and 20 gives 20.
				if( fontLength > 16 ) {
					filter = new InputFilter[]{ new InputFilter.LengthFilter(fontLength)};
				} else {
					filter = new InputFilter[]{ new InputFilter.LengthFilter(16)};
				}

				mEditText.setFilters(filter);

			}
			else if( type == kType_Field_Invitecode ) {
				// Invite codes are capped at 12 characters, and the input type stays as the
				// inflated layout sets it.
				InputFilter[] filter = new InputFilter[]{ new InputFilter.LengthFilter(12) };
				mEditText.setFilters(filter);
			}
			else {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				// Generic fields take their character cap directly from fontLength.
				InputFilter[] filter = { new InputFilter.LengthFilter(fontLength)};
				mEditText.setFilters(filter);
			}
		}
		else {
			// テキストエリア
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			mEditText.setWidth((int)width);
			mEditText.setHeight((int)height);
			mEditText.setSingleLine(false);
			// The max height equals the starting height, so multi-line text scrolls rather than
			// growing the view.
			mEditText.setMaxHeight((int)height);
			InputFilter[] filter = {new InputFilter.LengthFilter(fontLength)};
			mEditText.setFilters(filter);
		}
		mEditText.setHint(hint);
		mEditText.setCursorVisible(true);
		relativeLayout.addView(mEditText);
		activity.addContentView(relativeLayout, rootLayoutParam);
		// Keeps the keyboard from appearing on its own. openKeyboard shows it explicitly.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		mIsExist = true;

		// Must come after mIsExist is set, because setVisible returns early otherwise.
		setVisible(true);

		mEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only key-up events are handled. Back is consumed and reported. Enter reports the
				// UTF-8 text but returns false, so the EditText still processes the key.
				if( event.getAction() == KeyEvent.ACTION_UP ) {
					if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {

						JNIInterface.BackPressedTextView(caller);

						return true;
					}
					else if( event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {

						byte[] text_byte = null;
						text_byte = mEditText.getText().toString().getBytes(Charset.forName("UTF-8"));

						JNIInterface.EndEditingText(caller, text_byte);
					}
				}

				return false;
			}
		});

		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes before registCaller supplies a non-zero handle are ignored.
				if( v == null || caller == 0 ) {
					return ;
				}

				if( hasFocus ) {
					DebugManager.printLog("EditText hasFocus true");
					((TextView)v).setCursorVisible(true);

					JNIInterface.FocusChangeTextView(caller, true);
				}
				else {
					DebugManager.printLog("EditText hasFocus false");
					((TextView)v).setCursorVisible(false);

					JNIInterface.FocusChangeTextView(caller, false);
				}
			}
		});
	}



	public void destroyTextView() {
		// Hides the EditText and detaches it from its wrapper, while the wrapper RelativeLayout
		// stays in the activity's content.
		mEditText.setVisibility(View.INVISIBLE);

		// The parent is the RelativeLayout from createTextView. After a removal it is null, so a
		// repeat call only hides the view.
		RelativeLayout layout = (RelativeLayout)mEditText.getParent();
		if( layout != null ) {
			DebugManager.printLog("JniTextView " + this + " removeView editText : " + mEditText);
			layout.removeView(mEditText);
		}
	}

	public void setFontColor(int color) {
		if( ! isExist() ) return;
		mEditText.setTextColor(color);
	}

	public void setTextLength(int maxLength) {
		DebugManager.printLog("JniTextView " + this + " setTextLength : " + maxLength);
		if( ! isExist() ) return;
		// Replaces the whole filter array, so any email line-feed filter or type-specific cap set
		// at creation is dropped.
		InputFilter[] filter = { new InputFilter.LengthFilter(maxLength)};
		mEditText.setFilters(filter);
	}

	public void setSingleLine(boolean isSingleLine) {
		DebugManager.printLog("JniTextView " + this + " setSingleLine : " + isSingleLine);
		if( ! isExist() ) return;
		mEditText.setSingleLine(isSingleLine);
	}

	public void setMaxLines(int maxLines) {
		DebugManager.printLog("JniTextView " + this + " setMaxLines : " + maxLines);
		if( ! isExist() ) return;
		mEditText.setMaxLines(maxLines);
	}

	public void setBackgroundColor(int color) {
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " setBackgroundColor : " + color);
	}

	public void setFont(String fontFileName, int fontSize) {
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " setFont : " + fontFileName + " : " + fontSize);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	public void onActivate(boolean bActive) {
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " onActivate : ");
		mEditText.setFocusable(bActive);
		mEditText.setFocusableInTouchMode(bActive);
	}

	public void setVisible(boolean bVisible) {
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " setVisible : " + bVisible);
		if( bVisible ) {
			mEditText.setVisibility(View.VISIBLE);
			mEditText.setFocusableInTouchMode(true);
			mEditText.setFocusable(true);
			mEditText.requestLayout();
		}
		else {
			mEditText.setVisibility(View.INVISIBLE);
			mEditText.setFocusable(false);
		}
	}

	public void setSize(float m_w, float m_h){
		if( ! isExist() ) return;
	}

	public void setPosition(float x, float y){
		DebugManager.printLog("JniTextView " + this + " setPosition : " + x + " : " + y);
		if( ! isExist() ) return;

		RelativeLayout.LayoutParams normalLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		normalLayoutParam.setMargins((int)x, (int)y, 0, 0);

		mEditText.setLayoutParams(normalLayoutParam);

		mEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes the view focusable and visible before showSoftInput, and the InputMethodManager comes
	 * from the caller.
	 */
	public void openKeyboard(InputMethodManager imm){
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " openKeyboard : ");
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.setVisibility(View.VISIBLE);

		imm.showSoftInput(mEditText, 0);
	}

	public void closeKeyboard(InputMethodManager imm){
		if( ! isExist() ) return;
		DebugManager.printLog("JniTextView " + this + " closeKeyboard : ");
		// Takes the window token while the view is still attached and visible, then hides it.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mEditText.setFocusable(false);
		mEditText.setVisibility(View.INVISIBLE);
	}

	public String getText() {
		// Returns an empty string rather than null before creation.
		if( ! isExist() ) return "";

		return String.valueOf(mEditText.getText());
	}

	public void setText(CharSequence text) {
		if( ! isExist() ) return;

		mEditText.setText(text);
	}

	public void setGravity(int gravity) {
		if( ! isExist() ) return;

		// デフォルトにしておく。
		mEditText.setGravity(Gravity.CENTER_VERTICAL );
	}


	/********************************/
	/*	EditText Event				*/
	/********************************/
	@Override
	public void afterTextChanged(Editable s) {

		DebugManager.printLog("JniTextView " + this + " afterTextChanged : ");

		// Forwards text only once a handle is registered. Unlike the Enter path, the bytes use the
		// platform default charset.
		if(!s.toString().equals(null) && s.toString() != ""){
			if( caller != 0 ) {

				byte[] text_byte = null;
				text_byte = s.toString().getBytes();


				JNIInterface.AfterTextChanged(caller, text_byte);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
