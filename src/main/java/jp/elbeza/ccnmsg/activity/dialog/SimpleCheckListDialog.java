package jp.elbeza.ccnmsg.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.elbeza.pocketcolony.R;

/**
 * Single-choice list with confirm and cancel. Title, items and the initial selection are kept in the
 * arguments; the listeners live only in the instance and are null when the system re-creates it.
 */
public class SimpleCheckListDialog extends DialogFragment {

	/**
	 * タイトル
	 */
	private String title;

	/**
	 * ダイアログに表示するリスト
	 */
	private CharSequence[] items;

	/**
	 * OKボタンをタップした時のリスナー
	 */
	private DialogInterface.OnClickListener listener;

	/**
	 * 選択肢のボタンをクリックした時のリスナー
	 */
	private DialogInterface.OnClickListener choice_listener;

	/**
	 * 初期選択中インデックス
	 */
	private int selected_index;

	/**
	 * The system re-creates the dialog with this constructor.
	 */
	public SimpleCheckListDialog() {
	}

	/**
	 * コンストラクタ
	 */
	public SimpleCheckListDialog(String title, CharSequence[] items, int selected_index, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener choice_listener) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putCharSequenceArray("items", items);
		args.putInt("selected_index", selected_index);
		setArguments(args);
		this.listener = listener;
		this.choice_listener = choice_listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.title = getArguments().getString("title");
		this.items = getArguments().getCharSequenceArray("items");
		this.selected_index = getArguments().getInt("selected_index");

		// コンテキストを取得
		FragmentActivity activity = getActivity();

		// ダイアログを構築
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// ダイアログのタイトル
		if (this.title != null) {
			builder.setTitle(this.title);
		}

		// ダイアログのリストの項目
		if (this.items != null) {
			// selected_index -1 checks no item. choice_listener receives the index of the tapped
			// row.
			builder.setSingleChoiceItems(this.items, this.selected_index, this.choice_listener);
		}

		// ダイアログの設定
		builder.setPositiveButton(R.string.l_common_confirm, this.listener);
		// Cancel has no listener and only closes the dialog.
		builder.setNegativeButton(R.string.l_common_cancel, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
