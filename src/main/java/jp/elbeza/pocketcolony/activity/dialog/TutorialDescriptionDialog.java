/*
 * Shows a quest's start message as a tutorial explanation. The constructor loads the quest
 * description layout with one confirm button that also answers the back key. After the parent's
 * prepare has handled the bundle, prepare resizes the dialog and fills the text view with the
 * start message once replaceColonianName has rewritten it.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;

/**
 * チュートリアル説明ダイアログ クラス
 * クエストに対するものではあるが、チュートリアル時に見せるダイアログ
 * AbstractQuestDialogを継承している
 */
public class TutorialDescriptionDialog extends AbstractQuestDialog {
	
	public static final String DESCRIPTION = "desciption";
	public static final String NPC_NAME = "npcname";
	public static final String NPC_ID = "npcid";
	public static final String TITLE = "title";

	public TutorialDescriptionDialog(Context context){
		
		super(context);
		
		setContentView(R.layout.pop_quest_description);
		registerButtons(R.id.i_btn_confirm);
		
		// HWの戻るボタンのリファレンス
		setBackbuttonRefButton(R.id.i_btn_confirm);
		
	}
	
	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);
		
		fitDialogSize();
		
		// メッセージを変換
		String msg = replaceColonianName(questInfo.startMsg);
		
		// メッセージ設定
		TextView textview = (TextView)this.findViewById(R.id.i_txt_quest_desc);
		textview.setText(msg);
	}
}
