/*
 * Drives a present list screen. It builds scaled header, footer and frame views, switches between
 * the received, sent and system tabs, and loads each tab's page through a background
 * PresentThread. A finished fetch reaches onCompleteAction, which stores the list. When the list
 * has rows, it asks the native layer to download their items, and the adapter is only installed
 * once onRequestUiAction sees ON_DOWNLOAD_COMPLETE. The filter popup picks Normal, Dog or Cat into
 * orderCriteriaIndex and refetches the current tab on change, and tapping a row opens a detail
 * list whose result codes onActivityResult handles.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.GiftListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.RecyclableRadioButton;

public class GiftListHandler extends AbstractBaseListUIHandler implements PocketColonyCompleteListener {

	/**
	 * Filter choices; the ordinals 0, 1 and 2 index shortConditionNames and are offsets from the
	 * i_rdo_01 radio id in the filter popup.
	 */
	private enum OptionType {
		Normal,Dog,Cat,
	}
	
	/**
	 * Page size sent as rowcnt by makeThread on every request.
	 */
	public static final int ROWCNT = 20;

	/**
	 * Tells onRequestUiAction whether to install a new GiftListAdapter (false) or refresh the
	 * current one; onCompleteAction sets it to false before every download it starts.
	 */
	public boolean isAdapter = false;
	/**
	 * Planet number read from the ba_planetno extra in initList and 1 until then; the value 2
	 * selects the image background, the unfiltered fetch and the nagusame request path.
	 */
	private int planetno = 1;
	/**
	 * Last list received; replaced on the UI thread by onCompleteAction and read by the row click
	 * handler, the download-complete handler and the adapters built from it.
	 */
	private PresentM.PresentList presents;
	private ImageCacheManager cacheManager;
	private ImageView iv;
	/**
	 * Message inside the empty view; bound in fitLayoutEmptyView, which must therefore run before
	 * handleButtons writes to it.
	 */
	private TextView listEmptyViewMessage;
	/**
	 * View id of the active tab; it is 0 until a tab is chosen, so the first handleButtons call
	 * from initList always loads the received tab.
	 */
	private int selected_tab;
	private LinearLayout.LayoutParams lllp;

	@Override
	public void finalize() {}

	/**
	 * Filter labels from R.array.a_present_filter, indexed by OptionType ordinal; initList loads
	 * them only when planetno is not 2.
	 */
	private String[] shortConditionNames;
	

	/**
	 * True only when planetno is 2; fetchPresentList then ignores the Dog and Cat filter.
	 */
	private boolean isPlanetNagusame() {
		if( planetno == 2 )
		{
			return true;
		}
		return false;
	}

	@Override
	public View getTop() {
		// Inflates the common list top strip and lets fitTopLayout size its corner and middle
		// pieces.
		final FrameLayout defaultTop =
				(FrameLayout)LayoutInflater.from(getBaseContext())
				.inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true);
		return fitTopLayout(defaultTop);
	}

	@Override
	public View getBottom() { return null; }

	@Override
	public View getBody(View wrapView) {
		// Places the given list view inside the middle frame of the common list body before
		// fitBodyLayout sets the side margins and edge widths.
		final FrameLayout defaultMiddle =
				(FrameLayout)LayoutInflater.from(getBaseContext())
				.inflate(R.layout.bdy_common_list, new FrameLayout(getBaseContext()), false);
		FrameLayout list = (FrameLayout)defaultMiddle.findViewById(R.id.bg_popuplist_mid);
		list.addView(wrapView);

		return fitBodyLayout(defaultMiddle);
	}

	@Override
	public View getHeader() {
		// The layout is picked from the director's planet type, not from planetno: the nagusame
		// branch only sets a title and title bar, while the other branch also sets up the order
		// button that opens the filter popup.
		LinearLayout defaultHeader = null;
		
		if( PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME)
		{
			defaultHeader = (LinearLayout)LayoutInflater.from(getBaseContext())
					.inflate(R.layout.hdr_common, new LinearLayout(getBaseContext()), false);

			mRmpManager.addBackgroundBitmap(defaultHeader.findViewById(R.id.i_common_title), R.drawable.title_nagu_present_received);
			// Every size in this class is a design value times mFactorSW; with a factor of 1.5
			// this title becomes 369 by 81 pixels, and the 20 becomes 30.
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
					defaultHeader.findViewById(R.id.i_common_title),
					-100000,
					(int)(20*mFactorSW),
					(int)(246*mFactorSW), (int)(54*mFactorSW));
			//タイトル部分
			mRmpManager.addBackgroundBitmap(defaultHeader.findViewById(R.id.i_lay_title),
					R.drawable.bgi_list_nagusame_header);

			LayoutUtil.setSize(
LayoutUtil.LayoutType.LINEAR, defaultHeader.findViewById(R.id.i_lay_title),
                    -100000, (int) (116 * mFactorSW));

		} else {

			defaultHeader = (LinearLayout)LayoutInflater.from(getBaseContext())
					.inflate(R.layout.hdr_present, new LinearLayout(getBaseContext()), false);

			mRmpManager.addBackgroundBitmap(defaultHeader.findViewById(R.id.i_common_title), R.drawable.bgi_title_received);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
					defaultHeader.findViewById(R.id.i_common_title),
					(int)(13 * mFactorSW),
					(int)(20 * mFactorSW),
					-100000,
					-100000,
					(int)(390 * mFactorSW), (int)(68 * mFactorSW));
			//タイトル部分
			mRmpManager.addBackgroundBitmap(defaultHeader.findViewById(R.id.i_lay_title),
					R.drawable.bgi_list_header_quest);

			LayoutUtil.setSize(
					LayoutUtil.LayoutType.LINEAR, defaultHeader.findViewById(R.id.i_lay_title),
					-100000, (int) (116 * mFactorSW));

			//並び順ボタン
			final Button btnOption= (Button)defaultHeader.findViewById(R.id.i_btn_option);
			// The button's label is filled in later by initList and by the filter popup from
			// shortConditionNames.
			mRmpManager.addBackgroundBitmap(btnOption, R.drawable.btn_name_zyun);

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
					btnOption,
					(int)(10 * mFactorSW),
					(int)(18 * mFactorSW),
					0,
					0,
					(int)(188 * mFactorSW), (int)(64 * mFactorSW));

			//フォントサイズ
			btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));

			//ピッタリおさまるようにインセットを設定
			btnOption.setPadding((int)(20 * mFactorSW), (int)(10 * mFactorSW),
					(int)(18 * mFactorSW), 0);


		}

		return fitHeaderLayout(defaultHeader);
	}

	@Override
	public View getFooter() {
		// Footer with the three tab buttons that handleButtons switches between.
		FrameLayout defaultFooter = (FrameLayout)LayoutInflater.from(getBaseContext())
				.inflate(R.layout.ftr_gift_box_list, new LinearLayout(getBaseContext()), false);

		return fitFooterLayout(defaultFooter);
	}

	@Override
	public Bitmap getTitleBitmap() { return null; }

	//---------------------------------------------------------------
	// リスト初期化
	//---------------------------------------------------------------
	@Override
	public void initList(ListView mainListView, Bundle extraBundle) {
		DebugManager.printLog("------------- initList ------------");
		cacheManager = ImageCacheManager.getInstance(getActivity());
		// A missing extra falls back to planet 1, which gets the plain color background and the
		// filter button label.
		planetno = extraBundle.getInt("ba_planetno", 1);


		//背景画像を変える
		if( planetno == 2 )
		{
			// Planet 2 shows a background image from the common image folder instead of a plain
			// color.
			String filetype = PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_main_ip5");
			setBackgroundAssetFilename(getBackground(), filetype );

		} else {
			//通常背景
			setBackgroundAssetFilename(getBackground(), null );
			// Opaque light blue fill used once the background asset has been cleared.
			setBackgroundColor(0xFFA8EFFF);

			//フィルター
			shortConditionNames = getResources().getStringArray(R.array.a_present_filter);

			Button btnOption = (Button)findViewById(R.id.i_btn_option);
			// orderCriteriaIndex starts at Normal (0), so the button first shows the first filter
			// label.
			btnOption.setText( shortConditionNames[orderCriteriaIndex] );
		}

		// A transparent selector and a custom divider, 4 design units high, replace the platform
		// list styling.
		mainListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		Drawable divider = getResources().getDrawable(R.drawable.divider_pop_list);
		mainListView.setDivider(divider);
		mainListView.setDividerHeight((int) (4*mFactorSW));

		// The empty view is added to the list's parent and registered through setEmptyView, so the
		// ListView shows it whenever the adapter has no rows; it starts out GONE.
		final RelativeLayout emptyListView = (RelativeLayout)LayoutInflater.from(getBaseContext())
				.inflate(R.layout.emp_icon_text, new LinearLayout(getBaseContext()), false);
		
		emptyListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyListView.setVisibility(View.GONE);
		// Also binds listEmptyViewMessage, which the handleButtons call at the end of this method
		// requires.
		fitLayoutEmptyView(emptyListView);
		((ViewGroup)mainListView.getParent()).addView(emptyListView);
		mainListView.setEmptyView(emptyListView);

		//最初に受け取ったものを表示する。
		handleButtons(findViewById(R.id.i_btn_received));
	}

	@Override
	public boolean handleButtons(View v) {
		if(v.getId() == R.id.i_btn_option) {
			// Opens or closes the filter popup and returns true like the tab branches.
			toggleOrderOption();

		} else if(v.getId() == R.id.i_btn_received && (selected_tab != R.id.i_btn_received)) {
			findViewById(R.id.i_btn_received).setSelected(true);
			findViewById(R.id.i_btn_sent).setSelected(false);
			findViewById(R.id.i_btn_system_received).setSelected(false);

			Button btnOption = (Button)findViewById(R.id.i_btn_option);
			// findViewById gives null when the inflated header has no such button, hence the check
			// before changing its visibility.
			if(btnOption != null) btnOption.setVisibility(View.VISIBLE);


			if( PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME)
			{
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.title_nagu_present_received);

			} else {
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.bgi_title_received);
			}

			selected_tab = R.id.i_btn_received;
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_present_get);

			fetchPresentList(true, selected_tab, null);
		} else if(v.getId() == R.id.i_btn_sent && (selected_tab != R.id.i_btn_sent)) {
			findViewById(R.id.i_btn_received).setSelected(false);
			findViewById(R.id.i_btn_sent).setSelected(true);
			findViewById(R.id.i_btn_system_received).setSelected(false);

			Button btnOption = (Button)findViewById(R.id.i_btn_option);
			if(btnOption != null) btnOption.setVisibility(View.VISIBLE);


			if( PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME)
			{
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.title_nagu_present_send);

			} else {
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.bgi_title_send);
			}

			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_present_sent);
			selected_tab = R.id.i_btn_sent;
			fetchPresentList(true, selected_tab, null);
		} else if(v.getId() == R.id.i_btn_system_received && (selected_tab != R.id.i_btn_system_received)) {
			findViewById(R.id.i_btn_received).setSelected(false);
			findViewById(R.id.i_btn_sent).setSelected(false);
			findViewById(R.id.i_btn_system_received).setSelected(true);

			Button btnOption = (Button)findViewById(R.id.i_btn_option);
			// The system tab is listed without the filter button.
			if(btnOption != null) btnOption.setVisibility(View.INVISIBLE);


			if( PocketColonyDirector.getInstance().getPlanetType() == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME)
			{
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.title_nagu_fromsystem);

			} else {
				mRmpManager.addBackgroundBitmap(findViewById(R.id.i_common_title), R.drawable.title_fromsystem);
			}

			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_present_get);
			selected_tab = R.id.i_btn_system_received;
			fetchPresentList(true, selected_tab, null);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(presents == null || presents.presentlist == null ||
				presents.presentlist.size() == 0) return;

		//システムからのプレゼントは詳細を開かない
		if(selected_tab == R.id.i_btn_system_received) return;

		PresentM.PresentItem targetItem = presents.presentlist.get(position);
		targetItem.checked = true;

		// The same object is written back, so the checked flag stays on the list the adapter
		// reads.
		presents.presentlist.set(position, targetItem);

        final Intent openIntent = new Intent(getBaseContext(), CommonListActivity.class);
		openIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_DETAIL);
        openIntent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
		openIntent.putExtra("selected", selected_tab);
		openIntent.putExtra("post_model", targetItem);
		
		
		//何星からもらったアイテムかその情報を渡す
		if( targetItem.itemkind.equals(PresentThread.ItemKind.PET_DOG_FASHION.getValue()) )
		{
			openIntent.putExtra("ba_planetno", 3);	//犬
		} else if( targetItem.itemkind.equals(PresentThread.ItemKind.PET_CAT_FASHION.getValue()) ) {
			openIntent.putExtra("ba_planetno", 4);	//猫
		} else {
	        openIntent.putExtra("ba_planetno", planetno );
		}
		
        startActivityForResult(openIntent, 37678);
	}

	@Override
	public void onCompleteAction(JsonResultModel data) {
		// The previous result is dropped on the UI thread, so after a failure presents
		// stays null.
		final PresentM.PresentList result = data.success ? (PresentM.PresentList) data.getResultData() : null;
		// Success with rows defers the adapter to ON_DOWNLOAD_COMPLETE. Success with no rows
		// installs the adapter at once, so the empty view and its message appear.
		if (data.success)
		{
			showLoading(false, "");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					presents = result;
					if(presents == null || presents.presentlist == null || presents.presentlist.size() <= 0) {
						// データは存在しない
						listEmptyViewMessage.setVisibility(View.VISIBLE);
						setNewListData(new GiftListAdapter(getActivity(), selected_tab, presents, cacheManager, GiftListHandler.this, planetno));
						return;
					}
					// データは存在する
					isAdapter = false;

					// Starts the native download of all listed items, serialized under the key
					// items; onRequestUiAction completes the display when the native side reports
					// completion.
					JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(),
							PocketColonyDirector.getInstance().makeStringWithArrayValue(presents.presentlist, "items"));
				}
			});
		} else {
			showLoading(false, "");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					presents = null;
					// On failure the current adapter is kept and a notification dialog with id
					// 58764 reports the load error.
					showDialog(58764, 
							NotificationDialog.makeBundle(
									getString(R.string.l_loading_data_fail),
									getString(R.string.m_load_item_fail)));
				}
			});
		}
	}


	/**
	 * Builds the request with makeThread and reports to the given listener, or to this handler
	 * when it is null. It starts the thread and only then shows the loading indicator if asked.
	 * Planet 2 always requests with planetno; other planets swap in the dog or cat planet type's
	 * ordinal when that filter is chosen, so Normal on planet 1 requests with 1.
	 */
	public void fetchPresentList(boolean useLoading, int selected_tab, PocketColonyCompleteListener completelistenr) {

		if( isPlanetNagusame() )
		{

			PresentThread task = makeThread(selected_tab, planetno);
			if (completelistenr != null) {
				task.setCompleteListener(completelistenr);
			} else {
				task.setCompleteListener(this);
			}
			task.start();
			if (useLoading) showLoading(true, "");


		} else {
			PresentThread task;
			
			if( orderCriteriaIndex ==  OptionType.Dog.ordinal() ) {
				task = makeThread(selected_tab, PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal());
			} else if( orderCriteriaIndex ==  OptionType.Cat.ordinal() ) {
				task = makeThread(selected_tab, PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal());
			} else {
				task = makeThread(selected_tab, planetno);
			}
			if (completelistenr != null) {
				task.setCompleteListener(completelistenr);
			} else {
				task.setCompleteListener(this);
			}
			task.start();
			if (useLoading) showLoading(true, "");
			
		}

	}
	
	/**
	 * Example: the received tab on planet 1 gives /rpc/present/list with rowcnt 20, rowno 0, order
	 * desc and listtype R. The system tab on planet 2 gives the same path with pno 2, rowcnt 20,
	 * lastobjectid empty, order desc and listtype P.
	 */
	public static PresentThread makeThread(int selectTab, int planetno) {
		// make rpc thread
		PresentThread task;
		if(selectTab == R.id.i_btn_system_received) {
			task = new PresentThread("/rpc/present/list");
			// System requests always use the shared path; pno carries 2 for planet 2 and -1 for
			// every other planet.
			task.addParam("pno", planetno == 2 ? planetno : -1);		
		} else {
			if( planetno == 2 )
			{
				task = new PresentThread("/rpc/nagusame/present/list");
			}
			else if ( planetno == 3 || planetno == 4 )
			{
				// Planets 3 and 4 go to the pet path, the only case that also sends planetno.
				task = new PresentThread("/rpc/pet/present/list");
				task.addParam("planetno", planetno);
			} else {
				task = new PresentThread("/rpc/present/list");
			}
		}
		task.addParam("rowcnt", ROWCNT);
		// User tabs start paging at rowno 0, while the system tab starts with an empty
		// lastobjectid.
		if(selectTab != R.id.i_btn_system_received) {
			task.addParam("rowno", 0);
		} else {
			task.addParam("lastobjectid", "");
		}
		task.addParam("order", "desc");
		// リストタイプ設定
		HashMap<Integer, String> userParamListTypeMap = new HashMap<Integer, String>();
		userParamListTypeMap.put(R.id.i_btn_received, "R");
		userParamListTypeMap.put(R.id.i_btn_sent, "S");
		userParamListTypeMap.put(R.id.i_btn_system_received, "P");
		// A tab id outside the map yields null, and the listtype parameter is then left out.
		String userParamListType = userParamListTypeMap.get(selectTab);
		if (userParamListType != null) task.addParam("listtype", userParamListType);

		return task;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if(requestCode == 37678) {
			
			if(resultCode == 3 ) {
				return true;
				
			} else if(resultCode == 5 ) {
				setResult(5);
                closeActivity();
				return true;
   
			} else if(resultCode == 17 ) {
				setResult(17);
				finish();
				return true;
				
			} 
		}
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID event, Object...values) {
		switch(event) {
		case ON_DOWNLOAD_COMPLETE:
			showLoading(false, "");

            // A loader row flagged ui_loader is appended as the last item when the response
            // carries a positive rowno or a non-null lastobjectid.
            if(presents != null && presents.presentlist != null && (presents.rowno > 0 || presents.lastobjectid != null)) {
                PresentM.PresentItem item = new PresentM.PresentItem();
                item.ui_loader = true;
                presents.presentlist.add(item);
            }
				
			// A new adapter is installed when isAdapter is false, which onCompleteAction sets
			// before every download; otherwise the current adapter is refreshed in place.
			if( isAdapter == false )
			{
				// The message is made visible only now, and it appears only inside the empty view,
				// which the list shows when the adapter is empty.
				listEmptyViewMessage.setVisibility(View.VISIBLE);
                setNewListData(new GiftListAdapter(getActivity(), selected_tab, presents, cacheManager, GiftListHandler.this, planetno));

			} else {
				((GiftListAdapter)getListView().getAdapter()).notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	// レイアウト調整
	private View fitHeaderLayout(View defaultHeader) {
		// Sizes the close button, found in both header layouts, to 72 by 78 design units.
		final Button btnTitleClose = (Button)defaultHeader.findViewById(R.id.i_btn_close_header);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btnTitleClose,
				-100000,
				(int)(10 * mFactorSW),
				(int)(18 * mFactorSW),
				-100000,
				(int)(72 * mFactorSW), (int)(78 * mFactorSW));

		return defaultHeader;
	}

	private View fitFooterLayout(View defaultFooter) {
		// All three tab buttons get the same 210 by 158 design units.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, defaultFooter.findViewById(R.id.i_lay_footer),
				(int)(12*mFactorSW), -100000,
				(int)(12*mFactorSW), (int)(15*mFactorSW));

		//もらう
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, defaultFooter.findViewById(R.id.i_btn_received),
				(int)(210*mFactorSW), (int)(158*mFactorSW));
		//贈る
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, defaultFooter.findViewById(R.id.i_btn_sent),
				(int)(210*mFactorSW), (int)(158*mFactorSW));
		//システム
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, defaultFooter.findViewById(R.id.i_btn_system_received),
				(int)(210*mFactorSW), (int)(158*mFactorSW));

		return defaultFooter;
	}

	/**
	 * Corner pieces are fixed at 22 by 22 units, and the middle piece is given only its 22-unit
	 * height.
	 */
	private View fitTopLayout(View defaultTop) {
		//左右のmargin
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, defaultTop.findViewById(R.id.bg_popuplist_top),
				(int)(15*mFactorSW), 0, (int)(15*mFactorSW), 0);
		//LT
		final ImageView btnLT = (ImageView)defaultTop.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnLT, (int)(22*mFactorSW), (int)(22*mFactorSW));
		mRmpManager.addBackgroundBitmap(btnLT, R.drawable.bg_popuplist_lt);
		//MT
		final ImageView btnMT = (ImageView)defaultTop.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnMT, -100000, (int)(22*mFactorSW));
		mRmpManager.addBackgroundBitmap(btnMT, R.drawable.bg_popuplist_mt);
		//RT
		final ImageView btnRT = (ImageView)defaultTop.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnRT, (int)(22*mFactorSW), (int)(22*mFactorSW));
		mRmpManager.addBackgroundBitmap(btnRT, R.drawable.bg_popuplist_rt);

		return defaultTop;
	}
	
	/**
	 * The left and right edge pieces are given only their 22-unit width; the middle frame gets
	 * 15-unit side margins.
	 */
	private View fitBodyLayout(View defaultBody) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, defaultBody.findViewById(R.id.bg_popuplist_middle),
				(int)(15*mFactorSW), -100000,
				(int)(15*mFactorSW), -100000);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                defaultBody.findViewById(R.id.bg_popuplist_ml),
				(int)(22*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                defaultBody.findViewById(R.id.bg_popuplist_mr),
				(int)(22*mFactorSW), -100000);

		return defaultBody;
	}

	/**
	 * Keeps the icon hidden, so the empty view shows only the message; the layout params of both
	 * views pass through the iv and lllp fields.
	 */
	void fitLayoutEmptyView(View defaultEmptyView) {

		// 空画像Icon
		iv = ((ImageView)defaultEmptyView.findViewById(R.id.img_cryingboy));
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(215*mFactorSW);
		lllp.height = (int)(216*mFactorSW);
		iv.setLayoutParams(lllp);
		iv.setVisibility(View.GONE);

		// 空時のメッセージ
		listEmptyViewMessage = ((TextView)defaultEmptyView.findViewById(R.id.i_txt_message));
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40*mFactorSW), (int)(40*mFactorSW), (int)(40*mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);

		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));

		return;
	}

	private int orderCriteriaIndex = OptionType.Normal.ordinal(); // 通常がデフォルト

	private RadioGroup orderOptionList = null;			// オーダー選択肢
	private FrameLayout orderOptionLayer = null;	// オーダー選択肢の親

	
	private void toggleOrderOption() {
		// The background normally holds one child, so a second child means the filter overlay is
		// up. Closing removes it and re-enables the header close button that showOrderOption
		// disabled.
		if(getBackground().getChildCount() > 1) {
			//選択肢を閉じる
			getBackground().removeView(orderOptionLayer);
			findViewById(R.id.i_btn_close_header).setEnabled(true);
		} else {
			showOrderOption();
		}
	}
	
	private void showOrderOption() {
		// The overlay is built once and reused; a tap on its dimmed area, black at 0x77 alpha,
		// closes the popup.
		if(orderOptionLayer == null) {
			orderOptionLayer = new FrameLayout(getBaseContext());
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		// Clears the previous popup before a fresh one is inflated, so repeated opens never stack
		// copies.
		orderOptionLayer.removeAllViews();
		final FrameLayout orderOption = (FrameLayout)LayoutInflater.from(getBaseContext())
				.inflate(R.layout.cmp_notification_filter_option_bg, new FrameLayout(getBaseContext()), false);
		
		fitLayoutOptionList(orderOption);

		orderOptionList = (RadioGroup)orderOption.findViewById(R.id.rdo_group);
		
		((RecyclableRadioButton)orderOption.findViewById(R.id.i_rdo_01)).setText(shortConditionNames[OptionType.Normal.ordinal()]);
		((RecyclableRadioButton)orderOption.findViewById(R.id.i_rdo_02)).setText(shortConditionNames[OptionType.Dog.ordinal()]);
		((RecyclableRadioButton)orderOption.findViewById(R.id.i_rdo_03)).setText(shortConditionNames[OptionType.Cat.ordinal()]);
		// Only three filters exist, so the fourth radio button is dropped.
		orderOptionList.removeView(orderOption.findViewById(R.id.i_rdo_04));

		// The index becomes a radio id by offset from i_rdo_01, so the first three radio ids must
		// be consecutive; Cat (2) checks i_rdo_01 + 2.
		orderOptionList.check(orderCriteriaIndex + R.id.i_rdo_01);
		orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reverses that mapping. hideOrderOption runs before anything else, and a refetch
				// happens only when the chosen index differs from the stored one.
				int selected = checkedId - R.id.i_rdo_01;
				boolean optionChanged = (orderCriteriaIndex != selected);
				hideOrderOption();
				orderCriteriaIndex = selected;
				Button btnOption = (Button)findViewById(R.id.i_btn_option);
				btnOption.setText(shortConditionNames[orderCriteriaIndex]);
				if(optionChanged) {
					fetchPresentList(true, selected_tab, null);
				}
			}
		});

		orderOptionLayer.addView(orderOption, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// Offsets the popup 10 units from the overlay's left edge and 100 from its top.
		orderOptionLayer.setPadding((int)(10 * mFactorSW), (int)(100 * mFactorSW), 0, 0);
		//base
		FrameLayout layoutC = getBackground();
		final FrameLayout.LayoutParams lp =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutC.addView(orderOptionLayer, lp);
		// The close button stays disabled while the popup is up; hideOrderOption and
		// toggleOrderOption turn it back on.
		findViewById(R.id.i_btn_close_header).setEnabled(false);
	}

	private void hideOrderOption() {
		// The count check makes a repeated hide leave the view tree untouched, while the close
		// button is re-enabled every time.
		if(getBackground().getChildCount() > 1) {
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close_header).setEnabled(true);
	}

	
	void fitLayoutOptionList(View orderOption) {
		
		// Sizes the 272 by 265 unit popup and its framed border: 34-unit corners and sides, a 46
		// by 59 pointer piece in the top edge and 46-unit bottom pieces. The three radio rows get
		// 230 by 64 units, 26-unit text and a 12-unit left inset.
		final LinearLayout bg_option = (LinearLayout)(orderOption.findViewById(R.id.bg_option));
		FrameLayout.LayoutParams framelllp = (FrameLayout.LayoutParams)bg_option.getLayoutParams();
		framelllp.width = (int)(272*mFactorSW);
		framelllp.height = (int)(265*mFactorSW);
		bg_option.setLayoutParams(framelllp);

		final ImageView bg_option_lt = (ImageView) (orderOption.findViewById(R.id.bg_option_lt));
		mRmpManager.addBackgroundBitmap(bg_option_lt, R.drawable.bg_y_popup_lu);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_lt, 0, (int)(25*mFactorSW), (int)(34*mFactorSW), (int)(34*mFactorSW));

		final ImageView bg_option_mt_1 = (ImageView) (orderOption.findViewById(R.id.bg_option_mt_1));
		mRmpManager.addBackgroundBitmap(bg_option_mt_1, R.drawable.bg_y_popup_middle_up);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)bg_option_mt_1.getLayoutParams();
		lllp.height = (int)(34*mFactorSW); lllp.topMargin = (int)(25*mFactorSW);
		bg_option_mt_1.setLayoutParams(lllp);

		final ImageView bg_option_sankaku = (ImageView) (orderOption.findViewById(R.id.bg_option_sankaku));
		mRmpManager.addBackgroundBitmap(bg_option_sankaku, R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)bg_option_sankaku.getLayoutParams();
		lllp.width = (int)(46*mFactorSW);
		lllp.height = (int)(59*mFactorSW);
		bg_option_sankaku.setLayoutParams(lllp);

		final ImageView bg_option_mt_2 = (ImageView) (orderOption.findViewById(R.id.bg_option_mt_2));
		mRmpManager.addBackgroundBitmap(bg_option_mt_2, R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)bg_option_mt_2.getLayoutParams();
		lllp.height = (int)(34*mFactorSW); lllp.topMargin = (int)(25*mFactorSW);
		bg_option_mt_2.setLayoutParams(lllp);

		final ImageView bg_option_rt = (ImageView) (orderOption.findViewById(R.id.bg_option_rt));
		mRmpManager.addBackgroundBitmap(bg_option_rt, R.drawable.bg_y_popup_ru);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_rt, 0, (int)(25*mFactorSW), (int)(34*mFactorSW), (int)(34*mFactorSW));

		final ImageView bg_option_ml = (ImageView) (orderOption.findViewById(R.id.bg_option_ml));
		mRmpManager.addBackgroundBitmap(bg_option_ml, R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)bg_option_ml.getLayoutParams();
		lllp.width = (int)(34*mFactorSW);	bg_option_ml.setLayoutParams(lllp);

		final ImageView bg_option_mr = (ImageView) (orderOption.findViewById(R.id.bg_option_mr));
		mRmpManager.addBackgroundBitmap(bg_option_mr, R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)bg_option_mr.getLayoutParams();
		lllp.width = (int)(34*mFactorSW);	bg_option_mr.setLayoutParams(lllp);

		final ImageView bg_option_lb = (ImageView) (orderOption.findViewById(R.id.bg_option_lb));
		mRmpManager.addBackgroundBitmap(bg_option_lb, R.drawable.bg_y_popup_ld);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_lb, 0, 0, (int)(34*mFactorSW), (int)(46*mFactorSW));

		final ImageView bg_option_mb = (ImageView) (orderOption.findViewById(R.id.bg_option_mb));
		mRmpManager.addBackgroundBitmap(bg_option_mb, R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)bg_option_mb.getLayoutParams();
		lllp.height = (int)(46*mFactorSW);	bg_option_mb.setLayoutParams(lllp);

		final ImageView bg_option_rb = (ImageView) (orderOption.findViewById(R.id.bg_option_rb));
		mRmpManager.addBackgroundBitmap(bg_option_rb, R.drawable.bg_y_popup_rd);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_rb, 0, 0, (int)(34*mFactorSW), (int)(46*mFactorSW));

		final RadioGroup rdoGroup = (RadioGroup)orderOption.findViewById(R.id.rdo_group);
		FrameLayout.LayoutParams flllp = (FrameLayout.LayoutParams)rdoGroup.getLayoutParams();
		flllp.leftMargin = (int)(19*mFactorSW);
		flllp.topMargin = (int)(48*mFactorSW);
		rdoGroup.setLayoutParams(flllp);

		final RadioButton rdo01 = (RadioButton)orderOption.findViewById(R.id.i_rdo_01);
		RadioGroup.LayoutParams rlllp = (RadioGroup.LayoutParams)rdo01.getLayoutParams();
		rlllp.width = (int)(230*mFactorSW);
		rlllp.height = (int)(64*mFactorSW);
		rdo01.setLayoutParams(rlllp);
		rdo01.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
		setRadioBtnPanding(rdo01, (int)(12*mFactorSW));

		final RadioButton rdo02 = (RadioButton)orderOption.findViewById(R.id.i_rdo_02);
		rlllp = (RadioGroup.LayoutParams)rdo02.getLayoutParams();
		rlllp.width = (int)(230*mFactorSW);
		rlllp.height = (int)(64*mFactorSW);
		rdo02.setLayoutParams(rlllp);
		rdo02.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
		setRadioBtnPanding(rdo02, (int)(12*mFactorSW));

		final RadioButton rdo03 = (RadioButton)orderOption.findViewById(R.id.i_rdo_03);
		rlllp = (RadioGroup.LayoutParams)rdo03.getLayoutParams();
		rlllp.width = (int)(230*mFactorSW);
		rlllp.height = (int)(64*mFactorSW);
		rdo03.setLayoutParams(rlllp);
		rdo03.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*mFactorSW));
		setRadioBtnPanding(rdo03, (int)(12*mFactorSW));

	}

	/**
	 * Replaces only the left padding and keeps the button's other three paddings as they are.
	 */
	void setRadioBtnPanding(View viewRdo,	int pic_width) {
		viewRdo.getPaddingLeft();

		//左のパディングだけを差し替える
		viewRdo.setPadding(pic_width, viewRdo.getPaddingTop(), viewRdo.getPaddingRight(), viewRdo.getPaddingBottom());
	}

}
