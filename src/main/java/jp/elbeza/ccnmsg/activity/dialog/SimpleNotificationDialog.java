/*
 * Shows an alert with an optional title, a message and a single positive button whose click goes
 * to a caller-supplied listener. The constructors set the fields, onSaveInstanceState and onCreate
 * carry the title, message and button-text resource across re-creation, and onCreateDialog hands
 * the build to createBuilder.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.elbeza.pocketcolony.R;

public class SimpleNotificationDialog extends DialogFragment {

	private String title;

	private String message;

	private DialogInterface.OnClickListener positive_listener;

	/**
	 * A string resource id for the button label; 0 means use the shared confirm label.
	 */
	protected int positive_text;

	public SimpleNotificationDialog() {
	}

	public SimpleNotificationDialog(String title, String message, DialogInterface.OnClickListener positive_listener) {
		this.title = title;
		this.message = message;
		this.positive_listener = positive_listener;
		positive_text = 0;
	}

	public SimpleNotificationDialog(String title, String message, int positive_text, DialogInterface.OnClickListener positive_listener) {
		this.title = title;
		this.message = message;
		this.positive_text = positive_text;
		this.positive_listener = positive_listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values replace the fields only when the fragment is being re-created; on first
		// creation the constructor values stand.
		if (savedInstanceState != null) {
			this.title = savedInstanceState.getString("title");
			this.message = savedInstanceState.getString("message");
			this.positive_text = savedInstanceState.getInt("positive_text", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putInt("positive_text", positive_text);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();

		AlertDialog.Builder builder = createBuilder(activity, this.positive_text);

		Dialog dialog = builder.create();

		return dialog;
	}
	
	/**
	 * The builder is returned unbuilt, so a caller or subclass can add more before calling create.
	 * A null title leaves the dialog untitled.
	 */
	public AlertDialog.Builder createBuilder(Activity activity, int text){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		if (this.title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);

		if (text == 0) {
			builder.setPositiveButton(R.string.l_common_confirm, positive_listener);
		} else {
			builder.setPositiveButton(text, positive_listener);
		}

		return builder;
	}
}
