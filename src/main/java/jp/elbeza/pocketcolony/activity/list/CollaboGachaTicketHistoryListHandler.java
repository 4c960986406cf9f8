/*
 * Shows the history of used collaboration gacha tickets in a scrolling list. The list screen first
 * builds its parts: getTop keeps a reference to the ticket-count label, getBody wraps the ListView
 * under a column-header row, and getFooter sets up the owned/used tab buttons. initList then
 * installs an empty-state view and asks the server for the first page. The server reply comes back
 * on the UI thread and does three things: it swaps in a new GachaTicketHistoryAdapter, shows the
 * empty text, and writes the total count into the label kept by getTop. handleButtons opens a
 * caution popup or switches to the owned-ticket list.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.GachaTicketHistoryAdapter;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class CollaboGachaTicketHistoryListHandler extends AbstractBaseListUIHandler {

    /**
     * Assigned in getTop and written by the default fetch callback, so getTop must run before a
     * server reply arrives.
     */
    private TextView txtTicketCount;
    /**
     * Assigned by fitLayoutEmptyView during initList, before the fetch that later makes it
     * visible.
     */
    private TextView emptyTxt;
    /**
     * Holds the bg_content container in getBody while its bottom margin is set, then is replaced
     * by the new column that wraps the header row and the list.
     */
    private LinearLayout ll;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
    private LinearLayout.LayoutParams lllp;

    public static final String KEY_DESCRIPTION = "description";
    /**
     * Page size for the first request made by initList.
     */
    private int RECORED_PER_PAGE = 10;
    /**
     * Caution text taken from the launching extras; it stays null when the extra is missing or
     * empty, and then the note button shows nothing.
     */
    private String description;
    /**
     * Most recent server result; the adapter is built from it.
     */
    private GachaM.TicketHistoryResult historyList;

    @Override
    public View getTop() {
        // Inflates the title block, sets the "used" title, and keeps the ticket-count label so the
        // fetch callback can fill it in.
        LinearLayout v = (LinearLayout) LayoutInflater
                .from(getBaseContext())
                .inflate(R.layout.hdr_collabo_gacha_ticket_history_list,
                        new LinearLayout(getBaseContext()), false);
        TextView title = (TextView) v.findViewById(R.id.i_txt_title);
        title.setText(getString(R.string.l_collabo_gacha_ticket_history_used));
        txtTicketCount = (TextView) v.findViewById(R.id.i_txt_ticket_count);
        return fitTopLayout(v);
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getBottom() { return null; }

    @Override
    public View getBody(View listView) {
        // The header note button is what opens the caution popup in handleButtons.
        mBtnHeaderNote.setVisibility(View.VISIBLE);
        CommonListBodyView v = new CommonListBodyView(getActivity(),
                ListId.SETTING_DONAHISTORY_LIST, mRmpManager);
        // All pixel sizes here are design units times mFactorSW, and the int cast truncates. For
        // example, with mFactorSW 1.5 the value 15 becomes 22.5, which truncates to 22.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.bg_popuplist),
                (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
        v.setBgTopVisibility(View.GONE);
        v.setBgBottomVisibility(View.GONE);

        // margin 설정...
        ll = (LinearLayout) v.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Sets the content container's bottom margin to zero and reapplies the params so the
        // change takes effect.
        fllp.bottomMargin = (int) (0 * mFactorSW);
        ll.setLayoutParams(fllp);

        // The list is only re-parented when one is passed; without it the body is just the styled
        // frame.
        if (listView != null) {
            ListView list = (ListView) listView;
            // A transparent selector and no divider keep rows from highlighting here; initList
            // applies its own divider to the list it receives.
            list.setSelector(new ColorDrawable(0));
            list.setDivider(null);

            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout d = (LinearLayout) LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.top_bankbook, new LinearLayout(getBaseContext()), false);

            // Reuses the bankbook header row as column titles, trimmed down to date and
            // description.
            fitLayoutBodyHeader(d);

            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Fixed header-row size: 558 by 42 design units, for example 837 by 63 px when
            // mFactorSW is 1.5.
            fl.width = (int) (558 * mFactorSW);
            fl.height = (int) (42 * mFactorSW);
            ll.addView(d, fl);

            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 1 makes the list take up the height left under the fixed header row.
            flp.weight = 1;

            flp.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW),
                    (int) (2 * mFactorSW));
            ll.addView(list, flp);

            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START);
            listFllp.setMargins((int) (41 * mFactorSW), (int) (0 * mFactorSW), (int) (41 * mFactorSW),
                    (int) (0 * mFactorSW));

            // Adds the header-plus-list column to the body frame with 41-unit side margins.
            v.addView(ll, listFllp);
        }

        return v;
    }

    @Override
    public View getFooter() {
        // Inflates the footer holding the owned/used tab buttons and scales it in fitFooterLayout.
        FrameLayout v = (FrameLayout) LayoutInflater
                .from(getBaseContext())
                .inflate(R.layout.ftr_collabo_gacha_ticket_history_list,
                        new LinearLayout(getBaseContext()), false);
        return fitFooterLayout(v);
    }

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    @Override
    public void initList(ListView lv, Bundle extra) {
        // Sets a white background and turns off the transition animation before the list is set
        // up.
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.overridePendingTransition(0, 0);

        // Only a non-empty description is kept, so handleButtons can test it with a single isEmpty
        // check.
        if (extra != null && !TextUtils.isEmpty(extra.getString(KEY_DESCRIPTION))) {
            this.description = extra.getString(KEY_DESCRIPTION);
        }

        // The empty-state view is added to the ListView's parent and registered with setEmptyView,
        // so ListView shows it in place of the list when the adapter has no rows. It starts GONE,
        // and fitLayoutEmptyView sets emptyTxt here.
        RelativeLayout r = (RelativeLayout) LayoutInflater
                .from(getBaseContext())
                .inflate(R.layout.emp_text, new LinearLayout(getBaseContext()), false);
        r.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        r.setVisibility(View.GONE);
        fitLayoutEmptyView(r);

        ((ViewGroup) lv.getParent()).addView(r);
        lv.setEmptyView(r);

        //list 관련 추가
        lv.setSelector(new ColorDrawable(0));
        // Uses the popup-list divider drawable, 4 design units high.
        lv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        lv.setDividerHeight((int) (4 * mFactorSW));

        // Asks for the first page, starting at row 0 with 10 rows. It passes no listener, so the
        // default callback fills the list, and a loading indicator is shown.
        fetchGachaTicketHistoryList(0, RECORED_PER_PAGE, null, true);
    }

    /**
     * 목록을 읽어서 출력한다.
     */
    public void fetchGachaTicketHistoryList(long rowNo, long rowCount,
                                            PocketColonyCompleteListener l, boolean showProgress) {

        // Returns quietly when the badge has no collaboration entries: no request is sent and no
        // progress indicator appears.
        PocketColonyDirector director = PocketColonyDirector.getInstance();
        if (director.getBadge().gcollabolist == null || director.getBadge().gcollabolist.length <= 0) {
            return;
        }

        // Only the first collaboration entry's schid is sent, as optionno.
        int schid = director.getBadge().gcollabolist[0].schid;
        GachaThread thread = new GachaThread("/rpc/gacha/usedticketlist");
        thread.addParam("rowno", rowNo);
        thread.addParam("rowcnt", rowCount);
        thread.addParam("optionno", schid);

        // When the caller supplies a listener, it replaces the default callback, so none of the
        // list, count or empty-text updates below happen.
        if (l != null) {
            thread.setCompleteListener(l);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    // The completion is handed to the UI thread with runOnUiThread because it
                    // touches views.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Hides the loading indicator on both success and failure.
                            showLoading(false, "");

                            if (result.success) {
                                historyList = (GachaM.TicketHistoryResult) result.getResultData();

                                // A success with no data becomes an empty result with an empty
                                // item list, so the adapter and the count line always get a
                                // non-null object.
                                if (historyList == null) {
                                    historyList = new GachaM.TicketHistoryResult();
                                    historyList.items = new ArrayList<GachaM.TicketHistoryResult.TicketItem>();
                                }

                                // When the server's rowno is -1 or lower, nothing is added. Any
                                // rowno of 0 or above appends a placeholder item flagged ui_loader
                                // after the real rows; for example, rowno 10 gives one extra row.
                                if (historyList.rowno > -1) {
                                    GachaM.TicketHistoryResult.TicketItem item = new GachaM.TicketHistoryResult.TicketItem();
                                    item.ui_loader = true;
                                    historyList.items.add(item);
                                }

                                emptyTxt.setVisibility(View.VISIBLE);

                                setNewListData(new GachaTicketHistoryAdapter(getActivity(),
                                        historyList, CollaboGachaTicketHistoryListHandler.this, true));
                                // Writes the total ticket count, historyList.cnt, into the header
                                // label kept by getTop.
                                txtTicketCount.setText(getBaseContext().getString(
                                        R.string.l_gacha_ticket_list_header, historyList.cnt));
                            } else {
                                // On failure, shows a notification dialog with the load-failed
                                // title and message.
                                Bundle b = NotificationDialog.makeBundle(
                                        getString(R.string.l_loading_data_fail),
                                        getString(R.string.m_common_load_fail_1));
                                showDialog(58764, b);
                            }
                        }
                    });
                }
            });
        }

        // The request starts before the loading state is prepared; both run on the calling thread.
        thread.start();
        if (showProgress) {
            prepareToReceiveNewListData(getString(R.string.m_loading_article));
        }
    }

    @Override
    public void finalize() {

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

    }

    @Override
    public boolean handleButtons(View btn) {
        // The header note button opens a caution popup with the stored description. When there is
        // no description it returns false at once and shows nothing.
        if (btn.getId() == R.id.i_btn_note_header) {
            if (TextUtils.isEmpty(description)) {
                return false;
            }

            // 주의사항 팝업
            Bundle b = CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), description);
            showDialog(58773, b);
        } else if (btn.getId() == R.id.i_btn_owned) {

            // Sets the owned tab's pressed-look background, then opens the owned-ticket list,
            // marking with from_history that it was opened from this screen.
            findViewById(R.id.i_btn_owned).setBackgroundResource(R.drawable.btn_gacha_ticket_owned_off);

            Intent intent = new Intent(getActivity(), CommonListActivity.class);
            intent.putExtra("comlistid", ListId.MYMELO_GACHA_TICKET_LIST);
            intent.putExtra("from_history", true);
            startActivity(intent);
        }

        // Both branches end here and return false.
        return false;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID code, Object... args) {

    }

    /**
     * Sizes the nine-patch-style frame pieces: 22-unit corner and edge pieces around a 560 by 68
     * title.
     */
    private View fitTopLayout(View v) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_1),
                (int) (15 * mFactorSW), (int) (15 * mFactorSW), (int) (15 * mFactorSW), -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_2),
                (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_lt),
                (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mt), -100000,
                (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_rt),
                (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mlt),
                (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mrt),
                (int) (22 * mFactorSW), -100000);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_txt_title), (int) (560 * mFactorSW),
                (int) (68 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_title),
                (int) (5 * mFactorSW), 0, (int) (5 * mFactorSW), (int) (15 * mFactorSW));
        ((TextView) v.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (34 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mr_sub),
                (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_ml_sub),
                (int) (22 * mFactorSW), -100000);

        // The ticket-count label is 250 by 44 units with 20-unit text and 15 units of right
        // padding.
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,
                v.findViewById(R.id.i_txt_ticket_count), (int) (250 * mFactorSW),
                (int) (44 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, v.findViewById(R.id.i_txt_ticket_count),
                -100000, (int) (15 * mFactorSW), (int) (5 * mFactorSW), (int) (15 * mFactorSW));
        ((TextView) v.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (20 * mFactorSW));
        v.findViewById(R.id.i_txt_ticket_count).setPadding(0, 0, (int) (15 * mFactorSW), 0);

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, v.findViewById(R.id.i_img_copyright),
                (int) (76 * mFactorSW), (int) (21 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, v.findViewById(R.id.i_img_copyright),
                -100000, (int) (-10 * mFactorSW), 0, (int) (15 * mFactorSW));

        return v;
    }

    /**
     * Sets the date column to 140 units and hides the count column and its separator line, leaving
     * date and description.
     */
    private void fitLayoutBodyHeader(View v) {
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.ti_txt_date), (int) (140 * mFactorSW));

        // A one-unit vertical separator between the date and description columns.
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.ti_bank_h_line_1), (int) (1 * mFactorSW));
        v.findViewById(R.id.ti_bank_h_line_2).setVisibility(View.GONE);
        v.findViewById(R.id.ti_txt_cnt).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (24 * mFactorSW));
        ((TextView) v.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (24 * mFactorSW));
        ((TextView) v.findViewById(R.id.ti_txt_cnt)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (24 * mFactorSW));
    }

    /**
     * Scales the footer and sets up the owned and used tab buttons, each about 307 by 150 units.
     */
    private View fitFooterLayout(View v) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_footer),
                (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW),
                (int) (15 * mFactorSW));

        RecyclableButton mBtnOwned = (RecyclableButton) v.findViewById(R.id.i_btn_owned);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, mBtnOwned,
                (int) (308 * mFactorSW), (int) (150 * mFactorSW));
        // Four state drawables for the owned tab: the third is the "off" image, and the others are
        // the "on" image.
        mBtnOwned.setBackground(R.drawable.btn_gacha_ticket_owned_on,
                R.drawable.btn_gacha_ticket_owned_on, R.drawable.btn_gacha_ticket_owned_off,
                R.drawable.btn_gacha_ticket_owned_on);

        /* 사용내역 버튼 */
        RecyclableButton mBtnUsed = (RecyclableButton) v.findViewById(R.id.i_btn_used);
        // All four states of the used tab use the same "on" image, so it looks the same whatever
        // its state.
        mBtnUsed.setBackground(R.drawable.btn_mymelo_gacha_ticket_used_on,
                R.drawable.btn_mymelo_gacha_ticket_used_on,
                R.drawable.btn_mymelo_gacha_ticket_used_on,
                R.drawable.btn_mymelo_gacha_ticket_used_on);
        mBtnUsed.setSelected(false);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, mBtnUsed,
                (int) (306 * mFactorSW), (int) (150 * mFactorSW));

        return v;
    }

    /**
     * Stores the empty-state message view in emptyTxt. It applies 40-unit side and top margins and
     * 26-unit text, then sets the empty-list message.
     */
    void fitLayoutEmptyView(View v) {
        emptyTxt = (TextView) v.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        lllp.setMargins((int) (40 * mFactorSW), (int) (40 * mFactorSW), (int) (40 * mFactorSW), 0);
        emptyTxt.setLayoutParams(lllp);
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));
        emptyTxt.setText(R.string.i_list_emp_dona_none);
    }
}
