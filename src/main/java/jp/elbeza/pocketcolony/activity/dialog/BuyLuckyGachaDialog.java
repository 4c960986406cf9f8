/*
 * Shows the lucky-up gacha purchase popup, whose buttons, text and step image depend on a buy
 * count, a price and two repeat-buy flags read from a Bundle. prepare stores those values and
 * decides which of the dona, ticket, ticket-purchase and disabled-ticket buttons are visible;
 * onAttachedToWindow then uses the stored count and price to fill the text and choose images, so
 * if it runs before prepare both stay 0. Each attach replaces the RmpManager and rescales every
 * view from a 640-pixel design width. Background images are loaded through the owner activity,
 * which is cast to IAbsoluteActivity.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class BuyLuckyGachaDialog extends AbstractCommonDialog{

	public static final String DATA_KEY_I_BUY_COUNT 			= "key_buy_count";
	public static final String DATA_KEY_B_REPEAT_BUY_TICKET 	= "repeat_buy_ticket";
	public static final String DATA_KEY_B_REPEAT_BUY_DONA 		= "repeat_buy_dona";
	/**
	 * Read with getInt, and its value fills the price in the purchase text.
	 */
	public static final String DATA_KEY_B_REPEAT_PRICE 			= "repeat_price";

	private int buyCount;
	private Boolean repeat_buy_ticket;
	private Boolean repeat_buy_dona;
	private int price;
	private Context context;
	private RmpManager rmpManager = null;

	/**
	 * Computed once when the dialog object is built, from the screen width known at that moment.
	 */
	private float mFactorSW = (float) PC_Variables.getDisplayMetrics(null).screenWidth / 640;

	/**
	 * Number of steps in one round; counts at or past it switch to the rotation images.
	 */
	private final int ONE_AROUND_COUNT = 10;

	public BuyLuckyGachaDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.pop_buy_lucky_gacha);
		this.registerButtons(R.id.i_btn_gacha_buy_dona, R.id.i_btn_gacha_buy_ticket, R.id.i_btn_close_pop, R.id.i_btn_gacha_ticket_purchase );

		setBackbuttonRefButton(R.id.i_btn_close_pop);
	}



	@Override
	public void prepare(Bundle extra) {
		// A null Bundle leaves every field at its default and every button at its layout
		// visibility.
		if(extra == null) return;

		super.prepare(extra);

		this.buyCount = extra.getInt( BuyLuckyGachaDialog.DATA_KEY_I_BUY_COUNT, 0 );
		this.repeat_buy_ticket 	= extra.getBoolean( BuyLuckyGachaDialog.DATA_KEY_B_REPEAT_BUY_TICKET, false );
		this.repeat_buy_dona 	= extra.getBoolean( BuyLuckyGachaDialog.DATA_KEY_B_REPEAT_BUY_DONA, false );
		this.price 				= extra.getInt( BuyLuckyGachaDialog.DATA_KEY_B_REPEAT_PRICE, 0 );

		// When neither flag is set, the three buttons keep their current visibility and only the
		// final check below acts.
		if( this.repeat_buy_ticket || this.repeat_buy_dona ){

			if( this.repeat_buy_ticket ){
				findViewById( R.id.i_btn_gacha_buy_ticket ).setVisibility( View.VISIBLE );
				findViewById( R.id.i_btn_gacha_ticket_purchase ).setVisibility( View.GONE );
			}else{
				findViewById( R.id.i_btn_gacha_buy_ticket ).setVisibility( View.GONE );

				// The purchase button appears only when startup auth exists and its gticket flag
				// is true; the null check keeps the second call from dereferencing a missing auth
				// object.
				if (PocketColonyDirector.getInstance().getStartUpAuth()!=null &&
					PocketColonyDirector.getInstance().getStartUpAuth().gticket) {
					findViewById( R.id.i_btn_gacha_ticket_purchase ).setVisibility( View.VISIBLE );
				}else{
					findViewById( R.id.i_btn_gacha_ticket_purchase ).setVisibility( View.GONE );
				}
			}

			if( this.repeat_buy_dona ){
				findViewById( R.id.i_btn_gacha_buy_dona ).setVisibility( View.VISIBLE );
			}else{
				findViewById( R.id.i_btn_gacha_buy_dona ).setVisibility( View.GONE );
			}
		}

		// The disabled ticket button takes the ticket slot when neither ticket option is showing;
		// this class only ever sets it visible.
		if( findViewById( R.id.i_btn_gacha_buy_ticket ).getVisibility() == View.GONE &&
			findViewById( R.id.i_btn_gacha_ticket_purchase ).getVisibility() == View.GONE ){
			findViewById( R.id.i_btn_gacha_ticket_purchase_disable ).setVisibility( View.VISIBLE );
		}

	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();

		// Clears the manager from an earlier attach before building a new one bound to the current
		// window.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		this.rmpManager = new RmpManager(this.context, this.getWindow() );

		// A count of 0 shows the first-purchase message and any other count the repeat-buy
		// message; both format the price into the text.
		if( this.buyCount == 0 ){
			((TextView)this.findViewById(R.id.i_txt_purchase_desc)).setText(this.getString(R.string.m_want_to_purchase_01, this.price));
		}else{
			((TextView)this.findViewById(R.id.i_txt_purchase_desc)).setText(this.getString(R.string.f_gacha_repeat_buy_dona, this.price));
		}

		((TextView)this.findViewById(R.id.i_txt_desc)).setText(this.getString(R.string.m_not_include_gacha_ticket));

		// レイアウトの再調整
		fitLayout();

	}

	private void fitLayout(){

		{
			View view = findViewById(R.id.i_lay_bg);
			// For example, at 1080 pixels wide the scale is 1.6875, so this background becomes
			// 823x1299 after truncation.
			LayoutUtil.setSize(LayoutType.FRAME, view, (int) (mFactorSW * 488), (int) (mFactorSW * 770));
			LayoutUtil.setMargin(LayoutType.FRAME, view, (int) (mFactorSW * 12), (int) (mFactorSW * 18), (int) (mFactorSW * 12), 0);

			((IAbsoluteActivity)this.getOwnerActivity()).setBackgroundAssetFilename(view,
					PC_ItemFolderPolicy.getImagePathImage2InventoryLuckyUpGacha("bg_luckyup_popup_001"));
		}
		{
			View view = findViewById(R.id.i_img_step);
			LayoutUtil.setSize(LayoutType.FRAME, view, (int) (mFactorSW * 488), (int) (mFactorSW * 380));

			String fileStr = "";
			// For example, buyCount 13 gives img_luckyup_rotation_3, exactly 10 gives
			// img_luckyup_rotation_0, and 7 gives img_luckyup_7.
			if( this.buyCount >= ONE_AROUND_COUNT ){
				fileStr = "img_luckyup_rotation_" + this.buyCount%ONE_AROUND_COUNT;
			}else{
				fileStr = "img_luckyup_" + this.buyCount;
			}

			((IAbsoluteActivity)this.getOwnerActivity()).setBackgroundAssetFilename(view, PC_ItemFolderPolicy.getImagePathImage2InventoryLuckyUpGacha( fileStr ));
		}
		{
			View view = findViewById(R.id.i_lay_buttons);
			LayoutUtil.setMargin(LayoutType.FRAME, view, -100000, -100000, -100000, (int) (mFactorSW * 40));

			((TextView)this.findViewById(R.id.i_txt_purchase_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26));

			RecyclableButton recyclableButton;
			recyclableButton = (RecyclableButton)this.findViewById(R.id.i_btn_gacha_buy_dona);
			LayoutUtil.setSize(LayoutType.LINEAR, recyclableButton, (int) (mFactorSW * 279), (int) (mFactorSW * 78));
			LayoutUtil.setPosition(LayoutType.LINEAR, recyclableButton, -100000, (int) (mFactorSW * 7));

			// Only the second of the four drawables differs, using the on image.
			recyclableButton.setBackground(
											R.drawable.btn_gacha_buy_dona_new_off,
											R.drawable.btn_gacha_buy_dona_new_on,
											R.drawable.btn_gacha_buy_dona_new_off,
											R.drawable.btn_gacha_buy_dona_new_off
			);

					// Reuses this block's view variable for the description text, which sits 40
					// design pixels below the dona button.
					view = findViewById(R.id.i_txt_desc);
			LayoutUtil.setPosition(LayoutType.LINEAR, view, -100000, (int) (mFactorSW * 40));

			((TextView)this.findViewById(R.id.i_txt_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26));

			recyclableButton = (RecyclableButton)this.findViewById(R.id.i_btn_gacha_buy_ticket);
			LayoutUtil.setSize(LayoutType.LINEAR, recyclableButton, (int) (mFactorSW * 279), (int) (mFactorSW * 78));
			LayoutUtil.setPosition(LayoutType.LINEAR, recyclableButton, -100000, (int) (mFactorSW * 7));
			recyclableButton.setBackground(
											R.drawable.btn_gacha_buy_ticket_new_off,
											R.drawable.btn_gacha_buy_ticket_new_on,
											R.drawable.btn_gacha_buy_ticket_new_off,
											R.drawable.btn_gacha_buy_ticket_new_off
			);

			recyclableButton = (RecyclableButton)this.findViewById(R.id.i_btn_gacha_ticket_purchase);
			LayoutUtil.setSize(LayoutType.LINEAR, recyclableButton, (int) (mFactorSW * 279), (int) (mFactorSW * 78));
			LayoutUtil.setPosition(LayoutType.LINEAR, recyclableButton, -100000, (int) (mFactorSW * 7));
			recyclableButton.setBackground(
											R.drawable.btn_gachaken_buy_off,
											R.drawable.btn_gachaken_buy_on,
											R.drawable.btn_gachaken_buy_off,
											R.drawable.btn_gachaken_buy_off
			);

			recyclableButton = (RecyclableButton)this.findViewById(R.id.i_btn_gacha_ticket_purchase_disable);
			LayoutUtil.setSize(LayoutType.LINEAR, recyclableButton, (int) (mFactorSW * 279), (int) (mFactorSW * 78));
			LayoutUtil.setPosition(LayoutType.LINEAR, recyclableButton, -100000, (int) (mFactorSW * 7));
			// The disabled button gets the same image in all four slots.
			recyclableButton.setBackground(
											R.drawable.button_gachaken_disabled_off,
											R.drawable.button_gachaken_disabled_off,
											R.drawable.button_gachaken_disabled_off,
											R.drawable.button_gachaken_disabled_off
			);

			// Sized like the confirm button in BuyGachaDialog, at 72x78 design pixels with the
			// same margins.
			LayoutUtil.setSize(LayoutType.FRAME, this.findViewById(R.id.i_btn_close_pop), (int) (mFactorSW * 72), (int) (mFactorSW * 78));
			LayoutUtil.setMargin(LayoutType.FRAME, this.findViewById(R.id.i_btn_close_pop), -100000, -100000, (int) (mFactorSW * -1), (int) (mFactorSW * -20));

		}

	}

}
