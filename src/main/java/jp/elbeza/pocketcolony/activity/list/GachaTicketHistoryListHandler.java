/*
 * Builds the screen that lists used gacha tickets and loads its first page from the server. The
 * list view is wrapped under a column header and framed by a top bar with a ticket count, an
 * optional header and a footer of owned/used buttons. initList sets the background and empty view,
 * then calls fetchGachaTicketHistoryList. That call runs a GachaThread against
 * "/rpc/gacha/usedticketlist", and its default listener rebuilds the adapter on the UI thread.
 * That listener writes to txtTicketCount and emptyTxt, so getTop and fitLayoutEmptyView (called
 * from initList) must already have assigned those fields when a result arrives.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.GachaTicketHistoryAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * List UI handler whose layout depends on the planet type read from PocketColonyDirector, split
 * into the main planet, NAGUSAME and every other type.
 */
public class GachaTicketHistoryListHandler extends AbstractBaseListUIHandler {

	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private TextView emptyTxt;
	private TextView txtTicketCount;

	/**
	 * Page size sent as "rowcnt"; initList requests rows starting at offset 0 with this count.
	 */
	private int RECORED_PER_PAGE = 10;

	/**
	 * Cached once in the constructor; decides the title bitmap, the header note button,
	 * getHeader's result and the main background.
	 */
	private boolean mainplanet;

	/**
	 * Last result kept by the default listener; after a successful load it is never null, since a
	 * missing payload is replaced by an empty result.
	 */
	private GachaM.TicketHistoryResult historyList;

	public GachaTicketHistoryListHandler() {
		PocketColonyDirector.PLANET_TYPE planetType = PocketColonyDirector.getInstance().getPlanetType();
		mainplanet = (planetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN);
	}
	@Override
	public void finalize() {
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Interface.
	//////////////////////////////////////////////////////////////////////////////////////////
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... os) {
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Override.
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public Bitmap getTitleBitmap() {
		// Only the main planet gets a title bitmap; on other planets the NAGUSAME header drawn by
		// fitHeaderLayout carries its own title image.
		if (mainplanet) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_gacha_ticket);
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// View getter.
	//////////////////////////////////////////////////////////////////////////////////////////
	public View getTop() {
		// Inflating against a throwaway LinearLayout with attachToRoot false gives the root
		// LinearLayout layout params without attaching it anywhere.
		LinearLayout layout =
				(LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_history_list,
						new LinearLayout(getBaseContext()), false);

		((TextView)layout.findViewById(R.id.i_txt_title)).setText(getString(R.string.l_gacha_ticket_history_used));
		// Kept so the fetch listener can later write the ticket count into this view.
		txtTicketCount = (TextView)layout.findViewById(R.id.i_txt_ticket_count);

		return fitTopLayout(layout);
	}
	
	public View getBody(View listView) {
		if (mainplanet) {
			mBtnHeaderNote.setVisibility(View.VISIBLE);
		}

		// The body view is built with the SETTING_DONAHISTORY_LIST id and shares mRmpManager with
		// the rest of the screen.
		CommonListBodyView commonlayoutBody =
				new CommonListBodyView(getActivity(), AbstractBaseListUIHandler.ListId.SETTING_DONAHISTORY_LIST, mRmpManager);
		
		// Side margins scale with mFactorSW and are truncated by the int cast, e.g. a factor of
		// 1.5 gives 15*1.5 = 22.5, so 22 px.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME ,commonlayoutBody.findViewById(R.id.bg_popuplist),
				(int)(15.0*mFactorSW), -100000, (int)(15.0*mFactorSW), -100000);
		
		commonlayoutBody.setBgTopVisibility(View.GONE);
		commonlayoutBody.setBgBottomVisibility(View.GONE);

		// ll first points at the body's content area so its bottom margin can be zeroed; when a
		// list view is given, the field is reassigned below to the new wrapper.
		ll = (LinearLayout)commonlayoutBody.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.bottomMargin = (int)(0*mFactorSW);
		ll.setLayoutParams(fllp);

		// Without a list view only the framed background is returned.
		if (listView != null) {

			((ListView)listView).setSelector(new ColorDrawable(Color.TRANSPARENT));
			((ListView)listView).setDivider(null);

			// Vertical wrapper: the column header on top, then the list taking the remaining
			// height.
			ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout layout = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(
						R.layout.top_bankbook, new LinearLayout(getBaseContext()), false);
			fitLayoutBodyHeader(layout);
			LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Column header size at factor 1.0 is 558 x 42 px; at 2.0 it is 1116 x 84.
			llLayout.width = (int)(558*mFactorSW);
			llLayout.height = (int)(42*mFactorSW);
			ll.addView(layout, llLayout);

			llLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 with MATCH_PARENT lets the list fill whatever height the column header
			// leaves.
			llLayout.weight = 1;
			llLayout.setMargins((int)(2*mFactorSW), (int)(2*mFactorSW), (int)(2*mFactorSW), (int)(2*mFactorSW));
			ll.addView(listView, llLayout);

			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START);
			// The wrapper is inset 41 scaled px from the left and right of the body frame, with no
			// top or bottom inset.
			listFllp.setMargins((int)(41*mFactorSW), (int)(0*mFactorSW), (int)(41*mFactorSW), (int)(0*mFactorSW));
			commonlayoutBody.addView(ll, listFllp);
		}

		return commonlayoutBody;
	}
	
	public View getHeader() {
		// Main planet has no header; other planets get fitHeaderLayout's result, which is also
		// null for any planet that is not NAGUSAME.
		if (mainplanet) {
			return null;
		}
		LinearLayout layout =
				(LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_2_ticket_list,
						new LinearLayout(getBaseContext()), false);
		return fitHeaderLayout(layout);
	}

	public View getFooter() {
		FrameLayout layout =
				(FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gacha_ticket_history_list,
						new LinearLayout(getBaseContext()), false);
		return fitFooterLayout(layout);
	}

	public View getBottom() {
		return null;
	}

	public void initList(ListView listView, Bundle bundle) {

		// Zero animations suppress the activity transition when this list opens.
		this.overridePendingTransition(0, 0);

		// Re-read here because mainplanet cannot tell NAGUSAME apart from other non-main planets;
		// those other planets keep the default background.
		PocketColonyDirector.PLANET_TYPE planetType = PocketColonyDirector.getInstance().getPlanetType();
		if (mainplanet) {
			setBackgroundAssetFilename(getBackground(), "ja/image2/gachacollection/renewal/bg_gachalist1136@2x.png");
		} else if (planetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathNagusamaGacha("bgi_nagusame_wall"));
		}

		// 履歴なし.
		RelativeLayout rl;
		// Shared empty-state layout, filled in by fitLayoutEmptyView with the no-history message.
		rl = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text,
				new LinearLayout(getBaseContext()), false);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts hidden; after setEmptyView the ListView shows it only while its adapter has no
		// items, so nothing appears before data is set.
		rl.setVisibility(View.GONE);
		fitLayoutEmptyView(rl);
		((ViewGroup) listView.getParent()).addView(rl);
		listView.setEmptyView(rl);

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider height scales too, e.g. 4 * 1.5 = 6 px.
		listView.setDividerHeight((int)(4*mFactorSW));

		// チケット使用履歴 一覧取得.
		fetchGachaTicketHistoryList(0, RECORED_PER_PAGE, null, true);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Util.
	//////////////////////////////////////////////////////////////////////////////////////////
	public void fetchGachaTicketHistoryList(long rownum, long recored, final PocketColonyCompleteListener listener, boolean isNewList){
		// Each call builds its own GachaThread, so every page request is a separate background
		// run.
		GachaThread gachaT = new GachaThread("/rpc/gacha/usedticketlist");
		gachaT.addParam("rowno", rownum);
		gachaT.addParam("rowcnt", recored);
		gachaT.addParam("optionno", 0);
		// The planet is sent as its enum ordinal, so reordering PLANET_TYPE changes the number
		// sent to the server.
		gachaT.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		// A caller-supplied listener replaces the default handling entirely, so historyList, the
		// adapter and the count text are then left untouched.
		if (listener != null){
			gachaT.setCompleteListener(listener);
		} else {
			final PocketColonyCompleteListener innerlistener = new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					
					// Work is posted with runOnUiThread so every view update happens on the UI
					// thread, whichever thread calls onCompleteAction.
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							// The loading indicator is hidden on both the success and the failure
							// path.
							showLoading(false, "");
							if (result.success == true) {
								historyList = (GachaM.TicketHistoryResult)result.getResultData();
								// A successful call with no payload becomes an empty result, so
								// the adapter and count text still get a valid object.
								if (historyList == null) {
									historyList = new GachaM.TicketHistoryResult();
									historyList.items = new ArrayList<GachaM.TicketHistoryResult.TicketItem>();
								}
								// Loader 追加
								if (historyList.rowno > -1){
									GachaM.TicketHistoryResult.TicketItem item = new GachaM.TicketHistoryResult.TicketItem();
									item.ui_loader = true;
									historyList.items.add(item);
								}
								// Only the message text is made visible; whether its container
								// shows is still decided by the ListView's empty-view handling.
								emptyTxt.setVisibility(View.VISIBLE);

								// A fresh adapter replaces the old list data on every
								// default-listener completion.
								setNewListData(new GachaTicketHistoryAdapter(getActivity(),
										historyList, GachaTicketHistoryListHandler.this, false));
								// The count shown comes from the result's cnt field, formatted
								// through the l_gacha_ticket_list_header string.
								txtTicketCount.setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header, historyList.cnt));
							} else {
								// On failure a notification dialog with a load-failure title and
								// message is shown under id 58764, and the previous list is left
								// as it was.
								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
								showDialog(58764, bundle);
							}
						}
					});
				}
			};
			gachaT.setCompleteListener(innerlistener);
		}
		// The request starts before prepareToReceiveNewListData is called; isNewList is true for
		// the first load from initList.
		gachaT.start();

		if (isNewList){
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Event.
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean handleButtons(View v) {

		// The header note button opens a caution dialog (id 58773) with the gacha caution title
		// and message.
		if (v.getId() == R.id.i_btn_note_header){
			showDialog(58773,
					CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title),
							getString(R.string.m_gacha_coution_msg_01)));
		} else if (v.getId() == R.id.i_btn_owned){
			// The owned button is switched to its off image before opening the owned-ticket list
			// in a new CommonListActivity, flagged with from_history.
			findViewById(R.id.i_btn_owned).setBackgroundResource(R.drawable.btn_gacha_ticket_owned_off);
			Intent intent = new Intent(getActivity(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.GACHA_TICKET_LIST);
			intent.putExtra("from_history", true);
			startActivity(intent);
		}
		
		// Returns false on every path, including for ids it handled.
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// View化.
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * リストヘッダーレイアウトの調整.
	 */
	private View fitTopLayout(View v) {

		// Scales the framed header pieces: corner cells are 22 x 22 scaled px, and the side and
		// middle strips get a 22 px thickness on one axis only.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_1), (int)(15*mFactorSW), -100000, (int)(15*mFactorSW), -100000);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_2), (int)(15*mFactorSW), -100000, (int)(15*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_lt), (int)(22*mFactorSW), (int)(22*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_mt), -100000, (int)(22*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_rt), (int)(22*mFactorSW), (int)(22*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_mlt), (int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_mrt), (int)(22*mFactorSW), -100000);

		// Title box is 560 x 68 scaled px with 34 px text, e.g. 840 x 102 and 51 px at factor 1.5.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.i_txt_title), (int)(560*mFactorSW), (int)(68*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.i_txt_title), (int)(5*mFactorSW), 0, (int)(5*mFactorSW), (int)(15*mFactorSW));
		((TextView)v.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_mr_sub), (int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.bg_popuplist_ml_sub), (int)(22*mFactorSW), -100000);

		// Ticket count box is 250 x 44 scaled px with 20 px text, and 15 px right padding so the
		// text stays off the edge.
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,v.findViewById(R.id.i_txt_ticket_count), (int)(250*mFactorSW), (int)(44*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE,v.findViewById(R.id.i_txt_ticket_count), -100000, (int)(15*mFactorSW), (int)(5*mFactorSW), (int)(15*mFactorSW));
		((TextView)v.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*mFactorSW));
		v.findViewById(R.id.i_txt_ticket_count).setPadding(0, 0, (int)(15*mFactorSW), 0);

		return v;
	}

	private void fitLayoutBodyHeader(View v)
	{
		// Date column is 140 scaled px wide; the second divider and the count column are hidden,
		// which leaves date and description.
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_txt_date),(int)(140*mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_bank_h_line_1),(int)(1*mFactorSW));
		v.findViewById(R.id.ti_bank_h_line_2).setVisibility(View.GONE);
		v.findViewById(R.id.ti_txt_cnt).setVisibility(View.GONE);

		((TextView)v.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		((TextView)v.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		((TextView)v.findViewById(R.id.ti_txt_cnt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
	}

	/**
	 * リストフッターレイアウトの調整.
	 */
	private View fitFooterLayout(View v) {

		// Footer margins are 15 scaled px on the left, right and bottom.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_footer), (int)(15*mFactorSW), -100000, (int)(15*mFactorSW), (int)(15*mFactorSW));

		RecyclableButton btnOwned = (RecyclableButton) v.findViewById(R.id.i_btn_owned);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnOwned, (int)(308 * mFactorSW), (int)(150*mFactorSW));
		// The owned button uses the off image for its third state and the on image for the other
		// three.
		btnOwned.setBackground(R.drawable.btn_gacha_ticket_owned_on, R.drawable.btn_gacha_ticket_owned_on,
				R.drawable.btn_gacha_ticket_owned_off, R.drawable.btn_gacha_ticket_owned_on);

		RecyclableButton btnUsed = (RecyclableButton) v.findViewById(R.id.i_btn_used);
		// The used button shows the same image in all four states and is left unselected, so it
		// stays visibly active on this screen.
		btnUsed.setBackground(R.drawable.btn_gacha_ticket_used_on, R.drawable.btn_gacha_ticket_used_on,
				R.drawable.btn_gacha_ticket_used_on, R.drawable.btn_gacha_ticket_used_on);
		btnUsed.setSelected(false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnUsed, (int)(306 * mFactorSW), (int)(150*mFactorSW));

		return v;
	}

	/**
	 * リストヘッダーレイアウトの調整.
	 */
	private View fitHeaderLayout(View v) {
		
		// Only NAGUSAME gets a laid-out header; every other planet type returns null.
		PocketColonyDirector.PLANET_TYPE planetType = PocketColonyDirector.getInstance().getPlanetType();
		// なぐさめ.
		if (planetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			
			// Backgrounds go through the RmpManager rather than being set directly on the views.
			getRmpManager().addBackgroundBitmap(v.findViewById(R.id.i_lay_title), R.drawable.bgi_list_nagusame_header);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.i_lay_title), -100000, (int)(116*mFactorSW));

			getRmpManager().addBackgroundBitmap(v.findViewById(R.id.i_common_title), R.drawable.bgi_title_gacha_ticket2);
			// Title image is 166 x 56 scaled px, and the note button beside it is 70 x 74.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,v.findViewById(R.id.i_common_title), -100000, (int)(10*mFactorSW), (int)(166*mFactorSW), (int)(56*mFactorSW));

			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,v.findViewById(R.id.i_btn_note_header), (int)(10*mFactorSW), (int)(10*mFactorSW), (int)(70*mFactorSW), (int)(74*mFactorSW));
			// The close button is 72 x 78 scaled px, placed 10 px from the top and 18 px from the
			// right.
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_btn_close_header),
					-100000, (int)(10*mFactorSW), (int)(18*mFactorSW), -100000, (int)(72*mFactorSW), (int)(78*mFactorSW));

			return v;
		}
		return null;
	}

	void fitLayoutEmptyView(View v)
	{
		// Stores emptyTxt for the fetch listener; casting its params requires the message view's
		// parent to be a LinearLayout.
		emptyTxt = (TextView)v.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)emptyTxt.getLayoutParams();
		// Message sits 40 scaled px in from the left, top and right, with no bottom margin.
		lllp.setMargins((int)(40*mFactorSW), (int)(40*mFactorSW), (int)(40*mFactorSW), 0);
		emptyTxt.setLayoutParams(lllp);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));

		// The empty message comes from the i_list_emp_dona_none string resource.
		emptyTxt.setText(R.string.i_list_emp_dona_none);

	}

}
