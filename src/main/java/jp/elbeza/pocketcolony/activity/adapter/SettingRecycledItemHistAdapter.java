/*
 * Binds a paged history of recycled items to list rows, each showing a date and an item name, with
 * every size scaled from a 640-pixel-wide design to the actual screen width. getView reuses rows
 * through a ViewHolder kept in each row's tag. When a row within 20 of the end is bound and
 * historyList.rowno is positive, it sets isLoadingNextPage and asks the list handler to fetch from
 * that rowno, passing listPageLoader as the callback. On the UI thread the callback clears the
 * flag, appends the new page, stores the next rowno and refreshes the list. While the flag is set,
 * binding requests no further pages.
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
import jp.elbeza.pocketcolony.activity.list.SettingTrashBoxHistoryListHandler;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.recycle.RecycleM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class SettingRecycledItemHistAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Activity activity;
    /**
     * Set before a page fetch starts and cleared only in the fetch callback, so at most one fetch
     * runs from this adapter at a time.
     */
    protected boolean isLoadingNextPage;
    private static final int FONT_SIZE = 23;
    /**
     * Screen width divided by 640, used to scale every pixel size; for example a 1080-pixel screen
     * gives 1.6875.
     */
    private double mFactorSW = 0;
    private int item_height;
    private RecycleM.HistoryList historyList;
    private SettingTrashBoxHistoryListHandler listHandler;
    SimpleDateFormat sdf;

    private static class ViewHolder {
        public TextView txtDate;
        public TextView txtDesc;
        public LinearLayout layData;
        public LinearLayout layLoading;
    }

    public SettingRecycledItemHistAdapter(Activity activity, RecycleM.HistoryList historyList, AbstractBaseListUIHandler items) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.historyList = historyList;
        isLoadingNextPage = false;
        // The handler must be a SettingTrashBoxHistoryListHandler, or this cast throws
        // ClassCastException; it is the object that fetches further pages.
        this.listHandler = (SettingTrashBoxHistoryListHandler) items;

        sdf = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());

        mFactorSW = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;

    }

    @Override
    public int getCount() {
        // A null list, null items or an empty page all count as zero rows, so the list shows
        // nothing rather than failing.
        if (historyList != null && historyList.items != null && historyList.items.size() != 0) {
            return historyList.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (historyList == null || historyList.items == null || historyList.items.size() == 0 || position < 0 || position >= historyList.items.size()) {
            return null;
        } else {
            return historyList.items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across appended pages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if (convertView == null) {
            v = inflater.inflate(R.layout.itm_history_date_desc, parent, false);

            fitLayout(v);

            holder = new ViewHolder();

            holder.layData = (LinearLayout) v.findViewById(R.id.i_lay_data);
            holder.layLoading = (LinearLayout) v.findViewById(R.id.i_lay_loading);

            holder.txtDate = (TextView) v.findViewById(R.id.i_txt_date);
            holder.txtDesc = (TextView) v.findViewById(R.id.i_txt_description);

            // The holder is created once per inflated row, so findViewById and fitLayout are not
            // repeated when a row is recycled.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // load data
        RecycleM.RecycledItem item = (RecycleM.RecycledItem) getItem(position);
        if (item == null) {
            // An out-of-range position returns the row unchanged and skips the paging check below.
            return v;
        }
        // Sizes are computed in pixels; with a factor of 1.6875 the font is (int) 38.8 = 38 px.
        int fontSize = (int) (FONT_SIZE * mFactorSW);
        item_height = (int) (50 * mFactorSW);

        // request the next page when nearing the end of the loaded items
        if (!isLoadingNextPage) {
            int size = historyList.items.size();
            // For example, with 50 items loaded, binding position 30 or later triggers a fetch;
            // with fewer than 20 items the threshold is negative, so any row triggers it. A rowno
            // of 0 or less stops paging.
            if (position >= (size - 20) && historyList.rowno > 0) {
                this.isLoadingNextPage = true;
                this.loadNextPage();
            }
        }

        holder.layData.setVisibility(View.VISIBLE);
        // A recycled row may have been showing the loading layout, so both visibilities are reset
        // on every bind.
        holder.layLoading.setVisibility(View.GONE);

        holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        holder.txtDate.setText(sdf.format(item.create_time));

        holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        holder.txtDesc.setText(item.item_name);
        // Padding is scaled like the font; for a factor of 1.5 it becomes left 12, top 6, right 9,
        // bottom 6 px.
        holder.txtDesc.setPadding((int)(8*mFactorSW),(int)(4*mFactorSW),(int)(6*mFactorSW),(int)(4*mFactorSW));

        return v;
    }

    /**
     * Create dynamic layout
     */
    void fitLayout(View v) {
        //loading layout
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_loading), (int) (50 * mFactorSW));
        //history layout
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_date), (int) (138 * mFactorSW));
        // Only views found in the inflated row layout are resized here; this runs once per newly
        // inflated row.
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_count), (int) (108 * mFactorSW));
        //line
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_bank_h_line_1), (int) (1 * mFactorSW));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_bank_h_line_2), (int) (1 * mFactorSW));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.icn_line_setting), (int) (1 * mFactorSW));

        //loading icon
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_loading_progress), (int) (30 * mFactorSW), (int) (30 * mFactorSW));
        ((TextView) v.findViewById(R.id.i_lay_loading_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE * mFactorSW));
    }

    /**
     * Kept as a single field so every page fetch reports back to the same callback.
     */
    private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
        @Override
        public void onCompleteAction(final JsonResultModel model) {

            // The page is read from the model on the callback thread; only the list update is
            // moved to the UI thread.
            final RecycleM.HistoryList nextPage = model.success ? (RecycleM.HistoryList) model.getResultData() : null;

            // The callback thread is not assumed. The list is updated and views are refreshed on
            // the UI thread; after a failed load they are not refreshed, so the rows are not
            // bound again at once to retry in a loop.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared even on failure, so a later bind near the end retries
                    // with the same rowno.
                    synchronized (SettingRecycledItemHistAdapter.this) {
                        isLoadingNextPage = false;
                    }
                    if (!model.success) {
                        return;
                    }
                    if (nextPage != null && nextPage.items != null) {
                        // New items are appended in place to the list the adapter already shows,
                        // so getCount grows by the page size.
                        historyList.items.addAll(nextPage.items);
                        historyList.rowno = nextPage.rowno;
                    }
                    SettingRecycledItemHistAdapter.this.notifyDataSetChanged();
                }
            });
        }
    };

    private void loadNextPage() {
        DebugManager.printLog("-------- loadNextPage -----------");
        // Passes the rowno stored from the last page, so each fetch continues where the previous
        // one ended.
        listHandler.fetchHistoryList(historyList.rowno, listPageLoader, false);
    }

}
