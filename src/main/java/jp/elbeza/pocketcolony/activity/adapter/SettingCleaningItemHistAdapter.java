/*
 * Shows cleaning-item history rows with date, description and price from a
 * PokecolleCleaningM.HistoryList, and loads more rows as the user scrolls. Sizes and fonts scale
 * by mFactorSW, the screen width divided by 640. A row may be bound within 20 of the end while
 * rowno is positive. getView then sets isLoadingNextPage and asks
 * SettingCleaningHistoryListHandler.fetchHistoryList for the page at rowno. listPageLoader clears
 * the flag on the UI thread. On success it appends the returned items, stores the new rowno and
 * notifies the list. While the flag is set, getView issues no further request.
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

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.list.SettingCleaningHistoryListHandler;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.cleaning.PokecolleCleaningM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * Adaptar for displaying a list in the cleaning item history screen
 *
 */
public class SettingCleaningItemHistAdapter extends BaseAdapter {
    /**
     * A font size in 640-wide units, scaled per device in getView.
     */
    private static final int FONT_SIZE = 23;
    protected Activity activity;
    private PokecolleCleaningM.HistoryList historyList;
    private SettingCleaningHistoryListHandler listHandler;
    /**
     * Set before a page request and cleared only by listPageLoader, so at most one request is
     * pending from getView.
     */
    protected boolean isLoadingNextPage;
    protected LayoutInflater inflater;
    /**
     * For example, a 1080 px screen gives 1080 / 640.0 = 1.6875.
     */
    private double mFactorSW = 0.0;
    private int item_height;

    /**
     * Constructor
     */
    public SettingCleaningItemHistAdapter(Activity activity, PokecolleCleaningM.HistoryList historyList, AbstractBaseListUIHandler handler){
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.historyList = historyList;
        isLoadingNextPage = false;
        // The cast throws ClassCastException if the handler is not a
        // SettingCleaningHistoryListHandler.
        listHandler = (SettingCleaningHistoryListHandler) handler;

        sdf = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());

        mFactorSW = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null wrapper, null items or an empty list.
        if(historyList != null && historyList.items != null && historyList.items.size() != 0){
            return historyList.items.size();
        }
        return 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if(historyList != null && historyList.items != null && historyList.items.size() != 0){
            if(position >= 0 && position < historyList.items.size()){
                return historyList.items.get(position);
            }
        }
        return null;
    }

    /**
     * Built once in the constructor with the pattern "MM.dd HH:mm" and reused by every getView
     * call.
     */
    SimpleDateFormat sdf;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // fitLayout runs only when a row is inflated. mFactorSW is fixed after construction, so
        // recycled rows keep correct sizes.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.itm_history_date_desc_price, parent, false);
            fitLayout(rowView);
            holder = new ViewHolder();
            holder.layData = (LinearLayout) rowView.findViewById(R.id.i_lay_data);
            holder.layLoading = (LinearLayout) rowView.findViewById(R.id.i_lay_loading);
            holder.txtDate = (TextView) rowView.findViewById(R.id.i_txt_date);
            holder.txtDesc = (TextView) rowView.findViewById(R.id.i_txt_description);
            holder.txtDona = (TextView) rowView.findViewById(R.id.i_txt_price);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        PokecolleCleaningM.CleaningItem item = (PokecolleCleaningM.CleaningItem)getItem(position);
        // A missing item leaves the row as it was, without rebinding it.
        if(item == null)
        	return rowView;

        // At a factor of 1.6875, 23 × 1.6875 = 38.8, which truncates to 38 px.
        final int font_size = (int)(FONT_SIZE * mFactorSW);
        item_height = (int)(50 * mFactorSW);
        if(!isLoadingNextPage){
            int listSize = historyList.items.size();
            int remainCount = 20;
            // With 50 items, binding any position from 30 up triggers a load. A rowno of 0 or less
            // stops paging entirely.
            if(position >= listSize - remainCount && historyList.rowno > 0){
                isLoadingNextPage = true;
                loadNextPage();
            }
        }
        // Each bind shows the data section and hides the loading section.
        holder.layData.setVisibility(View.VISIBLE);
        holder.layLoading.setVisibility(View.GONE);

        holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        holder.txtDesc.setPadding((int)(8 * mFactorSW), (int)(4 * mFactorSW), (int)(6 * mFactorSW), (int)(4 * mFactorSW));
        holder.txtDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
        holder.txtDona.setPadding((int)(8 * mFactorSW), (int)(4 * mFactorSW), (int)(15 * mFactorSW), (int)(4 * mFactorSW));


        holder.txtDate.setText(sdf.format(item.cleantime));

        // An empty item name shows the not-found message with a blank price. A null name is not
        // equal to "", so it takes the first branch.
        if(!"".equals(item.itemname)){
            holder.txtDesc.setText(activity.getString(R.string.f_itemname_count, item.itemname, item.cleancnt));
            holder.txtDona.setText(""+item.price);
        }else {
            holder.txtDesc.setText(activity.getString(R.string.m_cleaning_history_not_found));
            holder.txtDona.setText("");
        }

        return rowView;
    }

    /**
     * Applies 640-based sizes once per inflated row. At a factor of 1.6875, the date column is 232
     * px, the price column 182 px and each separator 1 px.
     */
    void fitLayout(View rootView){

        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME,rootView.findViewById(R.id.i_lay_loading), (int)(50 * mFactorSW));

        //LEFT
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,rootView.findViewById(R.id.i_txt_date), (int)(138 * mFactorSW));

        //RIGHT
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,rootView.findViewById(R.id.i_txt_price), (int)(108 * mFactorSW));

        //HL-LINE ALL OVER
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,rootView.findViewById(R.id.i_bank_h_line_1), (int)(1 * mFactorSW));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,rootView.findViewById(R.id.i_bank_h_line_2), (int)(1 * mFactorSW));

        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME,rootView.findViewById(R.id.icn_line_setting), (int)(1 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,rootView.findViewById(R.id.i_lay_loading_progress), (int)(30 * mFactorSW), (int)(30 * mFactorSW));
        ((TextView)rootView.findViewById(R.id.i_lay_loading_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * mFactorSW));

    }

    /**
     * Caches child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public LinearLayout layData;
        public LinearLayout layLoading;
        public TextView txtDate;
        public TextView txtDesc;
        public TextView txtDona;
    }

    /** LoadingNext page */
    private void loadNextPage() {
    	DebugManager.printLog("-------- loadNextPage -----------");
        // Requests the page that begins at the stored rowno, and listPageLoader receives the
        // result.
        listHandler.fetchHistoryList(historyList.rowno, listPageLoader, false);
    }

    /**
     * Handles a page result. It always clears the loading flag and refreshes the list only when the
     * request succeeds, even with empty data.
     */
    private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        @Override
        public void onCompleteAction(final JsonResultModel result) {
            // The list this adapter reads is changed on the UI thread only.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            //Process 1:clear loading flag
            synchronized(SettingCleaningItemHistAdapter.this) {
                // Cleared whatever the outcome. After a failure rowno is unchanged, so the next
                // bind near the end requests the same page again.
                isLoadingNextPage = false;
            }

            //Process 2:data are reflected
            if(result.success){
                // A null result object, or null items in it, leaves the list and rowno untouched.
                PokecolleCleaningM.HistoryList friendList = (PokecolleCleaningM.HistoryList) result.getResultData();
                if(friendList != null) {
                	if(friendList.items != null) {
                        // Appends rather than replaces, so pages build up in order. The new rowno
                        // determines the next request or ends paging.
                        historyList.items.addAll(friendList.items); //Reflect add data
                        historyList.rowno = friendList.rowno;
                    }
                }
            }

            //Update enforcement
            if(result.success) notifyDataSetChanged();
                }
            });
        }
    };
}
