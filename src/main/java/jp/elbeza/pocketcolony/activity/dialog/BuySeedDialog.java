/*
 * Shows a purchase popup for one seed item and lets the user pick a quantity between 1 and 10.
 * prepare reads a CommonItemM from the bundle, fills in the name, unit price, count and total, and
 * wires the minus, plus and close buttons. onAttachedToWindow then loads the item thumbnail
 * through the inherited cacheManager, using the item that prepare stored. The buttons change
 * item.count directly, and the close path puts back the count that prepare saw. Every size is
 * scaled from a 640-pixel-wide design by mFactorSW.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.ItemThumbView;

public class BuySeedDialog extends AbstractCommonDialog {
    public static final String DATA_KEY_0_SEED_ITEM = "seedItem";

    /**
     * Scale factor is screen width over the 640-pixel design width; for example 1080 / 640 =
     * 1.6875, so a 22-unit corner becomes (int)(22 × 1.6875) = 37 px.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    private CommonItemM item ;
    private TextView txtItemCount;
    private Button btnItemPrice;
    /**
     * Count captured in prepare; closing writes it back so a cancelled dialog leaves item.count as
     * it was handed in.
     */
    private int initialCount = 0;

    public BuySeedDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_buy_seed);
        fitLayout();
        registerButtons(R.id.i_btn_confirm);
    }

    @Override
    public void prepare(final Bundle data) {

        // A null bundle leaves every view unfilled and also skips super.prepare.
        if (data == null) return;
        super.prepare(data);

        // The plus and minus buttons change this object's count field in place, and close resets
        // it.
        item = (CommonItemM) data.getSerializable(DATA_KEY_0_SEED_ITEM);

        TextView itemName = (TextView) findViewById(R.id.i_txt_item_name);
        itemName.setText(item.itemname);

        ((TextView) findViewById(R.id.i_txt_purchase_price)).setText(String.valueOf(item.price));
        txtItemCount = ((TextView) findViewById(R.id.i_txt_seed_count));
        txtItemCount.setText(String.valueOf(item.count));

        btnItemPrice = (Button) findViewById(R.id.i_btn_confirm);
        // The total is price × count formatted into the string resource; for example price 30 and
        // count 3 show 90.
        btnItemPrice.setText(getString(R.string.m_seed_item_total_count, item.price * item.count));

        // The confirm button gets no listener here because the constructor already registered it
        // with the parent class through registerButtons.
        initialCount = item.count;
        ((Button) findViewById(R.id.i_btn_seed_count_minus)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.i_btn_seed_count_plus)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.i_btn_close_pop)).setOnClickListener(clickListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The thumbnail path is built from btype plus "itemno_itemtype"; when the folder policy
        // returns null, no image is loaded.
        String leafFilePath = PC_ItemFolderPolicy.getPathByBtype(item.btype, item.itemno + "_" + item.itemtype);
        ItemThumbView thumbView = (ItemThumbView)findViewById(R.id.i_img_item);

        if (leafFilePath != null) {
            cacheManager.findFromLocal(leafFilePath, thumbView.getThumbImageView(), true, true, 0, 0);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count is changed before calItemCount redraws. Minus stops at 1 and plus stops at
            // 10, so a count of 10 ignores further plus taps.
            if (v.getId() == R.id.i_btn_seed_count_minus){
                if (item.count > 1) {
                    calItemCount(--item.count);
                }
            }else if (v.getId() == R.id.i_btn_seed_count_plus){
                if (item.count < 10) {
                    calItemCount(++item.count);
                }
            }else if (v.getId() == R.id.i_btn_close_pop) {
                // Restores the count from prepare before dismissing, so quantity changes made in
                // this dialog do not stay on the item.
                item.count = initialCount;
                dismiss();
            }
        }
    };

    /**
     * Redraws the count label and the total-price button from item.count, which the click handler
     * has already updated.
     */
    private void calItemCount(int id){
        txtItemCount.setText(String.valueOf(item.count));
        btnItemPrice.setText(getString(R.string.m_seed_item_total_count,item.price * item.count));
    }

    /*
     * レイアウト設定処理
     */
    private void fitLayout() {
        // Each LayoutUtil call names the kind of layout params for its view. Most views use
        // LINEAR, while the count controls and close button use FRAME and the side strips' sub
        // views use RELATIVE.
        LayoutUtil.LayoutType type = LayoutUtil.LayoutType.LINEAR;

        // ////////////////////////////////////////////////////////////////////////////
        // 背景
        // //////////////////////////////////////////////////////////////////////////
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_lt), (int) (22.0D * mFactorSW), (int) (22.0D * mFactorSW));
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mt), (int) (400.0D * mFactorSW), (int) (22.0D * mFactorSW));
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_rt), (int) (22.0D * mFactorSW), (int) (22.0D * mFactorSW));
        LayoutUtil.setMargin(type, findViewById(R.id.i_img_item),(int)(10.0D*mFactorSW),(int)(10.0D*mFactorSW),(int)(10.0D*mFactorSW),(int)(10.0D*mFactorSW));

        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_top_sub), -100000, (int) (100.0D * mFactorSW));

        ((TextView)findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0D * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_purchase_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0D * mFactorSW));
        ((TextView)findViewById(R.id.i_txt_seed_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0D * mFactorSW));
        findViewById(R.id.i_txt_purchase_price).setPadding((int) (10.0D * mFactorSW),(int) (10.0D * mFactorSW), (int) (10.0D * mFactorSW), (int) (10.0D * mFactorSW));

        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_ml), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mr), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE,findViewById(R.id.bg_popup_mr_sub), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_lb), (int) (22.0D * mFactorSW), (int) (46.0D * mFactorSW));
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_mb), -100000, (int) (46.0D * mFactorSW));
        LayoutUtil.setSize(type, findViewById(R.id.bg_popup_rb), (int) (22.0D * mFactorSW), (int) (46.0D * mFactorSW));

        // Count controls scale like every other piece; for example 78 × 1.6875 = 131.625 gives a
        // 131 px wide minus button.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_minus), (int) (78.0D * mFactorSW), (int) (72.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_seed_count_plus), (int) (78.0D * mFactorSW), (int) (72.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_seed_count), (int) (278.0D * mFactorSW), (int) (70.0D * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (72.0D * mFactorSW), (int) (78.0D * mFactorSW));
        // The last two margins are negative scaled values; for example (int)(-5 × 1.6875) = -8 px,
        // because the int cast truncates toward zero.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), -100000, -100000, (int) (-5.0D * mFactorSW), (int) (-5.0D * mFactorSW));

        LayoutUtil.setSize(type, findViewById(R.id.i_btn_confirm), (int) (278.0D * mFactorSW), (int) (78.0D * mFactorSW));
        ((Button) findViewById(R.id.i_btn_confirm)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0D * mFactorSW));
        ((Button) findViewById(R.id.i_btn_confirm)).setPadding(0, 0, 0, (int) (12.0D * mFactorSW));
    }

    @Override
    public void onBackPressed() {
        // Back uses the same close path as the close button, so the count is restored. If the
        // close view is missing or disabled, back does nothing.
        View closeBtn = findViewById(R.id.i_btn_close_pop);
        if (closeBtn != null && closeBtn.isEnabled())
            clickListener.onClick(closeBtn);
    }
}
