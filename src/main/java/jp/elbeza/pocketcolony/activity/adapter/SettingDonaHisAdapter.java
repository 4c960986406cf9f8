/*
 * Turns a paged donation history into list rows, and keeps asking for more pages while the user
 * scrolls. The last entry of donaList.resultlist may be a placeholder item with ui_loader set.
 * When getView binds that placeholder, it sets isLoadingNextPage under a lock and calls
 * loadNextPage, which asks the handler for the page after the stored cursors. listPageLoader then
 * replaces the placeholder with the new items, copies the cursors, appends a new placeholder if
 * hasnext is set, and refreshes the list. All sizes are pixel values laid out for a 640-wide
 * screen and multiplied by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.SettingDonahistoryHandler;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.bill.DonaM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * 寄付履歴
 *<p>
 * ListView に表示する各アイテムの View を生成します。
 * <br>
 * UIのサイズは横幅の比率を使って計算して表示します。
 */
public class SettingDonaHisAdapter extends BaseAdapter {

	/** フォントサイズ */
	private final static int FONT_SIZE = 23;
	
	//画面スケール用 
	private double mFactorSW = 0.0f;
	
	/**
	 * Taken from the activity's system service in the constructor and used only to inflate
	 * itm_bankbook rows.
	 */
	protected LayoutInflater inflater;
	
	/** 次の履歴 List を取得した時のコールバック */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		// Runs when the handler's fetch for the next page finishes, whether it succeeded or
		// failed.
		@Override
		public void onCompleteAction(JsonResultModel jsonResultModel) {
			//UI更新
			activity.runOnUiThread(()->{
				// The flag, the list changes and the refresh all run on the UI thread, because this
				// callback is not assumed to run on it.
				// The flag is cleared under the same lock that getView uses to set it. A loader row
				// bound after this point can then start the next fetch.
				synchronized (SettingDonaHisAdapter.this) {
					isLoadingNextPage = false;
				}
				//読み込み中アイテムの削除
				donaList.resultlist.remove(donaList.resultlist.size() - 1);
				//リストデータの更新
				if (jsonResultModel.success) {
					// The placeholder was dropped before the success check. A failed or empty
					// result therefore leaves no loader row, and paging stops until the list is
					// rebuilt.
					DonaM.DonaList list = (DonaM.DonaList) jsonResultModel.getResultData();
					if (list != null && list.resultlist != null) {
						donaList.resultlist.addAll(list.resultlist);
						// These cursors are what loadNextPage sends next, so each fetch continues
						// from where the last page ended.
						donaList.nextrowno = list.nextrowno;
						donaList.nextfreerowno = list.nextfreerowno;
						donaList.rowcnt = list.rowcnt;
						donaList.hasnext = list.hasnext;
						//次があるなら、リストの最後に読み込み中アイテムを追加 
						if (donaList.hasnext) {
							// A fresh placeholder goes last, so binding the new bottom row starts
							// the following fetch.
							DonaM.DonaItem itemLoader = new DonaM.DonaItem();
							itemLoader.ui_loader = true;
							donaList.resultlist.add(itemLoader);
						}
					}
				}
				// Without this call the ListView would keep its old count and never show the
				// appended rows.
				notifyDataSetChanged();
			});
		}
	};

	protected Activity activity;
	/**
	 * Holds the caller's own list object, which is changed in place as pages arrive.
	 */
	private DonaM.DonaList donaList;
	/** 次の履歴データを読み込み中かどうか */
	protected boolean isLoadingNextPage;
	/**
	 * The constructor casts the handler to this type, so passing any other
	 * AbstractBaseListUIHandler throws ClassCastException.
	 */
	private SettingDonahistoryHandler listHandler;
	/**
	 * The history kind. It is passed through to each fetch and, when it is greater than 1, selects
	 * the pink amount colour.
	 */
	private int type;

	/**
	 * コンストラクタ
	 * <p>
	 * 必要な情報を保持する。
	 * @param activity {@link Activity}
	 * @param type 履歴の種類
	 * @param donaList 表示する寄付履歴
	 * @param listHandler リストのハンドラ
	 */
	public SettingDonaHisAdapter(final Activity activity, final int type, final DonaM.DonaList donaList, AbstractBaseListUIHandler listHandler) {
		super();
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.type = type;
		this.donaList = donaList;
		isLoadingNextPage = false;
		// This cast is what lets loadNextPage call fetchDonaList.
		this.listHandler = (SettingDonahistoryHandler) listHandler;
		// The date format shows month, day and 24-hour time, for example "03.07 14:05". The scale
		// factor set next divides the screen width by 640, so a 1080-px screen gives 1.6875.
		sdf = new SimpleDateFormat("MM.dd HH:mm",Locale.getDefault());
		
		// screenWidth = 画面横幅
		mFactorSW = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		// The count includes the trailing placeholder row when one is present.
		if (donaList == null || donaList.resultlist == null || donaList.resultlist.size() == 0) {
			return 0;
		}
		return donaList.resultlist.size();
	}

	@Override
	public DonaM.DonaItem getItem(int position) {
		// Any position outside the list gives null, and getView then returns the row unchanged.
		if (donaList == null || donaList.resultlist == null || donaList.resultlist.size() == 0 || position < 0 || position >= donaList.resultlist.size()) {
			return null;
		}
		return donaList.resultlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable key, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View           view;
		
		// Only newly inflated rows go through fitLayout. Recycled rows keep the sizes they were
		// given then, along with their ViewHolder from the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.itm_bankbook, parent, false);
			fitLayout(view);
			holder = new ViewHolder();
			holder.layData    = (LinearLayout)view.findViewById(R.id.i_lay_data);
			holder.layLoading = (LinearLayout)view.findViewById(R.id.i_lay_loading);
			
			holder.txtDate  = (TextView)view.findViewById(R.id.i_txt_date);
			holder.txtDesc  = (TextView)view.findViewById(R.id.i_txt_description);
			holder.txtCount = (TextView)view.findViewById(R.id.i_txt_count);
			
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		DonaM.DonaItem data = getItem(position);
		
		if (data == null) {
			return view;
		}
		// With a factor of 1.6875, FONT_SIZE 23 gives (int) 38.8, which is 38 px.
		int fontSize = (int) (FONT_SIZE * mFactorSW);
		
		// The check-and-set happens under the lock that the callback also uses to clear the flag.
		// Only one fetch is in flight at a time, even if the placeholder is bound again.
		// loadNextPage itself runs outside the lock.
		if (data.ui_loader) {
			synchronized (this) {
				holder.layData.setVisibility(View.GONE);
				holder.layLoading.setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return view;
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
			return view;
		}else{
			// Recycled rows may have been placeholders, so both layouts are switched back
			// explicitly.
			holder.layData.setVisibility(View.VISIBLE);
			holder.layLoading.setVisibility(View.GONE);
		}
		
		//寄付一覧
		holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		holder.txtDate.setText(sdf.format(data.time));
		
		holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		holder.txtDesc.setText(data.desc);
		holder.txtDesc.setPadding((int) (8 * mFactorSW), (int) (4 * mFactorSW), (int) (6 * mFactorSW),
				(int) (4 * mFactorSW));
		
		holder.txtCount.setPadding(0, 0, (int) (13 * mFactorSW), 0);
		holder.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// The ',' flag adds the locale's grouping separator, and 3 is a minimum width. In an
		// English locale, 12345 becomes "12,345".
		String money = String.format(Locale.getDefault(), "%1$,3d", data.donaamt);
		holder.txtCount.setText(money);
		
		if(type>1){
			//type が 1 より大きい場合は金額の色を変更
			holder.txtCount.setTextColor(Color.parseColor("#f38bb3"));
		}
		
		return view;
	}
	/** 日付書式 */
	SimpleDateFormat sdf;
	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	static private class ViewHolder {
			
		/** 情報を表示するlayout */
		public LinearLayout layData;
		/** 読み込み中表示のlayout */
		public LinearLayout layLoading;
		/**日付 */
		public TextView txtDate;
		/** 内容 */
		public TextView txtDesc;
		/** 寄付額 */
		public TextView txtCount;
		
		
	}
	/**
	 * Fixes column widths, divider thickness and loader sizes for one new row. For example, the
	 * date column is 138 × 1.6875 = 232 px on a 1080-px screen.
	 */
	void  fitLayout(View view){
		//ローディング
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_loading), (int) (50*mFactorSW));
		//split color bar
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_date),(int) (138 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_count),(int) (108 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_bank_h_line_1),(int) (1 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_bank_h_line_2),(int) (1 * mFactorSW));
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.icn_line_setting), (int) (1*mFactorSW));
		//loading
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_loading_progress), (int) (30*mFactorSW), (int) (30*mFactorSW));
		TextView text = ((TextView) view.findViewById(R.id.i_lay_loading_text));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE*mFactorSW));
	}

	/** 次のページを読み込みます */
	private void loadNextPage() {
		// Uses the paging cursors from the last page received. The result arrives in
		// listPageLoader.
		listHandler.fetchDonaList(type,donaList.nextrowno, donaList.nextfreerowno, listPageLoader,false);
	}
}
