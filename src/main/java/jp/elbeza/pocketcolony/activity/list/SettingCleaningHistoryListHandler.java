/*
 * Shows a settings screen that lists cleaning history entries fetched from a background service.
 * When the list is set up, it requests the first page from cursor zero. On success, the listener
 * stores the result, pads an empty history with one placeholder entry and hands a new adapter to
 * the base list handler on the UI thread. On failure it shows a notification dialog with the error
 * text instead. getTop, getBody and getFooter build the framed list chrome, and every pixel
 * dimension is scaled by mFactorSW so the layout follows screen width.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.SettingCleaningItemHistAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.cleaning.PokecolleCleaningM;
import jp.elbeza.pocketcolony.service.cleaning.PokecolleCleaningThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

public class SettingCleaningHistoryListHandler extends AbstractBaseListUIHandler {
    /**
     * Page size sent with every history request in fetchHistoryList.
     */
    public static final int ROWCNT = 20;
    private TextView emptyTxt;
    private LinearLayout container;
    private FrameLayout.LayoutParams containerParams;
    private FrameLayout.LayoutParams listParams;
    private LinearLayout.LayoutParams emptyParams;
    /**
     * Last successful result. It is written on the listener's callback thread and read inside the
     * posted UI runnable.
     */
    private PokecolleCleaningM.HistoryList historyList;
    /**
     * Built during field initialisation, so the activity it receives is whatever getActivity
     * returns at construction time.
     */
    private PocketColonyCompleteListener historyListListener = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
        @Override
        public void onComplete(JsonResultModel jsonModel, Object aux) {
            if (jsonModel.success) {
                // The result data is cast directly, so a success result must carry a HistoryList.
                PokecolleCleaningM.HistoryList _historyList = (PokecolleCleaningM.HistoryList) jsonModel.getResultData();
                SettingCleaningHistoryListHandler.this.historyList = _historyList;
                SettingCleaningHistoryListHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // compileList changes the stored list in place before the adapter is
                        // built, so an empty history still shows one row.
                        SettingCleaningHistoryListHandler.this.compileList(SettingCleaningHistoryListHandler.this.historyList);
                        SettingCleaningHistoryListHandler.this.setNewListData(new SettingCleaningItemHistAdapter(SettingCleaningHistoryListHandler.this.getActivity(), SettingCleaningHistoryListHandler.this.historyList, SettingCleaningHistoryListHandler.this));
                    }
                });
            } else {
                SettingCleaningHistoryListHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title is empty and the body is built from the failed result model.
                        SettingCleaningHistoryListHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jsonModel)));
                    }
                });
            }
            // Runs on both the success and failure paths, directly on the callback's thread rather
            // than through runOnUiThread.
            SettingCleaningHistoryListHandler.this.showLoading(false, null);
        }
    };

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_cleaning_history);
    }

    @Override
    public void initList(ListView listView, Bundle savedInstanceState) {
        // Enter animation slides in from the right; onBackPressed plays the mirror-image exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        // The first page starts at cursor 0 and passes loading false, so no spinner is shown for
        // this request.
        fetchHistoryList(0L, historyListListener, false);
    }

    @Override
    public View getTop() {
        // Inflating with attach true returns the new FrameLayout wrapper, so ftr is that wrapper
        // and the ids are looked up inside it.
        FrameLayout ftr = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true);
        // Side margins scale with width; for example, mFactorSW 1.5 gives (int)19.5 = 19 px on
        // each side.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, ftr.findViewById(R.id.bg_popuplist_top), (int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
        ImageView imageView = (ImageView) ftr.findViewById(R.id.bg_popuplist_lt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imageView, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_lt);
        imageView = (ImageView) ftr.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imageView, -100000, (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_mt);
        imageView = (ImageView) ftr.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, imageView, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_rt);
        return ftr;
    }

    @Override
    public View getBody(View parent) {
        CommonListBodyView bodyView = new CommonListBodyView(getActivity(), ListId.SETTING_DONAHISTORY_LIST, mRmpManager);
        bodyView.setBgTopVisibility(View.GONE);
        bodyView.setBgBottomVisibility(View.GONE);
        // The container field first points at the body's bg_content so its bottom margin can be
        // zeroed. When a parent list is given, the field is reassigned below to the new wrapper.
        container = (LinearLayout) bodyView.findViewById(R.id.bg_content);
        containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerParams.bottomMargin = (int) (0 * mFactorSW);
        container.setLayoutParams(containerParams);
        // Without a list, only the framed background is returned.
        if (parent == null) return bodyView;
        ListView list = (ListView) parent;
        list.setSelector(new ColorDrawable(0));
        list.setDivider(null);

        container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        // Inflated without attaching so it can be added with the explicit size set below.
        LinearLayout dynamicHeader = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_cleaning_hist, new LinearLayout(getBaseContext()), false);
        fitLayoutBodyHeader(dynamicHeader);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed header box: with mFactorSW 2.0 it is 1116 by 84 px.
        headerParams.width = (int) (558 * mFactorSW);
        headerParams.height = (int) (42 * mFactorSW);
        container.addView(dynamicHeader, headerParams);
        // This local shadows the field of the same name. Weight 1 lets the list fill the height
        // left under the header.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.weight = 1;
        containerParams.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW));
        // The ListView is moved into the wrapper; Android's addView throws IllegalStateException
        // if it already has a parent.
        container.addView(parent, containerParams);

        listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START);
        // Insets the whole header-plus-list column by 41 scaled px on the left and right.
        listParams.setMargins((int) (41 * mFactorSW), (int) (0 * mFactorSW), (int) (41 * mFactorSW), (int) (0 * mFactorSW));
        bodyView.addView(container, listParams);
        return bodyView;
    }

    void fitLayoutBodyHeader(View header) {
        // Fixes the date and amount columns and the 1-unit divider lines; the description column
        // gets no fixed width.
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.ti_txt_date), (int) (140 * mFactorSW));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.ti_txt_dona), (int) (109 * mFactorSW));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.ti_bank_h_line_1), (int) (1 * mFactorSW));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.ti_bank_h_line_2), (int) (1 * mFactorSW));
        ((TextView) header.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        ((TextView) header.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        ((TextView) header.findViewById(R.id.ti_txt_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
    }

    @Override
    public View getHeader() {
        // No list header; the column titles sit in the body instead.
        return null;
    }

    @Override
    public View getFooter() {
        View ftr = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, new LinearLayout(getBaseContext()), false);
        // Bottom frame pieces use the same 13 and 22 scaled units as getTop, with a taller 46-unit
        // strip.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, ftr.findViewById(R.id.bg_popuplist_buttom), (int) (13 * mFactorSW), -100000, (int) (13 * mFactorSW), (int) (13 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ftr.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ftr.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ftr.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        return ftr;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Closes the screen and plays the reverse of the entry slide from initList.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    /**
     * Starts the request, then optionally shows an empty-message spinner. The result arrives only
     * through the listener, which hides the spinner.
     */
    public void fetchHistoryList(long cursor, PocketColonyCompleteListener listener, boolean loading) {
        PokecolleCleaningThread.cleaningHistoryList(ROWCNT, cursor, listener);
        if (loading) {
            showLoading(true, "");
        }
    }

    /**
     * Rows react to no taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean handleButtons(View v) {
        switch (v.getId()) {
            // The header back button takes the same path as the hardware back key.
            case R.id.i_btn_backe:
                onBackPressed();
                return true;
        }
        return false;
    }

    // An empty history gets a single placeholder entry stamped with the current time
    private void compileList(PokecolleCleaningM.HistoryList list) {
        if (list == null) {
            list = new PokecolleCleaningM.HistoryList();
            list.items = new ArrayList<PokecolleCleaningM.CleaningItem>();
        }
        if (list.items.size() <= 0) {
            PokecolleCleaningM.CleaningItem item = new PokecolleCleaningM.CleaningItem();
            item.itemno = 0;
            // System time is multiplied by 1000, so a value of 100 becomes 100000. The placeholder
            // gets item number 0 and an empty name.
            item.cleantime = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
            item.itemname = "";
            list.items.add(item);
        }
    }

    /**
     * Keeps the message view and its params in fields. It applies scaled 40-unit margins on three
     * sides, 26-unit text and the "no entries" string.
     */
    void fitLayoutEmptyView(View view) {
        emptyTxt = (TextView) view.findViewById(R.id.i_txt_message);
        emptyParams = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        emptyParams.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (0 * mFactorSW));
        emptyTxt.setLayoutParams(emptyParams);
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        emptyTxt.setText(R.string.i_list_emp_dona_none);
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... objects) {

    }

    /**
     * Overrides Object.finalize with no cleanup.
     */
    @Override
    public void finalize(){

    }
}
