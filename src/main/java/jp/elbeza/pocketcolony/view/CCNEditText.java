/*
 * A plain EditText subclass with the three standard view constructors, so layouts can inflate it
 * by class name; it adds no behavior.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 入力欄（レイアウトで使う EditText）。
 */
public class CCNEditText extends EditText {

	public CCNEditText(Context context) {
		super(context);
	}

	public CCNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CCNEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
