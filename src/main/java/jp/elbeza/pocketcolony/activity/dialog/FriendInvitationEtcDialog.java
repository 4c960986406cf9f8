/*
 * Builds a three-button pop-up from a layout resource and sizes its parts for the current screen.
 * The constructor sets the content view, passes the three button ids to registerButtons from
 * AbstractCommonDialog, then runs fitLayout. fitLayout scales every fixed length by mFactorSW, the
 * screen width over 640, so at a 640-pixel-wide screen sizes are used as written.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class FriendInvitationEtcDialog extends AbstractCommonDialog {
	// 比率.
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/ 640.0f;

	/**
	 * コンストラクタ.
	 * @param context	Context.
	 */
	public FriendInvitationEtcDialog(final Context context)
	{
		super(context);
		
		setContentView(R.layout.pop_friend_invitation_etc_type);
		registerButtons(R.id.i_btn_sms,
						R.id.i_btn_mail,
						R.id.i_btn_confirm);

		// Must follow setContentView, or findViewById returns null and the TextView cast in
		// fitLayout throws.
		fitLayout();
	}

	/**
	 * レイアウトの最適化.
	 */
	private void fitLayout()
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup),
				(int)(12 * mFactorSW), (int)(18 * mFactorSW), (int)(12 * mFactorSW), 0);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt),
				(int)(22 * mFactorSW), (int)(22 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt),
				-100000, (int)(22 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt),
				(int)(22 * mFactorSW), (int)(22 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub),
				-100000, (int)(100 * mFactorSW));
		
		// The title text is sized in raw pixels so density scaling is not applied on top of
		// mFactorSW.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_title),
				(int)(498 * mFactorSW), (int)(76 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml),
				(int)(22 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr),
				(int)(22 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb),
				(int)(22 * mFactorSW), (int)(46 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb),
				-100000, (int)(46 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb),
				(int)(22 * mFactorSW), (int)(46 * mFactorSW));

		// The two upper buttons share 488x82; with its 20 side margins the first spans 528 scaled
		// units.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_sms),
				(int)(20 * mFactorSW), (int)(30 * mFactorSW), (int)(20 * mFactorSW), (int)(12 * mFactorSW),
				(int)(488 * mFactorSW), (int)(82 * mFactorSW));
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_mail),
				-100000, (int)(12 * mFactorSW), (int)(488 * mFactorSW), (int)(82 * mFactorSW));

		// 72x78, the same scaled size as the close button in FavLevelSelectDialog.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm),
				(int)(72 * mFactorSW), (int)(78 * mFactorSW));

		// Right and bottom margins are -1 scaled and truncated toward zero: at 1.6875 this stays
		// -1, but at any factor below 1, e.g. 0.75, (int)(-0.75) is 0 and the offset disappears.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm),
				-100000, -100000,
				(int)(-1 * mFactorSW), (int)(-1 * mFactorSW));
	}
}
