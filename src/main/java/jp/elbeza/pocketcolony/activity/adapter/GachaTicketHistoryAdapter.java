/*
 * Feeds a ListView with gacha ticket history rows that are loaded page by page. While more pages
 * exist, the list keeps a sentinel item flagged ui_loader at its end. Binding that row shows the
 * loading layout and calls loadNextPage once, which asks the regular or the collaboration history
 * handler depending on isCollabo. The handler answers through listPageLoader, which on the UI
 * thread drops the sentinel, appends the new items, copies rowno and rowcnt, re-adds a sentinel
 * when rowno is above -1 and refreshes the list. isLoadingNextPage, guarded by the adapter's
 * monitor, allows only one fetch at a time.
 */
package jp.elbeza.pocketcolony.activity.adapter;

import android.app.Activity;
import android.content.Context;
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
import jp.elbeza.pocketcolony.activity.list.CollaboGachaTicketHistoryListHandler;
import jp.elbeza.pocketcolony.activity.list.GachaTicketHistoryListHandler;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class GachaTicketHistoryAdapter extends BaseAdapter {

    /**
     * Caches a row's views in its view tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {  
        public TextView txtDate;
        public TextView txtDesc;
        public TextView txtCount;
        public LinearLayout layData;
        public LinearLayout layLoading;
    }
    
    /**
     * Text size in 640-px design units, scaled by mFactorSW.
     */
    private static final int FONT_SIZE          = 23;

    /**
     * Formats ticket times as month.day hour:minute in the default locale.
     */
    private SimpleDateFormat sdf;
    
    /**
     * Screen width divided by 640; e.g. a 720 px screen gives 1.125, so FONT_SIZE becomes
     * (int)25.875 = 25 px.
     */
    private double mFactorSW = 0;

	protected LayoutInflater inflater;
	protected Activity activity;

	protected boolean isLoadingNextPage;
	
	/**
	 * This adapter owns and changes this list: listPageLoader appends pages to its items and
	 * updates its paging fields.
	 */
	private GachaM.TicketHistoryResult                         historyList;
	/**
	 * Chooses which of the two handler fields is set; the other stays null.
	 */
	private boolean isCollabo;
	private GachaTicketHistoryListHandler listHandler;
	private CollaboGachaTicketHistoryListHandler collaboListHandler;
	
	/**
	 * Expects the sentinel to be the last item when a page returns; the last element is removed
	 * unconditionally, so an empty list throws IndexOutOfBoundsException.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        @Override
		public void onCompleteAction(final JsonResultModel rm) {
			activity.runOnUiThread( new Runnable() {
                @Override
				public void run() {
            // Cleared first, so a new sentinel can trigger the next fetch whatever the result.
            synchronized (GachaTicketHistoryAdapter.this) {
                isLoadingNextPage = false;
            }
            
            // The sentinel is removed even when the request failed or returned nothing, so the
            // list then ends without a loader row and stops paging.
            historyList.items.remove( historyList.items.size() - 1 );
    		
			if (rm.success) {
				// 次のページ分のデータをセット
				GachaM.TicketHistoryResult result = (GachaM.TicketHistoryResult) rm.getResultData();
				
				if (result != null) {
    				if (result.items != null) {
                        historyList.items.addAll(result.items);
                        historyList.rowno = result.rowno;
                        historyList.rowcnt = result.rowcnt;
	
						// A rowno of -1 marks the last page; e.g. a response with rowno 40 adds a
						// new sentinel, and one with rowno -1 does not.
						if (historyList.rowno > -1)  {
							GachaM.TicketHistoryResult.TicketItem fetcher = new GachaM.TicketHistoryResult.TicketItem();
							fetcher.ui_loader = true;
							historyList.items.add(fetcher);
						}
                    }
				}
			}
			
			// Runs on success and failure alike, so the removed sentinel also leaves the screen.
			notifyDataSetChanged();
				}
			});
		}
	};

	public GachaTicketHistoryAdapter(Activity activity, GachaM.TicketHistoryResult items,
	                                AbstractBaseListUIHandler handler, boolean isCollabo)
	{
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
        this.historyList = items;
		isLoadingNextPage = false;
		this.isCollabo = isCollabo;		
		// The handler must match isCollabo, or the cast throws ClassCastException.
		if(this.isCollabo){
			this.collaboListHandler = (CollaboGachaTicketHistoryListHandler)handler;
		}else{
			this.listHandler = (GachaTicketHistoryListHandler)handler;
		}
		this.sdf = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());	
		
		this.mFactorSW  = PC_Variables.getDisplayMetrics(this.activity).screenWidth / (double)640;
	}

	@Override
	public int getCount() {
	    // A null list or null items count as empty.
	    if (historyList == null || historyList.items == null)
	        return 0;
	    if (historyList.items.size() == 0)
	        return 0;
        
	    return historyList.items.size();
	}

	@Override
	public GachaM.TicketHistoryResult.TicketItem getItem(int position) {
		if (historyList == null || historyList.items == null)
            return null;
        if (historyList.items.size() == 0)
            return null;
        // Out-of-range positions return null instead of throwing, and getView then returns the row
        // unchanged.
        if (position < 0 || position >= historyList.items.size())
            return null;
            
	    return historyList.items.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
	    
	    ViewHolder holder;
	    
	    View v = null;
		// A new row is inflated, sized once by fitLayout and given a holder; a recycled row reuses
		// both, because the sizes depend only on the screen width.
		if (convertView == null) {
			v = this.inflater.inflate(R.layout.itm_ticket_history, parent, false);
			
			fitLayout(v);
			
			holder = new ViewHolder();
			
			holder.layData = (LinearLayout)v.findViewById(R.id.i_lay_data);
			holder.layLoading = (LinearLayout)v.findViewById(R.id.i_lay_loading);

			holder.txtDate  = (TextView)v.findViewById(R.id.i_txt_date);
			holder.txtDesc  = (TextView)v.findViewById(R.id.i_txt_description);
            
			v.setTag(holder);
			
		} else {
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
        
		GachaM.TicketHistoryResult.TicketItem item = getItem(position);
		if (item == null)
			return v;
        
        int fontSize = (int)(FONT_SIZE * mFactorSW);
	    // Loader row: show the progress layout and start at most one fetch.
	    if (item.ui_loader) {
            synchronized (GachaTicketHistoryAdapter.this) {
                holder.layData.setVisibility(View.GONE);
    			holder.layLoading.setVisibility(View.VISIBLE);
    			
    			// Already fetching, e.g. when the list rebinds the loader row while a page is
    			// still on its way.
    			if (isLoadingNextPage)
    		        return v;
    			
    			isLoadingNextPage = true;
            }
            
            // Called outside the synchronized block; the flag set above is what stops a second
            // call.
            loadNextPage();
            
	    } else {
			holder.layData.setVisibility(View.VISIBLE);
			holder.layLoading.setVisibility(View.GONE);
			
    	    holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    	    holder.txtDate.setText(sdf.format(item.createTime));
    	    
    	    holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    	    holder.txtDesc.setText(item.gachaName);
            // Padding in design pixels, scaled like the font.
            holder.txtDesc.setPadding((int)(8*mFactorSW),(int)(4*mFactorSW),(int)(6*mFactorSW),(int)(4*mFactorSW));
	    }
		
		return v;
	}

	/**
	 * Applies screen-scaled sizes to a newly inflated row; e.g. on a 1080 px screen the date
	 * column is (int)(138 × 1.6875) = 232 px wide and the divider lines are (int)1.6875 = 1 px.
	 */
	void fitLayout(View view) {
		int wh = 0;
		int ww = 0;
		
		wh = (int)( 50 * mFactorSW );
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_loading), wh);
		
		ww = (int)( 138 * mFactorSW );
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_date), ww);
		
		wh = (int)( 1 * mFactorSW);
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_bank_h_line_1), wh);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.icn_line_setting), wh);
		
		wh = (int)( 30 * mFactorSW);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_loading_progress), wh, wh);
		
		TextView txtLoadingText = (TextView) view.findViewById(R.id.i_lay_loading_text);
		txtLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * mFactorSW));
	}
	
	private void loadNextPage() {
		if (isCollabo == false) {
			// Continues from the stored rowno and rowcnt, and listPageLoader receives the result;
			// when isCollabo is set, the collaboration handler is called instead.
			listHandler.fetchGachaTicketHistoryList(historyList.rowno, historyList.rowcnt,  listPageLoader, false);
		} else {
			collaboListHandler.fetchGachaTicketHistoryList(historyList.rowno, historyList.rowcnt, listPageLoader, false);
		}		
	}	
}
