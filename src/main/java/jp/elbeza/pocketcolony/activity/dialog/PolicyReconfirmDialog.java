/*
 * Shows a single-button dialog built from the pop_policy_reconfirm layout, whose one button also
 * serves as the target of the hardware back key, and scales its frame and button to the screen
 * width once the dialog is attached to a window.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * ポリシー再確認ダイアログ クラス.<br>
 */
public class PolicyReconfirmDialog extends AbstractCommonDialog{
	
	public PolicyReconfirmDialog(Context context){
		super(context);
		
	}
	
	@Override
	public void prepare(Bundle bundle) {
		super.prepare(bundle);
		
		setContentView(R.layout.pop_policy_reconfirm);
		registerButtons(R.id.i_btn_policy_reconfirm);
		
		// HWの戻るボタンのリファレンス
		setBackbuttonRefButton(R.id.i_btn_policy_reconfirm);
		
		userData = 58823;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		fitLayout();
	}
	
	/**
	 * レイアウト調整.<br>
	 */
	private void fitLayout(){
		int w;
		w = PC_Variables.getDisplayMetrics(null).screenWidth;
		// Sizes are given for a 640-pixel-wide design and multiplied by screenWidth/640; on a
		// 1080-pixel screen the scale is 1.6875, so the 618 by 532 frame becomes 1042 by 897 after
		// truncation.
		double scale = w / 640.0f;
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_policy_reconfirm), (int) (618 * scale), (int) (532 * scale));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_policy_reconfirm), 0, 0, 0, (int) (80 * scale), (int) (452 * scale), (int) (106 * scale));
	}
	
}
