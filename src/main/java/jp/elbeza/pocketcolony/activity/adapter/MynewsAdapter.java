/*
 * Feeds a list view with timeline entries held in a TimelineM.TimelineList, building each row from
 * itm_mynews scaled to the screen width. An entry with ui_loader set is a "load more" row: binding
 * it starts one paged fetch through the handler, and listPageLoader later removes that row,
 * appends the returned entries and, when the server reports a positive rowno, a new loader row.
 * Tapping a data row disables the handler's buttons and asks the server whether the board thread
 * still exists, then either opens CommonListActivity with its detail or shows a deleted-thread
 * dialog and re-enables the buttons. The newest creation time shown is stored under
 * "pk_mynews_chktime", so a later adapter badges only entries newer than it.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.MynewsHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.service.social.TimelineM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;

/** マイニュースアダプタ */
public class MynewsAdapter extends BaseAdapter
{
    /** 表時間 */
	private long					chkTime				= 0;
	/** 保存時間 */
	private long					savedChkTime		= 0;
	/**
	 * Host activity; it supplies the inflater service and resources, starts the detail screen,
	 * shows dialogs and runs server callbacks on the UI thread.
	 */
	private Activity				activity;
	private LayoutInflater			inflater;
	/** フレーム　ディミジョン */
	private FrameLayout.LayoutParams	frameLayoutParams;
	/** リニヤーレイアウトのディミジョン */
	private LinearLayout.LayoutParams	linearLayoutParams;
	/** レイアウト　データ */
	private LinearLayout			layoutData;
	private ImageView				imageView;
	private TextView				textView;
	/**
	 * Reference time for the relative dates in each row: getSystemTime() multiplied by 1000,
	 * refreshed in notifyDataSetChanged.
	 */
	private long					now;
	/** 画面幅 */
	private double					SCR_WIDTH;
	private ImageCacheManager		cacheManager;
	/**
	 * Shared row data; listPageLoader and removeUser change it in place, and its rowno is the
	 * paging cursor sent with the next fetch.
	 */
	private TimelineM.TimelineList	article;
	private MynewsHandler handler;
	/**
	 * Set under the adapter's monitor in getView and cleared in listPageLoader, so only one page
	 * fetch is in flight at a time.
	 */
	private boolean isLoadingNextPage;
	/** resources */
	private Resources resources;
	
	/**
	 * マイニュースリストアダプタコンストラクタ
	 * 
	 * @param activity
	 * @param article
	 * @param cacheManager
	 * @param handler
	 */
	public MynewsAdapter(Activity activity, TimelineM.TimelineList article, ImageCacheManager cacheManager, MynewsHandler handler)
	{
		inflater        = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity   = activity;
		this.cacheManager = cacheManager;
		this.article = article;
		this.handler = handler;
		this.resources = activity.getResources();

		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		// Ratio of the screen width to a 640-pixel design width; e.g. a 1080-pixel screen gives
		// 1.6875, so the 114-unit thumbnail becomes 192 pixels.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
		// With no stored check time the value 0 is stored and kept, so on first use every entry
		// with a positive ct gets the new badge.
		if(ResourcesUtil.isContainPreference("pk_mynews_chktime"))
		{
			this.chkTime = ResourcesUtil.loadLongPreference("pk_mynews_chktime");
		}
		else
		{
			ResourcesUtil.saveLongPreference("pk_mynews_chktime", this.chkTime);
		}
	}
	
	@Override
	public int getCount()
	{
		// A null adapter data object, a null list and an empty list all count as zero rows.
		if( article == null || article.timelineList == null || article.timelineList.size() == 0 ) {
			return 0;
		}
		return article.timelineList.size();
	}
	
	@Override
	public Object getItem(int position) {
		if( article == null || article.timelineList == null || article.timelineList.size() == 0 ) {
			return null;
		}
		// Out-of-range positions return null instead of throwing; getView then leaves the row
		// unbound.
		if( position < 0 || position >= article.timelineList.size() ) {
			return null;
		}
		return article.timelineList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		if( article == null || article.timelineList == null || article.timelineList.size() == 0 ) {
			return 0;
		}
		if( position < 0 || position >= article.timelineList.size() ) {
			return 0;
		}
		// IDs follow the position, so they shift when removeUser deletes rows.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows are scaled; recycled rows already carry the scaled sizes.
		if( convertView == null ) {
			convertView = inflater.inflate( R.layout.itm_mynews, parent, false);
			changeLayoutFit(convertView);
		}

		final TimelineM.Thread articles = (TimelineM.Thread) getItem(position);
		if( articles == null ) {
			return convertView;
		}

		// Loader row: the data views are hidden and the spinner shown. Checking and setting
		// isLoadingNextPage in one synchronized block means repeated binding of this row starts
		// only one fetch; loadNextPage itself runs outside the lock.
		if( articles.ui_loader ) {
			synchronized (this) {

				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_img_new).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_img_friend).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				if( isLoadingNextPage ) {
					return convertView;
				} else {
					isLoadingNextPage = true;
				}
			}

			loadNextPage();
			return convertView;
		}
		
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		ImageView img_new = (ImageView) convertView.findViewById(R.id.i_img_new);
		// chkTime stays fixed for this adapter's life, so an entry keeps its new badge however
		// often it is redrawn.
		if (articles.ct > this.chkTime) // 新着
		{
			img_new.setVisibility(View.VISIBLE);
			// savedChkTime starts at 0 in each adapter, so the first new row drawn writes its ct
			// and later rows write only larger values; the stored preference ends at the largest
			// ct displayed.
			if (articles.ct > this.savedChkTime)
			{
				ResourcesUtil.saveLongPreference("pk_mynews_chktime", articles.ct);
				this.savedChkTime = articles.ct;
			}
		}
		else
		{
			img_new.setVisibility(View.GONE);
		}
		
		// サムネイルセット処理
		ImageView iv = (ImageView) convertView.findViewById(R.id.i_img_body);
		// Own entries use the cache manager's own-profile image; others load a URL built from the
		// poster's mid.
		int myMid = PocketColonyDirector.getInstance().getMyMid();
		if (articles.mid == myMid) 
		{
			// 自分
			cacheManager.getMyProfileImage("body_thumb", iv);
		} 
		else 
		{
			// 自分以外
			String url = ProfileImgUtil.getUrl(articles.mid, "body_thumb");
			cacheManager.getFromUrl(url, iv);
		}
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		 ImageView img_frie = (ImageView) convertView.findViewById(R.id.i_img_friend);
		if (articles.friend) //マイフレンド判定
		{
			img_frie.setVisibility(View.VISIBLE);
		}
		else //マイフレンドじゃない
		{
			img_frie.setVisibility(View.GONE);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		tv.setText(articles.nickname);
		
		// 星座アイコン
		Drawable asterismIcon = activity.getResources().getDrawable(articles.starsignid + 2131166768);
		// The star-sign icon is 52 design units square, e.g. (int)(720 / 640 * 52) = 58 pixels on
		// a 720-pixel screen; bounds are set here because setCompoundDrawables draws a drawable at
		// its existing bounds.
		int startSize = (int) (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F * 52.0);
		asterismIcon.setBounds(0, 0, startSize, startSize);
		tv.setCompoundDrawables(asterismIcon, null, null, null);
		
		ImageView img_pote = (ImageView) convertView.findViewById(R.id.iv_hasimg);
		if (articles.hasImg) //写真ポートがあるとき
		{
			img_pote.setVisibility(View.VISIBLE);
		}
		else //写真ポートが無い時
		{
			img_pote.setVisibility(View.GONE);
		}

		tv = (TextView) convertView.findViewById(R.id.l_txt_hint);
		tv.setText(articles.messageText);

		tv = (TextView) convertView.findViewById(R.id.l_txt_date);
		// Dates are relative to now, so they advance only when notifyDataSetChanged refreshes it.
		tv.setText(TimeUtil.getDateStr(now, articles.ct));
		
		tv = (TextView) convertView.findViewById(R.id.l_txt_ctext);
		tv.setText(articles.title);

		convertView.setId(position);
		
		// サムネイルをクリック
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler's button flag blocks double taps; in this file it is turned back on
				// only where the existence check cannot proceed or fails, so after a successful
				// check it stays off while the detail screen opens.
				if (handler.isButtonEnable()) 
				{
					handler.setButtonEnable(false);

					// Both branches make the same call; checkTitleExist chooses the personal or
					// general board lookup itself.
					if( "MP".equals(articles.type) ||
							"MC".equals(articles.type) ||
							"PB".equals(articles.type) ||
							"PP".equals(articles.type)) 
					{
						// 元のサービス(マイ掲示板)が残っているかのチェック
						checkTitleExist(articles, articles.type);
					}
					else
					{
						// 元のサービス(掲示板)が残っているかのチェック
						checkTitleExist(articles, articles.type);
					}
				}
			}
		});

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Refreshing now before the redraw keeps the relative dates current.
		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		super.notifyDataSetChanged();
	}
	
	/** 選択した時に元のサービスが残っているかどうかを確認 */
    public void checkTitleExist(final TimelineM.Thread articles, String type)
    {
    	// A null type makes no request and leaves the handler's buttons as they are.
    	if(type != null)
    	{
    		// MP and MC are tested on the type argument, PB and PP on the entry's own type; from
    		// getView both are the same value. These four go to the personal board lookup, every
    		// other type to the general board lookup.
    		if( "MP".equals(type) || "MC".equals(type) ||
    				"PB".equals(articles.type) || "PP".equals(articles.type) ) 
    		{
    			checkTitleExistMine(articles);
    		} 
    		else 
    		{
    			checkTitleExistAll(articles);
    		}
    	}
    }
    
    /** 選択した時にマイ掲示板が残っているかどうかを確認 */
    public void checkTitleExistMine(final TimelineM.Thread articles)
    {
        // The key list needs at least four entries: index 3 is sent as omid and index 1 as tno.
        // Shorter lists make no request and only re-enable the buttons.
        if( articles != null && articles.keyList != null && articles.keyList.size() >= 4 )
        {
			MyBbsThread myBbsThread = new MyBbsThread("/rpc/social/mybbs/thread/detail");
			myBbsThread.addParam("omid", articles.keyList.get(3));
			myBbsThread.addParam("tno", articles.keyList.get(1));
			myBbsThread.setCompleteListener(new PocketColonyCompleteListener() 
			{
				@Override
				public void onCompleteAction(final JsonResultModel params)
				{
					// runOnUiThread makes the result handling run on the UI thread, whichever
					// thread delivers the callback.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(params.success)
							{
								// The thread detail is passed as MYBBSLIST to the comment list
								// screen with request code 1002.
								MyBbsM.ThreadDetail mimList = params.getResultData();
								Intent intent = new Intent(activity, CommonListActivity.class);
								intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
								intent.putExtra("INTENTTYPE", false);
								intent.putExtra("is_from_mynews", true);
								intent.putExtra("MYBBSLIST", mimList); //スレッドリスト
								activity.startActivityForResult(intent, 1002); //コメント一覧中画面生成
							}
							else
							{
								// The dialog is shown only while the activity is not finishing,
								// but the buttons are re-enabled either way.
								Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
								bundle.putInt("userdata", 58795);
								if (!activity.isFinishing())
									activity.showDialog(58764, bundle);
								
								handler.setButtonEnable(true);
							}
						}
					});
				}
			});

			myBbsThread.start();
        }
        else
        {
			handler.setButtonEnable(true);
        }
    }
    
    /** 選択した時に掲示板が残っているかどうかを確認 */
    public void checkTitleExistAll(final TimelineM.Thread articles)
    {
        // The key list needs at least five entries: index 4 is sent as catid and index 1 as tno.
        // Shorter lists make no request and only re-enable the buttons.
        if(articles != null && articles.keyList != null && articles.keyList.size() >= 5)
        {
    		BbsThread bbsThread = new BbsThread("/rpc/social/bbs/thread/detail");
			bbsThread.addParam("catid", articles.keyList.get(4));
			bbsThread.addParam("tno", articles.keyList.get(1));
			bbsThread.setCompleteListener(new PocketColonyCompleteListener() 
			{
				@Override
				public void onCompleteAction(final JsonResultModel params)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(params.success)
							{
								DebugManager.printObject(articles, "------- timeline --------");
								
								BbsM.ThreadDetail mimList = params.getResultData();
								Intent intent = new Intent(activity, CommonListActivity.class);
								intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
								intent.putExtra("INTENTTYPE", false);
								intent.putExtra("is_from_mynews", true);
								intent.putExtra("BBS", mimList);
								// vipui is true when the entry's theme number equals the ordinal
								// of BBS_THREAD_THEME.VIP.
								intent.putExtra("vipui", articles.bbsthemeno == PC_Variables.BBS_THREAD_THEME.VIP.ordinal());
								activity.startActivityForResult(intent, 1002); //コメント一覧中画面生成
							}
							else
							{
								if (!activity.isFinishing())
								{
									Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
									bundle.putInt("userdata", 58795);
									activity.showDialog(58764, bundle);
								}
								
								handler.setButtonEnable(true);
							}
						}
					});
				}
			});
			
			bbsThread.start();
        }
        else
        {
			handler.setButtonEnable(true);
        }
    }

	/**
	 *  テーブルレイアウト
	 */
	private void changeLayoutFit(View view) {
		// Every size, margin and text size is a value on a 640-wide design multiplied by
		// SCR_WIDTH. The fields layoutData, imageView, textView and both params fields serve only
		// as scratch variables here.
		LayoutUtil.LayoutType type;
		/**** 背景レイアウト（データあり）****/
		layoutData = (LinearLayout) view.findViewById(R.id.i_lay_data);
		frameLayoutParams	= (FrameLayout.LayoutParams) layoutData.getLayoutParams();
		frameLayoutParams.height = (int) (149.0 * SCR_WIDTH);
		frameLayoutParams.setMargins((int) (2.0 * SCR_WIDTH), 0, (int) (5.0 * SCR_WIDTH), 0);
		layoutData.setLayoutParams(frameLayoutParams);

		/**** 体サムネイル画像 ****/
		imageView = (ImageView) view.findViewById(R.id.i_img_body);
		frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		frameLayoutParams.width  = (int) (114.0 * SCR_WIDTH);
		frameLayoutParams.height = (int) (114.0 * SCR_WIDTH);
		imageView.setLayoutParams(frameLayoutParams);

		//	ニックネーム
		textView = (TextView) view.findViewById(R.id.i_txt_nickname);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.height = (int) (52.0 * SCR_WIDTH);
		linearLayoutParams.setMargins((int) (15.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH), 0, 0);
		textView.setLayoutParams(linearLayoutParams);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so text sizes are raw pixels scaled like the
		// layout, e.g. 30 × 1.5 = 45 pixels on a 960-pixel screen.
		textView.setTextSize(0, (int) (30.0 * SCR_WIDTH));

		// マイニュースタイプ表示
		textView = (TextView) view.findViewById(R.id.l_txt_ctext);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.height = (int) (34.0 * SCR_WIDTH);
		linearLayoutParams.setMargins((int) (15.0 * SCR_WIDTH), (int) (1.0 * SCR_WIDTH), 0, 0);
		textView.setLayoutParams(linearLayoutParams);
		textView.setTextSize(0, (int) (28.0 * SCR_WIDTH));

		textView = (TextView) view.findViewById(R.id.l_txt_hint);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.height = (int) (28.0 * SCR_WIDTH);
		linearLayoutParams.setMargins((int) (15.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH), 0, 0);
		textView.setLayoutParams(linearLayoutParams);
		textView.setTextSize(0, (int) (20.0 * SCR_WIDTH));

		// 写真が乗っているかチェック
		type = LayoutUtil.LayoutType.LINEAR;
		LayoutUtil.setMarginAndSize(type, view.findViewById(R.id.iv_hasimg), -100000, (int)(5*SCR_WIDTH), (int) (12*SCR_WIDTH), -100000, (int)(25*SCR_WIDTH), (int)(26*SCR_WIDTH));

		// メールの日時
		textView = (TextView) view.findViewById(R.id.l_txt_date);
		linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// Only the right margin and text size of the date change; the other layout parameters keep
		// their XML values.
		linearLayoutParams.rightMargin = (int) ((11) * SCR_WIDTH);
		textView.setLayoutParams(linearLayoutParams);
		textView.setTextSize(0, (int) (24.0 * SCR_WIDTH));


		/**** NEW図形 ****/
		imageView = (ImageView) view.findViewById(R.id.i_img_new);
		frameLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		frameLayoutParams.width  = (int) (70.0 * SCR_WIDTH);
		frameLayoutParams.height = (int) (70.0 * SCR_WIDTH);
		imageView.setLayoutParams(frameLayoutParams);

		// フレンド
		{
			imageView = (ImageView)view.findViewById(R.id.i_img_friend);
			frameLayoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
			frameLayoutParams.width  = (int) (30.0 * SCR_WIDTH);
			frameLayoutParams.height = (int) (34.0 * SCR_WIDTH);
			frameLayoutParams.setMargins((int) (4.0 * SCR_WIDTH), (int) (100.0 * SCR_WIDTH), 0, 0);
			imageView.setLayoutParams(frameLayoutParams);
		}

		/**** 背景レイアウト（ローダー表示）****/
		{
			// The loader layout gets the same 149-unit height as the data layout, so loader and
			// data rows have equal height.
			layoutData = (LinearLayout) view.findViewById(R.id.i_lay_loading);

			frameLayoutParams	= (FrameLayout.LayoutParams) layoutData.getLayoutParams();
			frameLayoutParams.height = (int) (149.0 * SCR_WIDTH);
			frameLayoutParams.setMargins((int) (2.0 * SCR_WIDTH), 0, (int) (2.0 * SCR_WIDTH), 0);
			layoutData.setLayoutParams(frameLayoutParams);

			{
				ProgressBar ProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)ProgressBar.getLayoutParams();
				layoutParam.width = (int)(30 * SCR_WIDTH);
				layoutParam.height = (int)(30 * SCR_WIDTH);
				layoutParam.leftMargin = (int)(24 * SCR_WIDTH);
				ProgressBar.setLayoutParams(layoutParam);
			}
			{
				TextView TextView = (TextView)view.findViewById(R.id.progress_text);
				LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)TextView.getLayoutParams();
				layoutParam.width = (int)(200 * SCR_WIDTH);
				layoutParam.height = (int)(80 * SCR_WIDTH);
				layoutParam.leftMargin = (int)(24 * SCR_WIDTH);
				TextView.setLayoutParams(layoutParam);
				TextView.setTextSize(0, (int)(28 * SCR_WIDTH));
			}
		}
	}

	/**
	 * 対象のユーザーが書き込んだ投稿を削除する
	 * @param mid
	 *		対象ユーザーmid
	 */
	public void removeUser(long mid) {
		// Removes every entry posted by mid; i steps back after a removal so the element that
		// shifted into slot i is also checked. The list view shows the change only after
		// notifyDataSetChanged.
		for( int i = 0; i < article.timelineList.size(); i++ ) {
			if( article.timelineList.get(i).mid == mid ) {
				article.timelineList.remove(i);
				--i;
			}
		}
	}

	private void loadNextPage() {
		// Sends article.rowno as the paging cursor; the result arrives in listPageLoader.
		handler.fetchNewsList(true, article.rowno, this.listPageLoader);
	}

	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		@Override
		public void onCompleteAction(final JsonResultModel _params) {
			activity.runOnUiThread(() -> {
			synchronized (MynewsAdapter.this) {
				// Cleared first, so a loader row bound after this point can start the next fetch.
				isLoadingNextPage = false;
			}
			// Drops the last element, the loader row that started this fetch, on success and on
			// failure alike; after a failure no loader row remains and paging stops.
			article.timelineList.remove(article.timelineList.size() - 1);

			handler.showLoading(false, "");

			if( _params.success ) {
				TimelineM.TimelineList timeline = (TimelineM.TimelineList) _params.getResultData();
				// A null or empty page adds nothing, not even a loader row, which ends paging.
				if( timeline != null && timeline.timelineList != null && timeline.timelineList.size() > 0 ){
					article.timelineList.addAll(timeline.timelineList);
					// A positive rowno appends a new loader row and becomes the cursor; e.g. rowno
					// 40 makes the next fetch send 40. Zero or less ends paging.
					if( timeline.rowno > 0 ) {
						TimelineM.Thread loader = new TimelineM.Thread();
						loader.ui_loader = true;
						article.timelineList.add(loader);

						article.rowno = timeline.rowno;
					}
				}
				notifyDataSetChanged();
			} else {
				// The view is refreshed before the error dialog so the removed loader row
				// disappears.
				notifyDataSetChanged();
					if(!activity.isFinishing())
						activity.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(_params)));
			}
			});
		}
	};
}
