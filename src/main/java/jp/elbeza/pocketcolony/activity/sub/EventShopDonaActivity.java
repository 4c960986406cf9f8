/*
 * Shows a dimmed popup for one purchasable item, passed in the intent under ba_o_purchase, and
 * tells the caller whether the user chose to buy it. onCreate reads that PlantM.Data and scales
 * the layout to the screen width. It then fills in the name, description, artwork and price, and
 * only after that clears isBusy so that back presses can close the popup. Buying compares the item
 * price with the player's total dona from PocketColonyDirector. If the player has enough, the
 * activity finishes with result code 16; if not, a notification dialog appears whose positive
 * button starts AgeConfirmActivity for a result.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * イベントショップダイアログ
 */
public class EventShopDonaActivity extends AbstractSubActivity {	
	
	/**
	 * Set in onCreate before fitLayout and fetchItemList run; buyEvent reads its price later, when
	 * the buy button is pressed.
	 */
	protected PlantM.Data data = null;
	/**
	 * 処理がブジー状態かどうか
	 */
	private boolean isBusy = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, and the dim flag with amount 0.8
		// darkens whatever lies under the popup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
		setContentView(R.layout.scr_act_event_shop);
		
		if (getIntent()!=null && getIntent().getExtras().containsKey("ba_o_purchase")) {
			data = (PlantM.Data) getIntent().getExtras().getSerializable("ba_o_purchase");
		}
		
		fitLayout();
		fetchItemList();
		findViewById(R.id.i_lay_pop_event_shop).setVisibility(View.VISIBLE);

		// onBackPressed ignores presses until this point, so the popup cannot be closed while its
		// layout and content are still being set up.
		isBusy = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void handleButtons(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.i_btn_close: {
			onBackPressed();
			break;
		}
		case R.id.i_btn_buy: {
			buyEvent();
			break;
		}
		default: {
			super.handleButtons(view);
			break;
		}
		}
	}
	
	@Override
	protected void handlePopupButtons(View view, int dlgId, Object dlg) {
		// 37686 is the id passed as the fourth argument to makeBundle in buyEvent, so this branch
		// fires only for the positive button of the not-enough-dona dialog; every other popup
		// button falls through to the superclass.
		if ((dlgId == 37686) && (view.getId() == R.id.i_btn_positive)) {
			Intent intent = new Intent(this, AgeConfirmActivity.class);
			intent.putExtra("data_key_dona", true);
			intent.putExtra("ba_dona_not_enough", true);
			startActivityForResult(intent, 9);
			// Returning here keeps the superclass from also handling this button press.
			return;
		}
		super.handlePopupButtons(view, dlgId, dlg);
	}

	@Override
	public void onBackPressed() {
		if (isBusy == false) {
			finish();
		}
	}
	
	/**
	 * 購入処理
	 */
	private void buyEvent() {
		 // The check is strictly greater, so a price equal to the total counts as affordable; for
		 // example, price 100 with 100 dona takes the else branch and finishes with result 16.
		 if(data.purchaseInfo.price > PocketColonyDirector.getInstance().getTotalDona()){
			 showDialog(
					 58764, 
					 NotificationDialog.makeBundle(
								getString(R.string.l_not_enough_dona),
								getString(R.string.m_not_enough_dona),
								2,
								37686
					)
				);
		 }else{
			// The caller gets result code 16 with no data intent; this activity itself only
			// reports the choice.
			setResult(16);
			finish();
		 }
	}
	
	/**
	 * アイテムリスト取得
	 */
	protected void fetchItemList() {
		
		// If purchaseInfo is null, every text, image and price keeps its layout default.
		if(data.purchaseInfo != null){
			// 名前
			((TextView)findViewById(R.id.i_txt_name)).setText(data.purchaseInfo.disp);
			// 説明
			((TextView)findViewById(R.id.i_txt_desc)).setText(data.purchaseInfo.desc);
			// 背景
			if(data.purchaseInfo.actionno == BillM.ACTION_NUMS.ACTION_HAARVEST_QUICK.ordinal()){
				// The quick harvest action gets its own artwork; any other action number shows the
				// magic image.
				findViewById(R.id.i_img_bg).setBackgroundResource(R.drawable.img_quickgrow);
			}else{
				findViewById(R.id.i_img_bg).setBackgroundResource(R.drawable.img_magic);
			}
			
			findViewById(R.id.i_lay_pop_event_shop).setVisibility(View.VISIBLE);
			
			// Free items show the free button art and a price of 0, whatever purchaseInfo.price
			// holds.
			if(data.isfree){
				findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_free);
				((TextView)findViewById(R.id.i_txt_price)).setText(String.valueOf(0));
			}
			else {
				findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_buy_x);
				// The shown price field depends on the APPID string: price for the Google Market
				// build, otherwise disp_price, while buyEvent always compares price.
				if (getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET))){
				 ((TextView)findViewById(R.id.i_txt_price)).setText(String.valueOf(data.purchaseInfo.price));
				}else{
				 ((TextView)findViewById(R.id.i_txt_price)).setText(String.valueOf(data.purchaseInfo.disp_price));
				}
			}
		}
	}
	
	protected void fitLayout() {
		// Uses the same 640 pixel design width scaling; for example, a 720 pixel screen gives a
		// ratio of 1.125, so the 510x520 popup becomes 573x585 after int truncation.
		final double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop_event_shop), (int) (510 * ratio), (int) (520 * ratio));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pop), (int) (488 * ratio), (int) (500 * ratio));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (488 * ratio), (int) (180 * ratio));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), -100000, (int) (10 * ratio), -100000, -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), (int) (488 * ratio), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (488 * ratio), (int) (30 * ratio));
		
		{
			final TextView txt = ((TextView)findViewById(R.id.i_txt_name));
			// Text sizes are set in raw pixels, so they follow the same ratio as the views rather
			// than the system font scale.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * ratio));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, -100000, (int) (65 * ratio), -100000, (int) (10 * ratio));
		}
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), (int) (158 * ratio), (int) (142 * ratio));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_bg), -100000, (int) (105 * ratio), -100000, (int) (10 * ratio));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_price_bg), (int) (158 * ratio), (int) (56 * ratio));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_price_bg), -100000, (int) (260 * ratio), -100000, (int) (30 * ratio));
		
		{
			final TextView txt = (TextView)findViewById(R.id.i_txt_price);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(35 * ratio));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int) (20 * ratio), -100000, (int) (10 * ratio), (int) (5 * ratio));
		}
		{
			((ImageView) findViewById(R.id.i_img_yen)).setVisibility(View.GONE);
			// The yen icon is hidden and the dona icon shown, so the price is always paired with
			// the dona icon.
			final ImageView img = (ImageView) findViewById(R.id.i_img_dona);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, img, (int) (37 * ratio), (int) (34 * ratio));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, img, (int) (10 * ratio), -100000, -100000, -100000);
			img.setVisibility(View.VISIBLE);
		}
		{
			final TextView txt = ((TextView)findViewById(R.id.i_txt_desc));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * ratio));
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, -100000, -100000, -100000, (int) (110 * ratio));
		}
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (72* ratio), (int) (78 * ratio));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_buy), -100000, -100000, -100000, (int) (20 * ratio), (int) (278 * ratio), (int) (80 * ratio));
	}
}
