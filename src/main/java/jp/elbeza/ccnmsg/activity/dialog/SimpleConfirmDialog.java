/*
 * Yes/no confirmation dialog built on SimpleNotificationDialog, which supplies the title, the
 * message, the positive label and listener, and the createBuilder helper. The constructors here
 * add a negative label, a negative listener and a dismiss listener. In onCreateDialog, labels of 0
 * fall back to the common yes and no strings. Only negative_text is saved and restored here, so
 * after the system re-creates the dialog the negative and dismiss listeners are null.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.elbeza.pocketcolony.R;

/**
 * シンプルな確認ダイアログ
 * 
 */
public class SimpleConfirmDialog extends SimpleNotificationDialog {

	/**
	 * 否定ボタン押下時に呼ばれるリスナー
	 */
	private DialogInterface.OnClickListener negative_listener = null;

	/**
	 * 否定ボタンの文言
	 */
	private int negative_text = 0;
	
	private int mNeutralButtonLabelResourceId;
	
	private DialogInterface.OnDismissListener onDismissListener;
	
	/**
	 * The framework uses this constructor for re-creation. It leaves every field at its default.
	 */
	public SimpleConfirmDialog() {
	}

	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title,
			String message, DialogInterface.OnClickListener listener) {
		super(title, message, listener);
	}

	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title,
			String message, int positive_text, int negative_text, DialogInterface.OnClickListener listener) {
		super(title, message, positive_text, listener);
		this.negative_text = negative_text;
	}

	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title,
			String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negative_listener) {
		super(title, message, listener);
		this.negative_listener = negative_listener;
	}

	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title,
			String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negative_listener, DialogInterface.OnDismissListener onDismissListener) {
		super(title, message, listener);
		this.negative_listener = negative_listener;
		this.onDismissListener = onDismissListener;
	}

	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title,
			String message, int positive_text, DialogInterface.OnClickListener listener,
			int negative_text, DialogInterface.OnClickListener negative_listener) {
		super(title, message, positive_text, listener);
		this.negative_text = negative_text;
		this.negative_listener = negative_listener;
	}
	
	/**
	 * コンストラクタ
	 */
	public SimpleConfirmDialog(String title, String message, int positive_text,
			DialogInterface.OnClickListener listener, int negative_text,
			DialogInterface.OnClickListener negative_listener,
			DialogInterface.OnDismissListener onDismissListener) {
		super(title, message, positive_text, listener);
		this.negative_text = negative_text;
		this.negative_listener = negative_listener;
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is non-null only on re-creation. The label saved in
		// onSaveInstanceState then replaces the 0 left by the no-argument constructor.
		if (savedInstanceState != null) {
			this.negative_text = savedInstanceState.getInt("negative_text", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("negative_text", negative_text);
	}

	/**
	 * onCreateDialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// コンテキストを取得
		FragmentActivity activity = getActivity();

		// positive_text is the inherited field. A value of 0 means no label was given, so the yes
		// string is used and written back into the field.
		if (this.positive_text == 0) {
			this.positive_text = R.string.l_common_yes;
		}

		AlertDialog.Builder builder = createBuilder(activity, this.positive_text);

		// With a null negative listener, the button just closes the dialog.
		if (this.negative_text == 0) {
			builder.setNegativeButton(R.string.l_common_no, this.negative_listener);
		} else {
			builder.setNegativeButton(this.negative_text, this.negative_listener);
		}
		
		if(mNeutralButtonLabelResourceId != 0){
			builder.setNeutralButton(mNeutralButtonLabelResourceId, null);
		}
		
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Called after the base handling, for any dismissal, whether from a button or otherwise.
		if(onDismissListener != null){
			onDismissListener.onDismiss(dialog);
		}
	}
}
