/*
 * Builds the visitor-list screen as a list UI handler. getHeader inflates and scales a title bar,
 * getBody wraps the pull-to-refresh list in a common body view, and initList attaches an
 * empty-state view before starting the first fetch. fetchVisitorList runs a background request for
 * the newest ROWCNT visitors. Its callback stores the result in visitors, may append a loader row,
 * then swaps in a new adapter and updates the header's daily count on the UI thread.
 * Pull-to-refresh repeats the fetch without the loading message, and every size is a design pixel
 * value multiplied by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.VisitorListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.social.VisitorlistM;
import jp.elbeza.pocketcolony.service.social.VisitorlistThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

public class VisitorListHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Sent as the rowcnt parameter, so each fetch asks for at most 20 visitors.
	 */
	public static final int ROWCNT = 20;
	
	public static final double FONT_RATE = 24.96f;
	/**
	 * Last successful result, assigned inside the request callback and read again by the Runnable
	 * it posts to the UI thread.
	 */
	private VisitorlistM.VisitorList visitors;
	private ImageCacheManager cacheManager;
	private ListView lv;
	/**
	 * Empty-state views are assigned by fitLayoutEmptyView. initList calls that before the first
	 * fetch, so the success callback can dereference them.
	 */
	private ImageView emptyLogo;
	private TextView emptyTxt;
	private Button emptyBtn;
	
	private boolean fromProfile = false;
	
	/**
	 * ヘッダ
	 */
	private FrameLayout fl ;
	private TextView tv ;
	private ImageView iv ;
	private Button btn ;
	private LinearLayout ll ;
	private RelativeLayout rl ;
	/**
	 * Scratch params reused for several views. Each cast follows the type of the view's parent,
	 * not the view itself: fl's params are LinearLayout params because fl sits inside a
	 * LinearLayout.
	 */
	private LinearLayout.LayoutParams lllp ;
	private FrameLayout.LayoutParams fllp ;
	private RelativeLayout.LayoutParams rllp ;
	
	@Override
	public View getHeader() {
		
		// The throwaway parent, with attachToRoot false, lets the inflater build the root's layout
		// params from the XML without attaching the view anywhere.
		LinearLayout empty = new LinearLayout(this.getBaseContext());
		LayoutInflater infl = LayoutInflater.from(this.getBaseContext());
		View view = infl.inflate(R.layout.hdr_visitor, empty, false);
		
		fl = (FrameLayout)view.findViewById(R.id.i_lay_title) ;
		lllp = (android.widget.LinearLayout.LayoutParams) fl.getLayoutParams();
		// Design height 122. With mFactorSW at 1.5 this becomes 183 px, and the int cast truncates
		// any fraction.
		lllp.height = (int) (mFactorSW*122);
		fl.setLayoutParams(lllp);

		
		iv = (ImageView)view.findViewById(R.id.title_visiterlist) ;
		
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (mFactorSW*380);
		fllp.height = (int) (mFactorSW*60);
		fllp.leftMargin = (int) (mFactorSW*130);
		fllp.topMargin = (int) (mFactorSW*7);
		iv.setLayoutParams(fllp);
		
		btn = (Button)view.findViewById(R.id.i_btn_close_all) ;
		
		fllp = (android.widget.FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (mFactorSW*72);
		fllp.height = (int) (mFactorSW*78);
		fllp.leftMargin = (int) (mFactorSW*552);
		fllp.topMargin = (int) (mFactorSW*10);
		btn.setLayoutParams(fllp);
		
		ll = (LinearLayout)view.findViewById(R.id.bg_popuplist) ;
		fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (mFactorSW*94);
		fllp.setMargins((int) (mFactorSW*15),0, (int) (mFactorSW*15),0);
		ll.setLayoutParams(fllp);

		
		// Corner pieces are fixed 22-unit squares. The top-middle piece gets only a height and the
		// side pieces only a width, so each edge keeps its thickness and its other dimension comes
		// from the XML.
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_lt) ;
		lllp =(LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (mFactorSW*22);
		lllp.height = (int) (mFactorSW*22);
	    iv.setLayoutParams(lllp);	
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_mt) ;
		lllp =(LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int) (mFactorSW*22);
	    iv.setLayoutParams(lllp);	
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_rt) ;
		lllp =(LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (mFactorSW*22);
		lllp.height = (int) (mFactorSW*22);
	    iv.setLayoutParams(lllp);	
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_ml) ;
		lllp =(LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (mFactorSW*22);
	    iv.setLayoutParams(lllp);	
		iv = (ImageView)view.findViewById(R.id.bg_popuplist_mr) ;
		lllp =(LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (mFactorSW*22);
	    iv.setLayoutParams(lllp);	
		
		
		iv = (ImageView)view.findViewById(R.id.bg_popuplit_category) ;
		fllp =(FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int) (mFactorSW*560);
		fllp.height = (int) (mFactorSW*68);
	    fllp.setMargins((int) (mFactorSW*40),(int) (mFactorSW*25),0,0);
	    iv.setLayoutParams(fllp);	
	    
		
		// The count text gets the same size and margins as the category image, so it sits exactly
		// over it. Its text is filled in later by the fetch callback through R.id.i_txt_visit.
		tv = (TextView)view.findViewById(R.id.i_txt_visit) ;
		fllp =(FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int) (mFactorSW*560);
		fllp.height = (int) (mFactorSW*68);
	    fllp.setMargins((int) (mFactorSW*40),(int) (mFactorSW*25),0,0);
	    tv.setLayoutParams(fllp);
	    // The text size is given in raw pixels so it scales with the layout: factor 1.5 gives 42
	    // px.
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*28));

		
		return view;
	}

	@Override
	public View getFooter() {
		return null;
	}

	private FrameLayout.LayoutParams listFllp;
	@Override
	public View getBody(View v) {
		
		
		// A null v leaves lv holding whatever it had before. On a first call with null, the
		// styling and the add below are skipped. The pull-to-refresh wrapper v is what gets added,
		// not the inner ListView.
		if (v != null){lv = ((PullToRefreshListView)v).getRefreshableView();}
		
		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.VISITOR_LIST, mRmpManager);
		
		body.setBgTopVisibility(View.GONE);
		
		if (lv != null) {

			// A transparent selector removes the pressed-row highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			lv.setDividerHeight((int)(mFactorSW*4));
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START);
			// Insets the list inside the body frame, with a larger bottom margin (67) than the top
			// one (19).
			listFllp.setMargins((int) (mFactorSW*43),(int) (mFactorSW*19),(int) (mFactorSW*43),(int) (mFactorSW*67));
			body.addView(v, listFllp);
		}
		
		
		
		return body;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public void initList(ListView listview, Bundle savedInstanceState) {
		
		cacheManager = ImageCacheManager.getInstance(getActivity());
		
		// Opaque ARGB value, with 0xFF as the alpha byte.
		setBackgroundColor(0xFFA8EFFF);

		LinearLayout emptyView = new LinearLayout(this.getBaseContext());
		LayoutInflater infl = LayoutInflater.from(this.getBaseContext());
		
		// Starts GONE. Once it is registered with setEmptyView, ListView itself toggles its
		// visibility by whether the adapter is empty. It is added to the list's parent because an
		// empty view must be in the hierarchy to be shown.
		RelativeLayout empty = (RelativeLayout) infl.inflate(R.layout.emp_visit_list, emptyView, false);
		empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		empty.setVisibility(View.GONE);
		
		fitLayoutEmptyView(empty);
		((ViewGroup) listview.getParent()).addView(empty);
		listview.setEmptyView(empty);
		
		// リスト更新
		this.fetchVisitorList(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
	}
	/**
	 * Resets the director's current tab to 0.
	 */
	@Override
	public void finalize() {
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	@Override
	public boolean handleButtons(View v) {		
		return false;
	}


	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... param) {
		
	}
	
	/************************************************************
	/**
	 * 訪問者リストを取得
	 * @param isProgress : ローディング画像の表示有無
	 */
	public void fetchVisitorList(boolean isProgress) {
		
		// Every fetch requests the first page (rowno 0), newest first, so a refresh reloads the
		// list instead of extending it.
		VisitorlistThread thread = new VisitorlistThread("/rpc/social/visitorlist");
		// rowcnt
		thread.addParam("rowcnt", ROWCNT);
		// rowno 0
		thread.addParam("rowno", 0);
		// order
		thread.addParam("order", "desc");

		
		// The callback sends every view change through runOnUiThread, so it can run off the main
		// thread.
		thread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(JsonResultModel json) {
				// ローディング画像終了
				VisitorListHandler.this.showLoading(false, "");
				
				// 成功時
				if (json.success) {
					
					// 結果取得
					visitors = (VisitorlistM.VisitorList) json.getResultData();
					// 続きがあればローダー行を追加
					if (visitors != null && visitors.visitorList != null) {
						// Any positive rowno in the response appends a synthetic entry flagged
						// ui_loader. With 20 visitors returned and more pending, the adapter
						// therefore receives 21 entries.
						if (visitors.rowno > 0) {
							VisitorlistM.Thread thread = new VisitorlistM.Thread();
							thread.ui_loader = true;
							visitors.visitorList.add(thread);
						}
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The empty-state views stay INVISIBLE until the first success, so the
							// empty message does not appear while loading. After that, ListView
							// decides whether the empty view shows at all.
							emptyLogo.setVisibility(View.VISIBLE);
							emptyTxt.setVisibility(View.VISIBLE);
							emptyBtn.setVisibility(View.VISIBLE);
							
							TextView txt = (TextView) findViewById(R.id.i_txt_visit);
							if(txt != null)
							{
								txt.setText(getString(R.string.l_visitor_today, visitors.todayVisitorCount));
							}
							// A fresh adapter replaces the whole list on every success, which
							// matches the always-from-zero request.
							setNewListData(new VisitorListAdapter(getActivity(), visitors,cacheManager,VisitorListHandler.this));
							
							onRefreshComplete(); // pullで追加された場合
						}
					});							
					
				} else if (isProgress) {
						// Only the initial fetch, the one that shows a loading message, reports
						// failure with a dialog; the dialog has an empty title and a message built
						// from the JSON result.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bundle b = NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(json));
								showDialog(58764, b);
							}
						});
				} else {
						// A failed pull-to-refresh shows no error and only ends the refresh
						// animation.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onRefreshComplete(); // pullで追加された場合
							}
						});
				}
			}
		});
		
		thread.start();
		
		// The loading message is prepared after the thread starts and only for the initial fetch.
		// A pull refresh relies on the list's own pull indicator.
		if (isProgress) {
			prepareToReceiveNewListData((getString(R.string.m_visitor_loading_list)));
		}
	}
	
	/************************************************************
	 * 上リフレッシュアクション
	 */
	@Override
	public void onPullListRefresh() {
		// リスト更新
		this.fetchVisitorList(false);
	}
	
	/**
	 * Finds and scales the empty-state logo, message and button. Each is set INVISIBLE rather than
	 * GONE so it keeps its space in the layout until a successful fetch reveals it.
	 */
	void fitLayoutEmptyView(View emptyView)
	{
		emptyLogo = (ImageView) emptyView.findViewById(R.id.img_cryingboy);
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emptyLogo.getLayoutParams();
		lp.width = (int) (215*mFactorSW);
		lp.height = (int) (216*mFactorSW);
		emptyLogo.setLayoutParams(lp);
		emptyLogo.setVisibility(View.INVISIBLE);
		
		emptyTxt = (TextView) emptyView.findViewById(R.id.i_txt_message);
		lp= (android.widget.LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
		lp.setMargins((int) (30*mFactorSW), (int) (40*mFactorSW), (int) (30*mFactorSW), 0);
		emptyTxt.setLayoutParams(lp);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*22));
		emptyTxt.setText(R.string.i_list_emp_visitlist);
		emptyTxt.setVisibility(View.INVISIBLE);
		emptyBtn = (Button)emptyView.findViewById(R.id.visit_btn);
		
		lp = (android.widget.LinearLayout.LayoutParams) emptyBtn.getLayoutParams();
		lp.width = (int) (314*mFactorSW);
		lp.height = (int) (92*mFactorSW); 
		lp.setMargins((int) (40*mFactorSW), (int) (60*mFactorSW), (int) (40*mFactorSW), 0);
		emptyBtn.setLayoutParams(lp);
		emptyBtn.setVisibility(View.INVISIBLE);
		
		// The empty-state button sends the user to a random planet.
		emptyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToRandomPlanet();
			}
		});
		
		// 夜モード
		if(PocketColonyDirector.getInstance().getGoodSleepMode()) {
			// The sleep-mode check runs once, when the empty view is built, so a later change in
			// mode does not re-enable or disable the button.
			emptyBtn.setEnabled(false);
		}
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}
}
