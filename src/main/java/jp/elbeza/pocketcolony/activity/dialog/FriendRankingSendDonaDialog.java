/*
 * Asks the player to confirm sending a Dona present, showing the amount, with a checkbox-style
 * toggle and an OK button. prepare first scales the layout to the screen width, then shows the
 * amount from the Bundle (1 when absent) and wires both buttons. The check button flips mChecked
 * and swaps its background image. The OK button saves the "pk_send_dona_repeat" preference only
 * when mChecked is true, dismisses the dialog and, if a listener is set, reports the click to
 * mOnCommonDialogListener with code 58820 and no Bundle.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class FriendRankingSendDonaDialog extends AbstractCommonDialog {
    /**
     * Bundle key for the int amount shown in the confirmation text; getInt falls back to 1 when it
     * is missing.
     */
    public static final String DATA_KEY_I_SEND_DONA = "send_dona";
    // -------------------------------

    // クラス内利用
    // -------------------------------
    private boolean mChecked = false;
    // -------------------------------

	public FriendRankingSendDonaDialog(Context context) {
		super(context);

		setContentView(R.layout.pop_friend_ranking_send_dona);
        registerButtons(R.id.i_btn_close_confirm);

		setBackbuttonRefButton(R.id.i_btn_close_confirm);
	}

	@Override
	public void prepare(Bundle extra) {
	    super.prepare(extra);

        fitLayout();
        // data
        int useDona = extra.getInt(DATA_KEY_I_SEND_DONA, 1);

        // text
        TextView titleTxt = (TextView)findViewById(R.id.i_txt_dona_present);
        titleTxt.setText(getString(R.string.f_ranking_present_dona_give_conf, useDona));

        // ok button
        findViewById(R.id.i_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a true value is ever written; unchecking before OK writes nothing, so a
                // stored true stays as it was.
                if ( mChecked ) {
                    ResourcesUtil.saveBoolPreference("pk_send_dona_repeat", mChecked);
                }
                dismiss();

                // onButtonClick 処理の実行
                if ( mOnCommonDialogListener!=null ) {
                    new Bundle();
                    mOnCommonDialogListener.onButtonClick(view, 58820, null);
                }
            }
        });

        // check button
        findViewById(R.id.i_btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mChecked ) {
                    // チェックオン状態
                    view.setBackgroundResource(R.drawable.btn_shoppinglist_check_off);
                    mChecked = false;
                } else {
                    // チェックオフ状態
                    view.setBackgroundResource(R.drawable.btn_shoppinglist_check_on);
                    mChecked = true;
                }
            }
        });
    }

    private void fitLayout() {
        float defaultBgPopupWidth = 640F;
        // All sizes scale from a 640 px design width. For example, a 1080 px wide screen gives a
        // rate of 1.6875, so the background becomes (int)(1.6875 * 500) = 843 px wide and the OK
        // button 455 x 121 px.
        double popupSizeRate = PC_Variables.getDisplayMetrics(null).screenWidth / defaultBgPopupWidth;
        // Used only for the close button's last margin, giving -20 * rate, about -33 px at a rate
        // of 1.6875.
        int btnWidth = 20;
        int res;
        // bg_popup
        res = (int)(popupSizeRate*500D);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), res, -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12D*popupSizeRate), (int)(18D* popupSizeRate), (int)(12D*popupSizeRate), 0);
        // text
        res = (int)(24D*popupSizeRate);
        ((TextView)findViewById(R.id.i_txt_dona_present)).setTextSize(TypedValue.COMPLEX_UNIT_PX, res);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_dona_present), 0, (int)(40D*popupSizeRate));
        // OK ボタン
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_ok), (int)(270D*popupSizeRate), (int)(72D*popupSizeRate));
        res = (int)(30D*popupSizeRate);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_ok), 0, res, 0, res);
        // チェック欄
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_check), 0, 0, 0, (int) (25D * popupSizeRate));
        ((TextView)findViewById(R.id.i_txt_check)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24D*popupSizeRate));
        // チェックボタン
        res = (int)(46D*popupSizeRate);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_check), res, res);
        // The check button is reset to its "off" image each time prepare lays it out.
        findViewById(R.id.i_btn_check).setBackgroundResource(R.drawable.btn_shoppinglist_check_off);
        // 閉じるボタン
        res = (int)(72D*popupSizeRate);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_confirm), res, (int)(78D*popupSizeRate));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_confirm), -100000, -100000, (int)(-1D*popupSizeRate), (int)(-btnWidth*popupSizeRate));
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
    }

}
