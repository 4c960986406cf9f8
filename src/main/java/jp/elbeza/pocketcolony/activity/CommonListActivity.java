/*
 * Hosts one generic list screen whose content and behaviour come from a list handler picked by the
 * list id in the launching intent. onCreate checks the extras, creates the handler and gets a
 * screen-width scale factor from it. It then stacks a header (the handler's own or an inflated
 * common one), top, body or list, bottom and footer into a vertical layout inside a root frame.
 * Lifecycle, button, popup, dialog, result and UI-action events go to the handler first; a true
 * return from the handler usually means it consumed the event and the base activity is skipped.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler.ListType;
import jp.elbeza.pocketcolony.activity.list.FriendsListHandler;
import jp.elbeza.pocketcolony.activity.list.FriendsOnlyListHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

public class CommonListActivity extends AbstractActivity implements AbstractBaseListUIHandler.ListActivityInterface {

	/**
	 * Keys for intent extras; the list id and list type are read back as Serializable extras in
	 * onCreate.
	 */
	public static final String BUNDLE_KEY_LIST_ID = "comlistid";
	public static final String BUNDLE_KEY_LIST_TYPE = "comlisttype";
	public static final String BUNDLE_KEY_VIP_UI = "vipui";

	private static final int FP = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private RmpManager rmpManager = null;

	/**
	 * Scale factor returned by the handler. Design-unit sizes are multiplied by it, e.g. a factor
	 * of 1.5 turns the 90-unit shopping header into 135 px. It is 0 until onCreate sets it.
	 */
	private double SCR_WIDTH = 0;
	private AbstractBaseListUIHandler.ListType listtype;
	private AbstractBaseListUIHandler.ListId listid;
	private ListView list;
	private PullToRefreshListView pullList;
	private Bundle extra;

	private Button btnBack = null;
	private Button btnClose = null;
	private Button btnSave = null;
	private Button btnNote = null;
	private Button btnHelp = null;
	private Button btnMuteList = null;

	private Context context;
	private LinearLayout.LayoutParams lllp;
	private Bitmap titleBitmap = null;
	private ImageView iv;
	private LinearLayout main;
	private FrameLayout background;
	private View commonHeader = null;
	private FrameLayout fl;
	/**
	 * Stays -1 when the intent has no "ba_pet_planet_no" extra; otherwise it is used as an ordinal
	 * into PLANET_TYPE.values().
	 */
	private int petPlanetNo = -1;
	private AbstractBaseListUIHandler curHandler;

	public Button getHeaderBackButton() {
		return btnBack;
	}

	public Button getHeaderCloseButton() {
		return btnClose;
	}

	public Button getHeaderSaveButton() {
		return btnSave;
	}

	public Button getHeaderNoteButton() {
		return btnNote;
	}

	public Button getHeaderMuteListButton() {
		return btnMuteList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves curHandler null and sets no content view, which is why the
		// lifecycle and event methods below check curHandler for null.
		if( PocketColonyDirector.getInstance().checkInfoExists() == false ) {
			return;
		}

		extra = getIntent().getExtras();
		// Extras are required because the handler's initHandler and initList both receive them.
		if(extra == null) {
			finish();
			return;
		}

		if(extra.containsKey("ba_pet_planet_no")) {
			// A number outside the PLANET_TYPE range would make values()[petPlanetNo] below throw
			// ArrayIndexOutOfBoundsException.
			petPlanetNo = extra.getInt("ba_pet_planet_no");
		}


		// Either value is null when its extra is absent.
		listid = (AbstractBaseListUIHandler.ListId)getIntent().getSerializableExtra(BUNDLE_KEY_LIST_ID);
		listtype = (AbstractBaseListUIHandler.ListType)getIntent().getSerializableExtra(BUNDLE_KEY_LIST_TYPE);

		rmpManager = new RmpManager(this, getWindow());

		if(petPlanetNo == -1) {
			curHandler = AbstractBaseListUIHandler.createListUIHandler(listid, this);
		}
		else {
			curHandler = AbstractBaseListUIHandler.createListUIHandler(listid, this, PLANET_TYPE.values()[petPlanetNo]);
		}
		// The factory returns null for an id it cannot map, so the screen closes rather than
		// showing an empty layout.
		if(curHandler == null) {
			finish();
			return;
		}
		
		// Registered again in onResume so the listener is back in place after the activity returns
		// to the foreground.
		registerLayerActionListener();
		
		//Blockからの画面切り替えの場合はオーバーライドを無効化
		if(extra.getBoolean("ba_from_block", false)) {
			overridePendingTransition(0, 0); // アニメーション無効
		}

		// background is the content root; main fills it and holds every section in vertical order.
		context = getBaseContext();
		background = new FrameLayout(context);
		setContentView(background);
		main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		background.addView(main, new FrameLayout.LayoutParams(FP, FP));

		//スクリーンサイズ比率値の取得
		SCR_WIDTH = curHandler.reCalcFactorScreenWidth();
		
		// This has to run after SCR_WIDTH is computed and before the getters below, so the handler
		// has its extras when it builds its views.
		curHandler.initHandler(extra);

		View header = curHandler.getHeader();
		if(header != null) {
			// The three shopping and gift lists override the handler header's height to 90 design
			// units.
			main.addView(header, new LinearLayout.LayoutParams(FP, WC));
			if(listid == ListId.SHOPPING_LIST || listid == ListId.SEND_GIFT_LIST || listid == ListId.SEND_FREE_GIFT_LIST) {
				lllp = (LinearLayout.LayoutParams) header.getLayoutParams();
				lllp.height = (int) (90.0  * SCR_WIDTH);
				header.setLayoutParams(lllp);
			}
		}
		else {
			// The common header is used only when the handler supplies none. attachedCommonHeader
			// runs after the header buttons are assigned, so the handler can reach them through
			// the getHeader...Button getters.
			commonHeader = _getCommonHeader();
			main.addView(commonHeader, new LinearLayout.LayoutParams(FP, WC));
			curHandler.attachedCommonHeader();
		}

		if(listtype == ListType.TYPE_NONE_LIST_WITH_SCROLL)
			_fitLayoutWithScroll();
		else
			_fitLayout();
	}

	/**
	 * Builds the list widget for the list type. For a pull list it returns the inner refreshable
	 * view, while the pullList field keeps the wrapper.
	 */
	private ListView _createListView(Context context) {
		ListView ret;

		if(listtype == ListType.TYPE_PULL_LIST) {
			pullList = new PullToRefreshListView(context);
			pullList.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Do work to refresh the list here.
					pullList.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					// The handler refreshes its data and is expected to call onRefreshComplete to
					// end the refresh animation.
					curHandler.onPullListRefresh();
				}
			});
			pullList.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					curHandler.onLastItemVisibleListener();
				}
			});
			ret = pullList.getRefreshableView();
		} else if (listtype == ListType.TYPE_EXPANDABLE_LIST) {
			ret = new ExpandableListView(context);
		} else {
			ret = new ListView(context);
		}

		ret.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
				// the pull-to-refresh header occupies position 0
				if(listtype == ListType.TYPE_PULL_LIST) {
					// For example, a tap on the first data row arrives as pos 1 and the handler
					// receives 0.
					curHandler.onItemClick(parent, view, pos - 1, id);
				} else {
					curHandler.onItemClick(parent, view, pos, id);
				}
			}
		});

		// Transparent cache hint, selector and dividers, with fading edges off, so the list draws
		// no chrome of its own over the screen background.
		ret.setCacheColorHint(0);
		ret.setFadingEdgeLength(0);
		ret.setVerticalFadingEdgeEnabled(false);
		ret.setSelector(new ColorDrawable(0));
		ret.setDivider(new ColorDrawable(0));
		ret.setDividerHeight(0);

		return ret;
	}

	/**
	 * The top section stays fixed above the scroll view, while body, bottom and footer scroll
	 * together. No list is created, so getBody gets null and initList gets a null list.
	 */
	private void _fitLayoutWithScroll() {
		View v = curHandler.getTop();
		if(v != null) {
			main.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}
		//scroll layout.
		ScrollView scroll = new ScrollView(context);
		// The scroll view wraps its content height instead of taking the remaining space.
		main.addView(scroll, new LinearLayout.LayoutParams(FP, WC));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout, new FrameLayout.LayoutParams(FP, FP));

		v = curHandler.getBody(null);
		if(v != null) {
			layout.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}
		v = curHandler.getBottom();
		if(v != null) {
			layout.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}
		v = curHandler.getFooter();
		if(v != null) {
			layout.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}
		curHandler.initList(list, extra);

	}

	/**
	 * The standard layout. The list widget is created for every type except TYPE_NONE_LIST, where
	 * list stays null.
	 */
	private void _fitLayout() {
		View v = curHandler.getTop();
		if(v != null) {
			main.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}

		// List Layoutの生成
		if(listtype != ListType.TYPE_NONE_LIST) {
			list = _createListView(context);
		}

		if(listtype == ListType.TYPE_PULL_LIST)
			v = curHandler.getBody(pullList);
		else
			v = curHandler.getBody(list);
		
		if(v != null) {
			// A height of 0 with weight 1 makes the body fill the space left between the
			// fixed-height sections above and below it.
			main.addView(v, new LinearLayout.LayoutParams(FP, 0, 1f));
		} else if(listtype != ListType.TYPE_NONE_LIST) {
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FP, FP);
			FrameLayout layoutList = new FrameLayout(this);

			list.setSelector(new ColorDrawable(0));
			list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			list.setDividerHeight((int) (SCR_WIDTH * 0.0063));
			p.setMargins(
					(int) (SCR_WIDTH * 0.0422),
					(int) (0.0203 * SCR_WIDTH),
					(int) (0.0422 * SCR_WIDTH),
					(int) (SCR_WIDTH * 0.0766));
			layoutList.addView(list, p);
			main.addView(layoutList, new LinearLayout.LayoutParams(FP, 0, 1f));
		}

		v = curHandler.getBottom();
		if(v != null) {
			main.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}

		v = curHandler.getFooter();
		if(v != null) {
			main.addView(v, new LinearLayout.LayoutParams(FP, WC));
		}

		// Called last, after every section has been added, so the handler sees the final layout
		// and the list (null for TYPE_NONE_LIST).
		curHandler.initList(list, extra);
	}

	/**
	 * 共通ヘッダを取得する
	 */
	private View _getCommonHeader() {
		LinearLayout lay = new LinearLayout(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout;
		// Each branch below picks the title area's background image and height in design units:
		// 108 for pet lists, 105 for the listed gacha ticket lists, and 122 by default.
		layout = (LinearLayout)inflater.inflate(R.layout.hdr_common, lay, false);

		//背景設定
		//ペットの場合は別の背景画像になる
		if(petPlanetNo == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()
				|| listid == ListId.PET_SHOPPING_LIST
				|| listid == ListId.PET_SHOPPING_FOOD_LIST
				|| listid == ListId.PET_SHOPPING_TOY_LIST
				|| listid == ListId.PET_SHOPPING_PLANET_LIST
				) {
			fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
			rmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_pet);
			lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
			lllp.height = (int) (108.0  * SCR_WIDTH);
			fl.setLayoutParams(lllp);
		} else if(petPlanetNo == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()
				|| listid == ListId.PET_SHOPPING_LIST
				|| listid == ListId.PET_SHOPPING_FOOD_LIST
				|| listid == ListId.PET_SHOPPING_TOY_LIST
				|| listid == ListId.PET_SHOPPING_PLANET_LIST
				) {
			fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
			rmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_pet_cat);
			lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
			lllp.height = (int) (108.0  * SCR_WIDTH);
			fl.setLayoutParams(lllp);
		}
		else if(listid == ListId.GACHA_TICKET_LIST ||
				listid == ListId.GACHA_TICKET_HISTORY_LIST) {
			// gacha ticket lists keep the layout's own header background
		}
		else if(listid == ListId.MYMELO_GACHA_TICKET_LIST ||
				listid == ListId.MYMELO_GACHA_TICKET_HISTORY_LIST) {
			fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
			rmpManager.addBackgroundBitmap(fl, R.drawable.bg_title_collabo);
			lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
			lllp.height = (int) (105.0  * SCR_WIDTH);
			fl.setLayoutParams(lllp);
		}
		else {
			fl = (FrameLayout) layout.findViewById(R.id.i_lay_title);
			rmpManager.addBackgroundBitmap(fl, R.drawable.bgi_list_header_quest);
			lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
			lllp.height = (int) (122.0  * SCR_WIDTH);
			fl.setLayoutParams(lllp);
		}

		//タイトルをBitmapで取得する場合
		titleBitmap = curHandler.getTitleBitmap();

		// A handler-supplied title bitmap is owned by this activity and recycled in onDestroy. The
		// image is cleared before it is set, and its pixel size is scaled by SCR_WIDTH.
		if (titleBitmap != null) {
			iv = (ImageView) layout.findViewById(R.id.i_common_title);
			iv.setImageDrawable(null);
			iv.setImageBitmap(null);
			iv.setImageBitmap(titleBitmap);
			int height = titleBitmap.getHeight();
			int width = titleBitmap.getWidth();
			int margin = 10;
			if( listid == ListId.MYMELO_GACHA_TICKET_LIST || listid == ListId.MYMELO_GACHA_TICKET_HISTORY_LIST)
				margin = 5;
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, iv, -100000, (int)(margin * SCR_WIDTH), (int)(width * SCR_WIDTH), (int)(height * SCR_WIDTH));
		}

		// Every header button is looked up and sized whether or not the handler uses it, so the
		// getters never return a button that was left unsized.
		btnBack = (Button)layout.findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btnBack, (int) (18 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (70  * SCR_WIDTH), (int) (74  * SCR_WIDTH));
		btnNote = (Button)layout.findViewById(R.id.i_btn_note_header);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btnNote, (int) (18  * SCR_WIDTH), (int) (10    * SCR_WIDTH), (int) (70  * SCR_WIDTH), (int) (74  * SCR_WIDTH));
		btnHelp = (Button)layout.findViewById(R.id.i_btn_help);
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, btnHelp, (int) (18  * SCR_WIDTH), (int) (10    * SCR_WIDTH), (int) (120  * SCR_WIDTH), (int) (76  * SCR_WIDTH));
		btnClose = (Button)layout.findViewById(R.id.i_btn_close_header);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, btnClose, -100000, (int) (10 * SCR_WIDTH), (int) (18 * SCR_WIDTH), -100000, (int) (72 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
		btnSave = (Button)layout.findViewById(R.id.i_btn_save_header);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, btnSave, -100000, (int) (10 * SCR_WIDTH), (int) (18 * SCR_WIDTH), -100000, (int) (122 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
		btnMuteList = (Button)layout.findViewById(R.id.i_btn_mute_list);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME, btnMuteList, (int) (18 * SCR_WIDTH), (int) (10 * SCR_WIDTH), -100000, -100000, (int) (125 * SCR_WIDTH), (int) (80 * SCR_WIDTH));

		return layout;
	}

	@Override
	protected void onPause() {
		if(curHandler != null) {
			// The handler pauses before the base activity does.
			curHandler.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(curHandler != null) {
			// The list data is refreshed on every resume, including the first one after onCreate.
			curHandler.notifyDataSetChanged();
			curHandler.onResume();
		}
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(curHandler != null) {
			// The handler is released first, then the bitmaps held by rmpManager.
			curHandler.finalize();
		}
		if(rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		if(titleBitmap != null) {	//タイトルがBitmapの場合はrecycleが必要
			// The title bitmap is detached from its ImageView before recycle, so the view cannot
			// draw a recycled bitmap.
			if(commonHeader != null) {
				ImageView i = (ImageView)commonHeader.findViewById(R.id.i_common_title);
				if(i != null) {
					i.setImageBitmap(null);
					i.setImageDrawable(null);
				}
			}
			titleBitmap.recycle();
			titleBitmap = null;
		}

		// Clears references held by the whole view tree under the root.
		ViewUnbindHelper.unbindReferences(background);
		super.onDestroy();
	}

	@Override
	public void onClose(View v) {
		// The friends handlers get their own close callback before the base activity closes the
		// screen.
		if(curHandler instanceof FriendsListHandler) {
			((FriendsListHandler)curHandler).onClose();
		}
		if(curHandler instanceof FriendsOnlyListHandler) {
			((FriendsOnlyListHandler)curHandler).onClose();
		}
		super.onClose(v);
	}

	/**
	 * 各種ボタンアクション
	 */
	@Override
	public void handleButtons(View v) {
		// The header back and close buttons give the handler the first chance; if it declines,
		// back runs onClose and finish, while close runs onClose only. Save reports only the
		// handler's result. A consumed press returns at once; otherwise the handler's generic
		// handleButtons and then super run, even after back has called finish.
		if(curHandler != null) {
			boolean res = false;
			switch(v.getId()) {
			case R.id.i_btn_back_header:
				res = curHandler.onBackPressed();
				if(!res) {
					onClose(null);
					finish();
				}
				break;
			case R.id.i_btn_close_header:
				res = curHandler.onClosePressed();
				if(!res) {
					onClose(null);
				}
				break;
			case R.id.i_btn_save_header:
				res = curHandler.onSavePressed();
				break;
			default:
				break;
			}
			if(res)
				return;
			curHandler.handleButtons(v);
		}
		super.handleButtons(v);
	}

	@Override
	public ListView getListView() {
		return list;
	}

	@Override
	public void setBackgroundColor(int color) {
		main.setBackgroundColor(color);
	}

	@Override
	public void onBackPressed() {
		boolean on = false;
		// The device back key differs from the header back button: if the handler does not consume
		// it, only onClose runs, without an explicit finish.
		if(curHandler != null) {
			//戻るボタンはかならずonBackPressed()をコール
			on = curHandler.onBackPressed();
		}
		if(on) {
			return;
		}
		onClose(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("CommonListActivity.onActivityResult~~~");
		//コロニーが選択された時
		if(resultCode == 3) {
			int id = data.getIntExtra("ba_userid", 0);
			String nickname = data.getStringExtra("ba_nickname");
			loadToMoveToPlanet(id, nickname);
		}
	
		// super gets the result only when there is no handler or the handler returns false.
		if(curHandler == null || !curHandler.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void handlePopupButtons(View v, int btnNo, Object o) {
		// Same rule as activity results: a true return from the handler hides the popup press from
		// the base activity.
		if(curHandler != null && curHandler.handlePopupButtons(v, btnNo, o)) {
			return;
		}
		super.handlePopupButtons(v, btnNo, o);
	}

	@Override
	protected void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int dialogId, Object data) {
		// Dialog events go to the handler only; the base implementation is never called.
		if(curHandler != null) {
			curHandler.handleDialogEvent(event, dialogId, data);
		}
	}

	@Override
	public void onRefreshComplete() {
		// pullList is assigned only for TYPE_PULL_LIST, so only pull-list handlers may call this.
		pullList.onRefreshComplete();
	}

	@Override
	public void closeActivity() {
		onClose(null);
	}

	@Override
	public void updateUserPointUI() {
		// The handler updates its own point display, and then the base activity updates its own.
		if(curHandler != null)
			curHandler.updateUserPointUI();
		super.updateUserPointUI();
	}

	@Override
	public FrameLayout getBackground() {
		return background;
	}

	@Override
	public RmpManager getRmpManager() {
		return rmpManager;
	}

	@Override
	public void setBackgroundAssetFilename(View view, String filename) {
		super.setBackgroundAssetFilename(view, filename);
	}

	@Override
    public void onRequestUiAction(ALSL_ACTION_ID uiActionId, Object... args) {
		// The handler is notified, but the base activity always handles the action too.
		if(curHandler != null) {
			curHandler.onRequestUiAction(uiActionId, args);
		}
		super.onRequestUiAction(uiActionId, args);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
