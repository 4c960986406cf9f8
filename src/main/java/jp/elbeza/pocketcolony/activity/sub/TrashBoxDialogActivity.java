/*
 * Runs a dimmed popup where the user picks how many units of one item, received as an intent
 * extra, to send to RecycleThread.dorecycle, then hands the freedona amount and itemseq list from
 * the response back to the caller. onCreate reads the extras, scales the layout and calls
 * fetchItemData, which sets the counters and starts a native download of the item image. The plus
 * and minus buttons change selectedCount, and calItemCount redraws from it. Confirming opens a
 * second dialog, and only its positive button calls intoTrash. The async result is then applied on
 * the UI thread.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.recycle.RecycleM;
import jp.elbeza.pocketcolony.service.recycle.RecycleThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/**
 * Overrides the handleButtons, handlePopupButtons and onRequestUiAction hooks of
 * AbstractSubActivity and forwards to them, except in branches that return early.
 */
public class TrashBoxDialogActivity extends AbstractSubActivity {

    /** 一度にゴミ箱へ入れられる最大数 */
    private static final int MAXCOUNT = 10;
    /**
     * Scale from a 640-unit design width to the real screen width. With screenWidth 1080 it is
     * 1.6875, so a 22-unit edge in fitLayout becomes (int)37.125 = 37 pixels.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

    /**
     * Cache used in onRequestUiAction to load the downloaded thumbnail from a local path.
     */
    protected ImageCacheManager cacheManager;

    /**
     * Item taken from the intent. onCreate finishes when it is absent, so the later methods use it
     * without null checks.
     */
    private RecycleM.ItemInfoData item = null;

    /**
     * Units owned, copied from item.count in fetchItemData.
     */
    private int ownCount = 0;
    /**
     * Units chosen on the stepper; fetchItemData starts it at 1.
     */
    private int selectedCount = 0;
    /**
     * Units held back from removal, read from the intent with a default of 0.
     */
    private int settingCount = 0;
    /**
     * ownCount - settingCount, one of the two caps on the plus button.
     */
    private int removableCount = 0;

    /**
     * Count label bound in fetchItemData; calItemCount writes to it, so it must be looked up
     * before the first calItemCount call.
     */
    private TextView txtItemCount;
    /**
     * True until onCreate completes, so back presses during setup are ignored by onBackPressed.
     */
    private boolean isBusy = true;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.registerLayerActionListener();

        cacheManager = ImageCacheManager.getInstance(this);

        // Window設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fresh LayoutParams replaces the window attributes, so the only flag set is the dim
        // behind the popup, at amount 0.8.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        this.getWindow().setAttributes(layoutParams);

        setContentView(R.layout.scr_act_pop_trashbox);

        if (getIntent() != null){
            if (getIntent().getExtras().containsKey("ba_o_trashbox")){
                item = (RecycleM.ItemInfoData) this.getIntent().getExtras().getSerializable("ba_o_trashbox");
            }
            // A missing count extra leaves settingCount at 0, which makes every owned unit
            // removable.
            settingCount = getIntent().getExtras().getInt("ba_trashbox_setting_count",0);
        }
        // Nothing can be shown or recycled without an item, so the activity closes before any view
        // is touched.
        if (this.item == null){
            this.finish();
            return;
        }

        // The views are sized first, and then fetchItemData fills them and starts the download.
        this.fitLayout();

        this.fetchItemData();

        isBusy = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /* ********************************
     * ボタン
     * ******************************** */
    @Override
    public void handleButtons(View v) {

        switch (v.getId()) {
            case R.id.i_btn_caution :
                // The caution dialog is only shown while the activity is not finishing.
                if (isFinishing() == false) {
                    this.showDialog(58773, CautionDialog.makeBundle(
                            this.getString(R.string.l_trashbox_caution_title),
                            this.getString(R.string.l_trashbox_caution_message)));
                }
                break;

            case R.id.i_btn_count_minus :
                // The minus button stops at 1, so no stepper path can bring the count to 0.
                if (selectedCount > 1){
                    selectedCount--;
                    this.calItemCount(selectedCount);
                }
                break;
            case R.id.i_btn_count_plus :
                // Two caps apply. With 15 owned and none held back, the count stops at MAXCOUNT
                // 10. With 5 owned and 2 held back, it stops at 3.
                if (selectedCount < removableCount && selectedCount < MAXCOUNT ){
                    selectedCount++;
                    this.calItemCount(selectedCount);
                }
                break;
            case R.id.i_btn_cancel :
            case R.id.i_btn_close :
                // Returns before super.handleButtons, so close and cancel are handled only here.
                // onBackPressed finishes without setting a result.
                onBackPressed();
                return;
            case R.id.i_btn_positive : // 確定
                // Opens a confirmation dialog tagged 37748 that shows selectedCount, with cancel
                // and OK labels. Removal starts only when handlePopupButtons sees that dialog's
                // positive button.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() == false) {
                            Bundle data = NotificationDialog.makeBundle(
                                    "",
                                    TrashBoxDialogActivity.this.getString(R.string.m_trashbox_final_confirm, selectedCount)
                                    , 2
                                    , 37748);
                            data.putStringArray("buttonNames", new String[]{
                                            TrashBoxDialogActivity.this.getString(R.string.l_cancel),
                                            TrashBoxDialogActivity.this.getString(R.string.l_trashbox_ok)}
                            );
                            TrashBoxDialogActivity.this.showDialog(58764, data);
                        }
                    }
                });

                break;
        }
        super.handleButtons(v);
    }

    @Override
    protected void handlePopupButtons(View clickedButton, int dialogType, Object sender) {

        // Returns without calling super, so the base class never receives the click that started
        // removal.
        if (dialogType == 37748 && clickedButton.getId() == R.id.i_btn_positive){
            // ゴミ箱入処理
            this.intoTrash();
            return;

        } else if (dialogType == 37750){
            Intent retIntent = new Intent();
            retIntent.putExtra("ba_trashbox_recycled_dona",0);
            retIntent.putIntegerArrayListExtra("ba_trashbox_o_itemseq_list", null);
            this.setResult(Activity.RESULT_OK, retIntent);
            this.finish();
        }


        super.handlePopupButtons(clickedButton, dialogType, sender);
    }

    /**
     * Sends the item kind, number, type and selectedCount to RecycleThread.dorecycle. The listener
     * hides the loading indicator, then either returns the response to the caller or shows an
     * error notice.
     */
    private void intoTrash(){

        RecycleThread.dorecycle(this.item.itemkind, this.item.itemno,this.item.itemtype, selectedCount, new PocketColonyListener(this,false) {
            @Override
            public void onComplete(final JsonResultModel res, Object obj) {

                // Loading is hidden first, on success and failure alike.
                TrashBoxDialogActivity.this.showLoading(false, null);

                if (res.success) {
                    // The payload is cast before switching to the UI thread and captured as final
                    // for the Runnable.
                    final RecycleM.responseDoRecycle data = (RecycleM.responseDoRecycle) res.getResultData();

                    TrashBoxDialogActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null payload still counts as success: the caller gets RESULT_OK
                            // with 0 dona and a null list.
                            int freeDona = 0;
                            ArrayList<Integer> retItemSeqList = null;
                            if (null != data){
                                freeDona = data.freedona;
                                retItemSeqList = data.itemseq;
                            }
                            Intent retIntent = new Intent();
                            retIntent.putExtra("ba_trashbox_recycled_dona",freeDona);
                            retIntent.putIntegerArrayListExtra("ba_trashbox_o_itemseq_list",retItemSeqList);

                            TrashBoxDialogActivity.this.setResult(Activity.RESULT_OK, retIntent);
                            TrashBoxDialogActivity.this.finish();
                        }
                    });


                } else {
                    // On failure the message comes from ErrorMessageUtil for res, in a
                    // notification tagged 37750 that handlePopupButtons turns into a finish.
                    TrashBoxDialogActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = NotificationDialog.makeBundle(
                                    "",
                                    ErrorMessageUtil.makeErrorMessage(res),
                                    1,
                                    37750);
                            TrashBoxDialogActivity.this.showDialog(58764, data);
                        }
                    });
                }
            }

        });
        // The indicator is turned on after the request has been issued, and onComplete turns it
        // off.
        this.showLoading(true, null);
    }




    @Override
    public void onBackPressed()
    {
        // Finishing without setResult gives the caller Activity.RESULT_CANCELED, unlike the paths
        // through handlePopupButtons.
        if ( !isBusy) {
            this.finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Sets the counters from item and settingCount, fills the name, count and rest labels, and
     * asks native code to download the item's assets. The download's completion arrives in
     * onRequestUiAction.
     */
    protected void fetchItemData(){

        if (this.item != null){
            selectedCount = 1;
            ownCount = item.count;
            // For example, 5 owned with 2 held back leaves 3 removable. With settingCount 0,
            // removableCount equals ownCount.
            removableCount = ownCount - settingCount;

            TextView txt = (TextView)this.findViewById(R.id.i_txt_item_name);
            txt.setText(item.itemname);

            txtItemCount = (TextView)this.findViewById(R.id.i_txt_count);
            this.calItemCount(selectedCount);
            TextView txtRestCount = (TextView)this.findViewById(R.id.i_txt_count_rest);
            // With more than one unit owned, the grey rest label shows the owned total when
            // nothing is held back, and otherwise the removable count.
            if (ownCount > 1){
                txtRestCount.setTextColor(Color.parseColor("#5c5c5c"));
                if (settingCount == 0){
                    txtRestCount.setText(getString(R.string.f_trashbox_rest_count_more,ownCount));
                } else { // このアイテムはスロットに設定されているアイテム
                    txtRestCount.setText(getString(R.string.f_trashbox_removable_count_more,removableCount));
                }

            } else if (ownCount == 1){
                // A single owned unit gets a red warning. An ownCount of 0 or less leaves the
                // label as the layout defines it.
                txtRestCount.setTextColor(Color.parseColor("#ff0000"));
                txtRestCount.setText(getString(R.string.m_trashbox_rest_count_1));
            }

            // The one item is wrapped in a list because makeStringWithArrayValue serializes a list
            // under the "items" key for nDownloadCompose.
            final ArrayList<RecycleM.ItemInfoData> assetsList = new ArrayList<RecycleM.ItemInfoData>();
            assetsList.add(this.item);

            String assetsString = PocketColonyDirector.getInstance().makeStringWithArrayValue(assetsList, "items");

            JNIInterface.nDownloadCompose(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), assetsString);
        }
    }

    /**
     * Redraws the count label, the dona preview and the confirm button for the given count. It
     * runs at setup and after every stepper change.
     */
    private void calItemCount(int count){

        // The red "all" label shows only when nothing is held back and the count reaches ownCount.
        // For example, 3 owned and count 3 shows "all". With settingCount 1 the count is capped at
        // ownCount - 1, so a number is always shown.
        if (count >= ownCount && settingCount <= 0){
            txtItemCount.setTextColor(Color.parseColor("#ff0000"));
            txtItemCount.setText(this.getString(R.string.l_trashbox_all));
        } else {
            txtItemCount.setTextColor(Color.parseColor("#5c5c5c"));
            txtItemCount.setText(String.valueOf(count));
        }

        TextView txtDona = (TextView)this.findViewById(R.id.i_txt_dona);

        // Uses the selectedCount field, which each caller also passes as count. With freedona 20
        // and 3 units the preview shows 60. A total of 0 or less hides the dona row with
        // INVISIBLE, which keeps its space.
        int freeDona = this.item.freedona * this.selectedCount;
        if (freeDona > 0){
            txtDona.setText(this.getString(R.string.f_recycledona,freeDona));
            this.findViewById(R.id.i_lay_dona).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.i_lay_dona).setVisibility(View.INVISIBLE);
        }
        Button btnPositive = (Button)findViewById(R.id.i_btn_positive);
        // Only a count of 0 or less disables confirmation. Setup and the stepper keep the count at
        // 1 or more.
        if(count <=0){
            btnPositive.setEnabled(false);
            btnPositive.setBackgroundResource(R.drawable.btn_pop_positive_228_on);
        } else {
            btnPositive.setEnabled(true);
            btnPositive.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
        }

    }


    /**
     * Sizes the popup frame pieces, buttons and texts from 640-unit design values multiplied by
     * mFactorSW and truncated to int. Text sizes use COMPLEX_UNIT_PX so they scale the same way as
     * the views.
     */
    protected void fitLayout() {

        // ダイアログ上部
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), (int) (400 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_item), (int) (10 * mFactorSW), (int) (10 * mFactorSW), (int) (10 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), -100000, (int) (100 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));

        // ダイアログ側部ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int) (22 * mFactorSW), -100000);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int) (22 * mFactorSW), -100000);

        // ダイアログ下部ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));


        // ー ＋
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_count_minus),(int)(78  * mFactorSW),(int)(72 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_count_plus),(int)(78  * mFactorSW),(int)(72 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_txt_count),(int)(278  * mFactorSW),(int)(70 * mFactorSW));
        //x
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_close),(int)(72  * mFactorSW),(int)(78 * mFactorSW));
        // 確定
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_btn_positive),(int)(228  * mFactorSW),(int)(80 * mFactorSW));
        ((Button)findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
        ((Button)findViewById(R.id.i_btn_positive)).setPadding(0,0,0,(int)(12 * mFactorSW));

        //　やめる
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_btn_cancel),0,0,(int)(5  * mFactorSW),0,(int)(228 * mFactorSW),(int)(80 * mFactorSW));
        ((Button)findViewById(R.id.i_btn_cancel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
        ((Button)findViewById(R.id.i_btn_cancel)).setPadding(0,0,0,(int)(12 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_caution)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_txt_caution),0,0,0,(int)(15 * mFactorSW));
        // 残り個数関連
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_lay_count_message),0,(int)(20 * mFactorSW),0,(int)(5 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_count_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_count_rest)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_btn_caution),(int)(15  * mFactorSW),(int)(15  * mFactorSW),0,0,(int)(70 * mFactorSW),(int)(74  * mFactorSW));
        //i_lay_dona
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_lay_dona),0,(int)(5 * mFactorSW),0,0);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_img_dona),(int)(5 * mFactorSW),0,0,0, (int)(32 * mFactorSW), (int)(34 * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));


    }


    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... objects) {

        switch (actionID) {
            // Fires after the download started in fetchItemData. The local path is built from the
            // item kind and the key itemno + "_" + itemtype; for example, itemno 12 and itemtype 3
            // give 12_3.
            case ON_DOWNLOAD_COMPLETE:

                String filePath = PC_ItemFolderPolicy.getPathByItemKind(item.itemkind, item.itemno+"_"+item.itemtype);

                ItemThumbView thumbView = (ItemThumbView)this.findViewById(R.id.i_img_item);

                // When getPathByItemKind returns null, no image is requested and the thumbnail
                // stays as it is.
                if (filePath != null){
                    cacheManager.findFromLocal(filePath, thumbView.getThumbImageView(), true, true, 0, 0);
                }


                break;
        }
        // Every action, including the download completion, is also passed on to the base class.
        super.onRequestUiAction(actionID, objects);

    }
}
