/*
 * Builds the gacha ticket list screen: the top, body, footer and header views are inflated and
 * sized by scaling fixed pixel values with mFactorSW. initList picks a background by planet type,
 * installs an empty view and starts the first fetch. fetchGachaTicketList asks
 * GachaThread.ticketList for a page and, on the UI thread, wraps the result in a
 * GachaTicketListAdapter. The callback writes to txtTicketCount, layEmpty and txtEmpty, so getTop
 * and initList must run before a response arrives. The server's description text is kept for the
 * note dialog and passed on to the ticket history screen.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.GachaTicketListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * ガチャチケットリスト画面
 *
 */
public class GachaTicketListHandler extends AbstractBaseListUIHandler {
	/**
	 * Extras key read in initList; when it is present and true, the screen opens with
	 * overridePendingTransition(0, 0), so no transition animation plays.
	 */
	public static final String DATA_KEY_FROM_TICKET_HISTORY = "from_history";
	/**
	 * Page size, sent as the first argument of every ticketList request.
	 */
	private static final int RECORED_PER_PAGE = 10;

	/**
	 * Assigned in getTop; a successful fetch writes the owned-ticket count into it.
	 */
	private TextView txtTicketCount;
	
	/**
	 * Inflated in initList, added to the list's parent and set as the list's empty view; the fetch
	 * callback shows it when the response has no item list.
	 */
	private RelativeLayout layEmpty;
	private TextView txtEmpty;
	
	/**
	 * Obtained in initList before the first fetch and handed to every adapter built from a
	 * response.
	 */
	private ImageCacheManager cacheManager;
	
	/**
	 * Paging values sent with each ticketList request; they start at 0, 0 and 0.
	 */
	private long mLastRowNo = 0;
	private long mLastBRowNo = 0;
	private int mBRowCnt = 0;
	/**
	 * Evaluated once, when the handler is built, from the director singleton; getTitleBitmap,
	 * getBody, getHeader and initList all branch on this stored value.
	 */
	private boolean mainplanet = PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_MAIN;
	/**
	 * Notice text from the latest response that carried a non-empty description; an empty one
	 * keeps the earlier value. Shown by the note button and passed to the history screen.
	 */
	private String description;
	
	
	@Override
	public void finalize() {
	}

	@Override
	public Bitmap getTitleBitmap() {		
		// Only the main planet gets a title bitmap; other planets get null and show their title
		// image through the header built in fitHeaderLayout.
		if(mainplanet) {
			return BitmapFactory.decodeResource(getResources(),
					R.drawable.bgi_title_gacha_ticket);
		}
		return null;
	}

	@Override
	public View getTop() {
		// A throwaway LinearLayout is given as parent with attachToRoot false, so the root's
		// layout attributes are read as LinearLayout params without attaching the view.
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.hdr_gacha_ticket_history_list, new LinearLayout(getBaseContext()), false);
		
		TextView txt = (TextView) view.findViewById(R.id.i_txt_title);
		txt.setText(getString(R.string.l_gacha_ticket_history_owned));
		
		txtTicketCount = (TextView) view.findViewById(R.id.i_txt_ticket_count);
		view.findViewById(R.id.i_view_line).setVisibility(View.VISIBLE);
		
		return fitTopLayout(view);
	}

	@Override
	public View getBody(View viewBodyJustifyHeader) {
		if(mainplanet) {
			// mBtnHeaderNote is made visible only on the main planet here; on other planets the
			// note button sits in the header instead.
			mBtnHeaderNote.setVisibility(View.VISIBLE);
		} 
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, new FrameLayout(getBaseContext()), false); 
		FrameLayout layMiddle = (FrameLayout) view.findViewById(R.id.bg_popuplist_mid);
		// The view passed in goes inside the middle frame, and fitBodyLayout then sizes the
		// frame's side pieces around it.
		layMiddle.addView(viewBodyJustifyHeader);
		view = fitBodyLayout(view);
		return view;
	}

	@Override
	public View getFooter() {
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.ftr_gacha_ticket_history_list, new LinearLayout(getBaseContext()), false);
		view = fitFooterLayout(view);
		return view;
	}

	@Override
	public View getHeader() {
		// The main planet has no header; other planets get one from fitHeaderLayout, which can
		// itself return null for planet types it does not handle.
		if(mainplanet) {
			return null;
		}
		View hdr  = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_2_ticket_list, 
				new LinearLayout(getBaseContext()), false);
		hdr = fitHeaderLayout(hdr);
		return hdr;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void initList(ListView lstView, Bundle extras) {
		if(extras != null) {
			if (extras.containsKey(DATA_KEY_FROM_TICKET_HISTORY)) {
				boolean from_history = extras.getBoolean(DATA_KEY_FROM_TICKET_HISTORY,
						false);
				if (from_history == true) {
					overridePendingTransition(0, 0);
				}
			}
		}
		
		PLANET_TYPE planetType = PocketColonyDirector.getInstance()
				.getPlanetType();
		// Main planet uses a fixed asset path, NAGUSAME its own wall image, and DOG and CAT share
		// one pet image; any other planet type leaves the background unset.
		if(mainplanet) {
			setBackgroundAssetFilename(
					getBackground(),
					"ja/image2/gachacollection/renewal/bg_gachalist1136@2x.png");
		}else if (planetType == PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			setBackgroundAssetFilename(
					getBackground(),
					PC_ItemFolderPolicy
					.getImagePathNagusamaGacha("bgi_nagusame_wall"));
		 } else if (planetType == PLANET_TYPE.PLANET_TYPE_DOG
					|| planetType == PLANET_TYPE.PLANET_TYPE_CAT) {
				setBackgroundAssetFilename(
						getBackground(),
						PC_ItemFolderPolicy
								.getImagePathPetGacha("bg_pet_gacha_ticket"));
		}
		
		// A transparent selector keeps tapped rows from highlighting. Divider height scales too:
		// with mFactorSW 1.5, 4 becomes 6 px.
		lstView.setSelector(new ColorDrawable(0));
		lstView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		lstView.setDividerHeight((int)(4 * mFactorSW));
		

		//----------------------------------------
		// emptyview
		//----------------------------------------
		layEmpty = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_gacha_ticket_history_list, new LinearLayout(getBaseContext()), false);
		// MATCH_PARENT makes the message fill the list area. It is added to the list's parent
		// before setEmptyView because ListView only toggles the empty view's visibility and does
		// not add it to the view tree.
		layEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layEmpty = (RelativeLayout) fitLayoutEmptyView(layEmpty);
		ViewGroup viewParent = (ViewGroup) lstView.getParent();
		viewParent.addView(layEmpty);
		lstView.setEmptyView(layEmpty);
		
		
		// The cache manager has to be set before fetching, because the adapter built in the
		// callback receives it.
		cacheManager = ImageCacheManager.getInstance(getActivity());
		// The first fetch passes true, so the loading prompt shows and a failed load opens the
		// error dialog.
		fetchGachaTicketList(true);
	}

	/**
	 * Issues one ticketList request and returns at once; the listener handles the reply.
	 * showLoading controls two things: whether the loading prompt is shown once the request is
	 * sent, and whether a failed result shows the error dialog. With false, a failure is ignored.
	 */
	public void fetchGachaTicketList(final boolean showLoading) {
		GachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, 0, mLastBRowNo, mBRowCnt, new PocketColonyListener(getActivity(), false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				// All view work is posted with runOnUiThread, so it happens on the UI thread
				// whatever thread delivers onComplete.
				runOnUiThread(()->{
					showLoading(false, "");
					// Both a success flag and non-null data are needed; a success with null data
					// falls through to the failure branch.
					if (result.isSuccess() && data != null) {
						final GachaM.TicketListResultData resultData = (GachaM.TicketListResultData)data;
						if (!TextUtils.isEmpty(resultData.description)) {
							description = resultData.description;
						}
						if (resultData.items != null) {
							// When either cursor is above -1, a dummy row with ui_loader set goes
							// at the end, so the adapter can show a loading row. For example,
							// rowno 42 with browno -1 adds the row, while -1 and -1 add none.
							if (resultData.rowno > -1 || resultData.browno > -1) {
								GachaM.TicketListResultData.Item dummy = new GachaM.TicketListResultData.Item();
								dummy.ui_loader = true;
								resultData.items.add(dummy);
							}
							// Each response builds a new adapter that replaces the list data; it
							// does not append to the earlier list.
							GachaTicketListAdapter adapter = new GachaTicketListAdapter(getActivity(), resultData.items, resultData.rowno, cacheManager, false, resultData.browno, resultData.browcnt);
							setNewListData(adapter);
							// The total from the response is formatted into the header string; a
							// cnt of 3 fills the string resource's placeholder with 3.
							txtTicketCount.setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header, resultData.cnt));
						} else {
							// データがない
							layEmpty.setVisibility(View.VISIBLE);
							txtEmpty.setVisibility(View.VISIBLE);
						}
					} else if (showLoading) {
						final Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
						showDialog(58764, bundle);
					}
				});
			}
			
		});
		
		if (showLoading) {
			// The prompt is requested after the request is issued; the callback's
			// showLoading(false, "") clears it.
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean handleButtons(View view) {
		if (view.getId() == R.id.i_btn_note_header) {
			// With no description loaded yet, or none from the server, the note button does
			// nothing.
			if (TextUtils.isEmpty(description)) {
				return false;
			}
			final Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), this.description);
			showDialog(58773, bundle);
		} else if (view.getId() == R.id.i_btn_used) {
			// The used tab's background switches to its off image before the history list opens.
			// The list id and current description go to CommonListActivity as extras. Every path
			// returns false.
			findViewById(R.id.i_btn_used).setBackgroundResource(R.drawable.btn_gacha_ticket_used_off);
			final Intent intent = new Intent(getActivity(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.GACHA_TICKET_HISTORY_LIST);
			intent.putExtra("description", description);
			startActivity(intent);
		}
		return false;
	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object ... args) {
	}
	
	private View fitTopLayout(View view) {
		View layoutMain1 = view.findViewById(R.id.bg_popuplist_1);
		// Every size and margin is a fixed pixel value times mFactorSW; for example, the 22 px
		// corner pieces become 33 px when mFactorSW is 1.5.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layoutMain1, (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		
		View layoutMain2 = view.findViewById(R.id.bg_popuplist_2);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layoutMain2, (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		
		View topLeft = view.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, topLeft, (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		
		View topMid = view.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, topMid, -100000, (int)(22 * mFactorSW));
		
		View topRight = view.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, topRight, (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		
		View topLeftMid = view.findViewById(R.id.bg_popuplist_mlt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, topLeftMid, (int)(22 * mFactorSW), -100000);
		
		View topRightMid = view.findViewById(R.id.bg_popuplist_mrt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, topRightMid, (int)(22 * mFactorSW), -100000);
		
		View lineView = view.findViewById(R.id.i_view_line);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, lineView, -100000, (int)(4 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, lineView, (int)(2 * mFactorSW), -100000, (int)(2 * mFactorSW), -100000);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.i_txt_title);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtTitle, (int)(560 * mFactorSW), (int)(68 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtTitle, (int)(5 * mFactorSW), 0, (int)(5 * mFactorSW), (int)(15 * mFactorSW));
		// COMPLEX_UNIT_PX applies the already-scaled value as raw pixels, so no further scaling is
		// added on top.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));
		
		View subMidRight = view.findViewById(R.id.bg_popuplist_mr_sub);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, subMidRight, (int)(22 * mFactorSW), -100000);
		
		View subMidLeft = view.findViewById(R.id.bg_popuplist_ml_sub);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, subMidLeft, (int)(22 * mFactorSW), -100000);
		
		TextView textCnt = (TextView) view.findViewById(R.id.i_txt_ticket_count);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, textCnt, (int)(250 * mFactorSW), (int)(44 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, textCnt, -100000, (int)(15 * mFactorSW), (int)(5 * mFactorSW), (int)(15 * mFactorSW));
		textCnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
		textCnt.setPadding(0, 0, (int)(15 * mFactorSW), 0);
		
		return view;
	}
	
	private View fitBodyLayout(View view) {
		View layoutMidMid = view.findViewById(R.id.bg_popuplist_middle);
		// Only the body's side columns and middle margins are scaled; the list inside keeps its
		// own layout.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, layoutMidMid, (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		
		View layoutMidLeft = view.findViewById(R.id.bg_popuplist_ml);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layoutMidLeft, (int)(22 * mFactorSW), -100000);
		
		View layoutMidRight = view.findViewById(R.id.bg_popuplist_mr);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layoutMidRight, (int)(22 * mFactorSW), -100000);
		
		return view;
	}

	private View fitFooterLayout(View view) {
		View layoutMain = view.findViewById(R.id.i_lay_footer);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, layoutMain, (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), (int)(15 * mFactorSW));

		RecyclableButton btnLeft = (RecyclableButton) view.findViewById(R.id.i_btn_owned);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnLeft, (int)(308 * mFactorSW), (int)(150 * mFactorSW));
		// The owned button gets the same drawable for all four setBackground arguments, so it
		// always looks the same. The used button differs only in its third argument.
		btnLeft.setBackground(R.drawable.btn_gacha_ticket_owned_on, R.drawable.btn_gacha_ticket_owned_on, R.drawable.btn_gacha_ticket_owned_on, R.drawable.btn_gacha_ticket_owned_on);
		btnLeft.setSelected(false);
		
		RecyclableButton btnRight = (RecyclableButton) view.findViewById(R.id.i_btn_used);
		btnRight.setBackground(R.drawable.btn_gacha_ticket_used_on, R.drawable.btn_gacha_ticket_used_on, R.drawable.btn_gacha_ticket_used_off, R.drawable.btn_gacha_ticket_used_on);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnRight, (int)(306 * mFactorSW), (int)(150 * mFactorSW));
		
		return view;
	}

	private View fitHeaderLayout(View view) {
		// The three handled planet types differ only in background drawables, bar height (116 for
		// NAGUSAME, 108 for DOG and CAT) and title image size. Note and close button sizes are the
		// same in every branch.
		View layoutMain = view.findViewById(R.id.i_lay_title);
		PLANET_TYPE planetType = PocketColonyDirector.getInstance()
				.getPlanetType();
		if (planetType == PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_list_nagusame_header);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layoutMain,
					-100000, (int) (116 * mFactorSW));
			layoutMain = view.findViewById(R.id.i_common_title);
			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_title_gacha_ticket2);
			// Title size for NAGUSAME; with mFactorSW 1.5 this gives 249 by 84 px.
			int w = (int) (166 * mFactorSW);
			int h = (int) (56 * mFactorSW);
			int mgnLeft = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					layoutMain, -100000, mgnLeft, w, h);

			View header = view.findViewById(R.id.i_btn_note_header);
			w = (int) (70 * mFactorSW);
			h = (int) (74 * mFactorSW);
			mgnLeft = (int) (10 * mFactorSW);
			int mgnTop = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					header, mgnLeft, mgnLeft, w, h);

			header = view.findViewById(R.id.i_btn_close_header);
			int mgnRight = (int) (18 * mFactorSW);
			w = (int) (72 * mFactorSW);
			h = (int) (78 * mFactorSW);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, header,
					-100000, mgnTop, mgnRight,
					-100000, w, h);
		} else if (planetType == PLANET_TYPE.PLANET_TYPE_DOG) {

			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_list_header_pet);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layoutMain,
					-100000, (int) (108 * mFactorSW));
			
			layoutMain = view.findViewById(R.id.i_common_title);
			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_title_pet_gacha_ticket);
			int w = (int) (292 * mFactorSW);
			int h = (int) (55 * mFactorSW);
			int mgnLeft = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					layoutMain, -100000, mgnLeft, w, h);

			View header = view.findViewById(R.id.i_btn_note_header);
			w = (int) (70 * mFactorSW);
			h = (int) (74 * mFactorSW);
			mgnLeft = (int) (10 * mFactorSW);
			int mgnTop = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					header, mgnLeft, mgnLeft, w, h);

			header = view.findViewById(R.id.i_btn_close_header);
			int mgnRight = (int) (18 * mFactorSW);
			w = (int) (72 * mFactorSW);
			h = (int) (78 * mFactorSW);
			
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, header,
					-100000, mgnTop, mgnRight,
					-100000, w, h);

		} else if (planetType == PLANET_TYPE.PLANET_TYPE_CAT) {

			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_list_header_pet_cat);

			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, layoutMain,
					-100000, (int) (108 * mFactorSW));
			
			layoutMain = view.findViewById(R.id.i_common_title);
			getRmpManager().addBackgroundBitmap(layoutMain,
					R.drawable.bgi_title_cat_gacha_ticket);
			int w = (int) (243 * mFactorSW);
			int h = (int) (76 * mFactorSW);
			int mgnLeft = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					layoutMain, -100000, mgnLeft, w, h);

			View header = view.findViewById(R.id.i_btn_note_header);
			w = (int) (70 * mFactorSW);
			h = (int) (74 * mFactorSW);
			mgnLeft = (int) (10 * mFactorSW);
			int mgnTop = (int) (10 * mFactorSW);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					header, mgnLeft, mgnLeft, w, h);

			header = view.findViewById(R.id.i_btn_close_header);
			int mgnRight = (int) (18 * mFactorSW);
			w = (int) (72 * mFactorSW);
			h = (int) (78 * mFactorSW);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, header,
					-100000, mgnTop, mgnRight,
					-100000, w, h);

		} else { 
			// For any planet type not listed, no header is built and null is returned.
			view = null;
		}
		return view;
	}

	private View fitLayoutEmptyView(View view) {
		// Keeps the message view in txtEmpty so the fetch callback can show it; the text is fixed
		// to the not-owned string at 24 px scaled.
		txtEmpty = (TextView) view.findViewById(R.id.i_txt_message);
		txtEmpty.setText(R.string.l_gacha_ticket_not_owned);
		txtEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		
		return view;
	}
}
