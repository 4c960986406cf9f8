/*
 * Builds a screen that shows dona history in three tabs (saved, spent and in-app), with every view
 * size scaled by mFactorSW. getTop, getBody and getFooter build the title block, the list with its
 * column header, and the three tab buttons, and they keep the views that later code changes in
 * fields. initList adds the empty-list view and then selects the first tab. changeTab relabels the
 * title, the column header and the total box, then calls fetchDonaList, which starts a DonaThread
 * against one of three endpoints. Its default listener stores the result, appends a loader row
 * through compileList, and installs a new SettingDonaHisAdapter on the UI thread.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.SettingDonaHisAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.bill.DonaM;
import jp.elbeza.pocketcolony.service.bill.DonaThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

/**
 * The list handler for the dona history screen; the base class supplies mFactorSW, mRmpManager and
 * the list plumbing that this class fills in.
 */
public class SettingDonahistoryHandler extends AbstractBaseListUIHandler {
    private Button btn;
    private TextView tvDona;
    private ImageView iv;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams listFllp;
    private LinearLayout ll;
    private TextView tv;

    private RelativeLayout donaCntLay;
    private TextView donaCount;

    private RelativeLayout.LayoutParams rllp;
    private android.widget.FrameLayout.LayoutParams fllp;

    private TextView emptyTxt;


    /**
     * ROWCNT is only the starting page size in fetchDonaList; each method branch there overwrites
     * it.
     */
    private static final int ROWCNT=20, ROWCNT_40=40;

    /**
     * Method codes that pick the endpoint and page size in fetchDonaList; the same code is passed
     * to the adapter so it can render rows for that tab.
     */
    private static final int GET=1;
    private static final int SPEND=2;
    private static final int INAPP=3;

    /**
     * Stays null until the first changeTab, so the first tab selection always goes ahead and there
     * is no previous button to deselect.
     */
    private View curTabButton=null;

    /**
     * Holds the most recent page; each successful fetch replaces it rather than appending to it.
     */
    private DonaM.DonaList donaList;


    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_bankbook);
    }

    /**
     * Inflates the title block and sizes its frame pieces, the tab title and the total-count box;
     * tvDona and donaCntLay are kept for changeTab and donaCount for initList.
     */
    @Override
    public View getTop() {
        View dialog = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_dona_his_list, new LinearLayout(getBaseContext()),
                false);


        ll = (LinearLayout) dialog.findViewById(R.id.bg_popuplist_1);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        // Sizes are design units times mFactorSW, truncated to int; with a factor of 1.5, 22 units
        // gives 33 px.
        lllp.height = (int) (mFactorSW * 22);
        lllp.setMargins((int) (mFactorSW * 13), 0, (int) (mFactorSW * 13), 0);
        ll.setLayoutParams(lllp);

        // lllp is reused: each view's params are fetched, changed and passed back through
        // setLayoutParams so the view picks up the new size.
        iv = (ImageView) dialog.findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView) dialog.findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView) dialog.findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);




        ll = (LinearLayout) dialog.findViewById(R.id.bg_popuplist_2);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 13), 0, (int) (mFactorSW * 13), 0);
        ll.setLayoutParams(lllp);

        iv = (ImageView) dialog.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);

        iv = (ImageView) dialog.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);




        tvDona = (TextView) dialog.findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams) tvDona.getLayoutParams();
        lllp.width = (int) (mFactorSW * 560);
        lllp.height = (int) (mFactorSW * 68);
        lllp.setMargins((int) (mFactorSW * 5), 0, (int) (mFactorSW * 5), (int) (mFactorSW * 15));
        tvDona.setLayoutParams(lllp);
        tvDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 34));



        // Kept in a field because changeTab hides this box on the in-app tab and shows it on the
        // other two.
        donaCntLay = (RelativeLayout) dialog.findViewById(R.id.i_txt_dona_count_bg);
        lllp = (LinearLayout.LayoutParams) donaCntLay.getLayoutParams();
        lllp.width = (int) (mFactorSW * 314);
        lllp.height = (int) (mFactorSW * 48);
        lllp.rightMargin = (int) (mFactorSW * 5);
        lllp.bottomMargin = (int) (mFactorSW * 15);
        donaCntLay.setLayoutParams(lllp);



        tv= (TextView) dialog.findViewById(R.id.i_txt_dona_count_title);
        rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        rllp.setMargins((int) (mFactorSW * 10), 0, 0, 0);
        tv.setLayoutParams(rllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));



        // The 65-unit right margin leaves space at the right edge of the 314-unit box.
        donaCount = (TextView) dialog.findViewById(R.id.i_txt_dona_count);
        rllp = (RelativeLayout.LayoutParams) donaCount.getLayoutParams();
        rllp.setMargins(0, 0, (int) (mFactorSW * 65), 0);
        donaCount.setLayoutParams(rllp);
        donaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));


        return dialog;
    }
		
	/**
	 * Wraps the list in a vertical layout under a column header; when list is null, the body is
	 * returned without any list or header.
	 */
	@Override
	public View getBody(View list) {
        CommonListBodyView body =  new CommonListBodyView(getActivity(),ListId.SETTING_DONAHISTORY_LIST,mRmpManager);
        body.setBgTopVisibility(View.GONE);
        body.setBgBottomVisibility(View.GONE);

        ll = (LinearLayout) body.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.bottomMargin = (int) (mFactorSW * 0) ;
        ll.setLayoutParams(fllp);

        if(list!=null) {
        	ListView lst = (ListView) list;
        	// A transparent selector and no divider, so rows show no press highlight and no
        	// separator lines.
        	lst.setSelector(new ColorDrawable(0));
        	lst.setDivider(null);

			LinearLayout list2 = new LinearLayout(getActivity());
			list2.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams llp;
			LinearLayout bankHeader = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_bankbook, 
					new LinearLayout(getBaseContext()), false);
			
			// Must run before changeTab, because it sets titleListHeaderCnt, which changeTab
			// writes without a null check.
			fitLayoutBodyHeader(bankHeader);
			
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.width = (int) (558 * mFactorSW);
			llp.height = (int) (42 * mFactorSW);
			list2.addView(bankHeader, llp);
			
			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 lets the list take all the height left under the 42-unit header.
			llp.weight = 1;
			llp.setMargins(
					(int)(mFactorSW * 2),
					(int)(mFactorSW * 2),
					(int)(mFactorSW * 2),
					(int)(mFactorSW * 2)
					);
			
			list2.addView(list, llp);

        	listFllp = new FrameLayout.LayoutParams(
        			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT, 
        			Gravity.TOP | Gravity.START
        	); 
        	
        	// The list block is inset 41 units on the left and right inside the body frame.
        	listFllp.setMargins((int)(41 * mFactorSW), (int)(0 * mFactorSW), 
        			(int)(41 * mFactorSW), (int)(0 * mFactorSW)
        			);
        	body.addView(list2, listFllp);
        }
        return body;
	}

    /**
     * Column header label for the amount column; changeTab sets it to income, expense or cost
     * depending on the tab.
     */
    private TextView titleListHeaderCnt;
    void fitLayoutBodyHeader(View view) {
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.ti_txt_date), (int)(mFactorSW * 140));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.ti_txt_cnt), (int)(mFactorSW * 109));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.ti_bank_h_line_1), (int)(mFactorSW * 1));
        LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.ti_bank_h_line_2), (int)(mFactorSW * 1));

        ((TextView)view.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(mFactorSW * 24));
        ((TextView)view.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(mFactorSW * 24));
        ((TextView)view.findViewById(R.id.ti_txt_cnt)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int)(mFactorSW * 24));

        titleListHeaderCnt = (TextView) view.findViewById(R.id.ti_txt_cnt);
    }

	@Override
	public View getHeader() {
		return null;
	}

	/**
	 * Inflates the three tab buttons. Their ids btn_dona_1 to btn_dona_3 are the ones
	 * handleButtons sends to changeTab, and initList looks up btn_dona_1 to pick the first tab.
	 */
	@Override
	public View getFooter() {

        View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_setting_dona_list,new LinearLayout(getBaseContext()),false);

        ll = (LinearLayout) footer.findViewById(R.id.bg_footer_dona_list);
        lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 13), 0, (int) (mFactorSW * 13), (int) (mFactorSW * 10));
        ll.setLayoutParams(lllp);

        btn = (Button) footer.findViewById(R.id.btn_dona_1);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 206);
        lllp.height = (int) (mFactorSW * 134);
        btn.setLayoutParams(lllp);
        // The 50-unit top padding pushes the label toward the bottom of the 134-unit button.
        btn.setPadding(0, (int) (mFactorSW * 50), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));


        btn = (Button) footer.findViewById(R.id.btn_dona_2);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 204);
        lllp.height = (int) (mFactorSW * 134);
        btn.setLayoutParams(lllp);
        btn.setPadding(0, (int) (mFactorSW * 50), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));


        btn = (Button) footer.findViewById(R.id.btn_dona_3);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (mFactorSW * 204);
        lllp.height = (int) (mFactorSW * 134);
        btn.setLayoutParams(lllp);
        btn.setPadding(0, (int) (mFactorSW * 50), 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24));



		return footer;
	}
	@Override
	public View getBottom() {
		return null;
	}

    @Override
    public void finalize() {
    }


    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {


    }

    @Override
    public void initList(ListView list, Bundle savedState) {

        // Slides in from the right; onBackPressed uses the opposite direction when the screen
        // closes.
        overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
        );
        setBackgroundColor(0xFFF2F2F2);

        mBtnHeaderBack.setVisibility(View.VISIBLE);


        // The empty view is hidden, added to the list's parent and registered with setEmptyView,
        // so ListView shows it only while the adapter is empty.
        RelativeLayout empView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text,
				new LinearLayout(getBaseContext()),
				false
		);
		
		empView.setLayoutParams(new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT
			));
		
		empView.setVisibility(View.GONE);
		
		// Sets emptyTxt, which changeTab uses right below in this method, so it has to run first.
		fitLayoutEmptyView(empView);
		
		((ViewGroup) list.getParent()).addView(empView);
		list.setEmptyView(empView);
		


        // An empty placeholder until the first fetch completes.
        donaList = new DonaM.DonaList();

        // "%1$,3d" prints the total with locale grouping and a minimum width of 3; in an English
        // locale 12345 becomes "12,345".
        donaCount.setText(String.format(Locale.getDefault(), "%1$,3d", PocketColonyDirector.getInstance().getTotalDona()));


        // Selects the first tab, which also starts the first fetch with the loading indicator.
        changeTab(findViewById(R.id.btn_dona_1));


    }



    /**
     * Switches the tab labels and starts a fresh first-page fetch. Tapping the tab that is already
     * selected returns early, so it does not reload.
     */
    private void changeTab(View btn) {
        if(curTabButton==btn)
            return;

        if(btn.getId()==R.id.btn_dona_1){
            tvDona.setText(R.string.l_dona_btn_1);
            donaCntLay.setVisibility(View.VISIBLE);
            titleListHeaderCnt.setText(R.string.l_income);
            // The empty message is hidden while loading so it does not appear before data arrives;
            // the success path makes it visible again.
            emptyTxt.setVisibility(View.INVISIBLE);
            fetchDonaList(GET,0,0,null,true);

        }else if(btn.getId()==R.id.btn_dona_2){
            tvDona.setText(R.string.l_dona_btn_2);
            donaCntLay.setVisibility(View.VISIBLE);
            titleListHeaderCnt.setText(R.string.l_expense);
            emptyTxt.setVisibility(View.INVISIBLE);
            fetchDonaList(SPEND,0,0,null,true);
        }else if(btn.getId()==R.id.btn_dona_3){
            tvDona.setText(R.string.l_dona_btn_3);
            donaCntLay.setVisibility(View.GONE);
            titleListHeaderCnt.setText(R.string.l_cost);
            emptyTxt.setVisibility(View.INVISIBLE);
            fetchDonaList(INAPP,0,0,null,true);
        }else{
            // An unknown id leaves the current selection and colours unchanged.
            return;
        }


        // The old tab is deselected and given the inactive colour only after the new fetch has
        // started.
        if(curTabButton!=null){
            curTabButton.setSelected(false);
            ((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
        }


        curTabButton=btn;
        ((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
        curTabButton.setSelected(true);


    }

    /**
     * Starts a request for one page. row and offset are sent as rowno and freerowno, a non-null l
     * replaces the default handling, and pg shows the loading indicator.
     */
    public void fetchDonaList(final int method, long row, long offset, PocketColonyCompleteListener l, boolean pg) {

        DonaThread thread;
        // Each branch sets the page size: 20 for GET and INAPP, 40 for SPEND.
        Integer rowcnt = ROWCNT;
        if(method==GET){
            thread = new DonaThread("/rpc/bill/dona/saveddonahistory");
            rowcnt = 20;
        } else if(method==SPEND){
            thread = new DonaThread("/rpc/bill/dona/spentdonahistory");
            rowcnt = 40;
        } else if(method==INAPP){
            thread = new DonaThread("/rpc/bill/inapp/list");
            rowcnt = 20;
        }else{
            // An unknown method returns without a request and without showing the loading
            // indicator.
            return;
        }

        thread.addParam("rowcnt", rowcnt);
        thread.addParam("rowno", row);
        thread.addParam("freerowno", offset);

        // With a caller listener, none of the default steps below run: no list update, no error
        // dialog and no hiding of the loading indicator.
        if (l != null) {
            thread.setCompleteListener(l);
        } else {
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel model) {

                    // Common data is processed before the success check, so it runs for both
                    // outcomes.
                    PocketColonyDirector.getInstance().processCommonData(model);

                    if (model.success) {

                        donaList = (DonaM.DonaList) model.getResultData();

                        // All view changes are posted to the UI thread, since the listener's own
                        // thread is not assumed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                compileList(donaList);
                                emptyTxt.setVisibility(View.VISIBLE);
                                // A new adapter is built on every success, so the previous rows
                                // are replaced, not merged.
                                setNewListData((new SettingDonaHisAdapter(getActivity(), method, donaList, SettingDonahistoryHandler.this)));
                            }
                        });
                    } else {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                // On failure, a notification dialog shows the message that
                                // ErrorMessageUtil builds from the result model.
                                showDialog(
                                        58764,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model))
                                );
                            }
                        });
                    }
                    // Hides the loading indicator after both success and failure.
                    showLoading(false, null);
                }
            });
        }

        // The thread starts before the loading indicator is shown.
        thread.start();
        if (pg)
            showLoading(true, "");
    }


    /**
     * Changes the passed list in place by appending to its resultlist, so the adapter built next
     * sees the loader row as the last item.
     */
    private void compileList(DonaM.DonaList model) {
        if (model == null) {
            model = new DonaM.DonaList();
            model.resultlist = new ArrayList<DonaM.DonaItem>();
        }

        // a trailing loader item marks that more rows can be fetched
        if (model.hasnext) {
            DonaM.DonaItem uiLoader = new DonaM.DonaItem();
            uiLoader.ui_loader = true;
            model.resultlist.add(uiLoader);
        }
    }


    /**
     * Returns true when the click was handled here, and false so other handlers can process any
     * other view.
     */
    @Override
    public boolean handleButtons(final View v) {


        if (v.getId() == R.id.i_btn_backe) {
            onBackPressed();

        } else if (v.getId() == R.id.btn_dona_1 || v.getId() == R.id.btn_dona_2 || v.getId() == R.id.btn_dona_3) {
                changeTab(v);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Closes the screen with a left-to-right slide that reverses the opening animation, and always
     * reports the back press as handled.
     */
    @Override
    public boolean onBackPressed() {

        finish();

        overridePendingTransition(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
        );
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    /**
     * Keeps the message view in emptyTxt, which changeTab hides and a successful fetch shows
     * again.
     */
    void fitLayoutEmptyView(View view) {
        emptyTxt = (TextView) view.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams) emptyTxt.getLayoutParams();
        lllp.setMargins((int)(40 * mFactorSW),(int)(40 * mFactorSW),(int)(40 * mFactorSW),0);
        emptyTxt.setLayoutParams(lllp);
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
        emptyTxt.setText(R.string.i_list_emp_dona_none);
    }


}
