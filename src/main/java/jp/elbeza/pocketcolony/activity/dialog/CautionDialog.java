/*
 * Shows a caution popup with an optional title, a body text and one confirm button, all scaled to
 * the screen width. The constructor loads the layout, registers the confirm button with the base
 * dialog, and resizes each piece through fitLayout. prepare then fills the texts from a Bundle,
 * which makeBundle builds with the same two keys. Every size is a design value multiplied by
 * mFactorSW and truncated to int, so the popup keeps its proportions on any width.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * 注意ポップアップ.
 */
public class CautionDialog extends AbstractCommonDialog {

    // このダイアログで使うデータをいれるキー.
    public static final String DATA_KEY_S_TITLE = "title";
    public static final String DATA_KEY_S_CONTENT = "content";

    /**
     * Ratio of the screen width to 640, fixed at construction. fitLayout multiplies each design
     * size by it and truncates: on a 1080 px screen the factor is 1.6875, so a 22-unit corner
     * becomes 37 px.
     */
    private double mFactorSW;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public CautionDialog(Context context) {
        super(context);
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        // The content view must exist before fitLayout runs, because fitLayout finds every view by
        // id and findViewById finds nothing until a content view is set.
        this.setContentView(R.layout.pop_caution);

        this.registerButtons(R.id.i_btn_confirm);
        this.setBackbuttonRefButton(R.id.i_btn_confirm);

        this.fitLayout();
    }

    @Override
    public void prepare(Bundle initdata) {

        // With no Bundle the method returns before super.prepare, and the texts from the layout
        // stay as they are.
        if (initdata == null) {
            return;
        }

        super.prepare(initdata);

        // タイトル
        if (!TextUtils.isEmpty(initdata.getString(DATA_KEY_S_TITLE))) {
            // Reached only when the title is neither null nor empty, so a blank title leaves the
            // layout's own title text in place.
            TextView titleView = (TextView) this.findViewById(R.id.i_txt_title);
            titleView.setText(initdata.getString(DATA_KEY_S_TITLE));
        }

        // 本文
        TextView view = (TextView) this.findViewById(R.id.i_txt_content);
        // The body is set unconditionally, and TextView shows a null string as empty text.
        view.setText(initdata.getString(DATA_KEY_S_CONTENT));
    }

    // -----------------------------------------------------------------------------------------------------
    // 汎用
    // -----------------------------------------------------------------------------------------------------


    /**
     * このダイアログを呼び出すBundle引数を生成.
     */
    public static Bundle makeBundle(String title, String content) {
        // Builds the Bundle that prepare reads. A null title is stored as it is, and prepare later
        // treats it like an empty one.
        Bundle rval = new Bundle();
        rval.putString(DATA_KEY_S_TITLE, title);
        rval.putString(DATA_KEY_S_CONTENT, content);
        return rval;
    }



    // -----------------------------------------------------------------------------------------------------
    // レイアウト系
    // -----------------------------------------------------------------------------------------------------

    private void fitLayout() {
        // フレーム本体
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.bg_popup), (int) (mFactorSW * 12.0), (int) (mFactorSW * 18.0), (int) (mFactorSW * 12.0), (int) (mFactorSW * 0.0));
        // 背景の角
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_lt), (int) (mFactorSW * 22.0), (int) (mFactorSW * 22.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_mt), -100000, (int) (mFactorSW * 22.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_rt), (int) (mFactorSW * 22.0), (int) (mFactorSW * 22.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_top_sub), -100000, (int) (mFactorSW * 100.0));

        // タイトル
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_txt_title), (int) (mFactorSW * 572.0), (int) (mFactorSW * 76.0));
        // With 20-unit margins on both sides, the 572-unit title box fills 612 of the 640 units
        // the factor is based on.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_txt_title), (int) (mFactorSW * 20.0), 0, (int) (mFactorSW * 20.0), 0);
        ((TextView) this.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 35.0));

        // 本文
        ((TextView) this.findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 30.0));
        // Gives the body equal padding on all four sides; 10 units become 16 px at factor 1.6875
        // (16.875 truncated).
        this.findViewById(R.id.i_txt_content).setPadding((int) (mFactorSW * 10.0), (int) (mFactorSW * 10.0),
                                                         (int) (mFactorSW * 10.0), (int) (mFactorSW * 10.0));

        // 背景の角
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_ml), (int) (mFactorSW * 22.0), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.bg_popup_ml_sub), (int) (mFactorSW * 22.0), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_mr), (int) (mFactorSW * 22.0), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.bg_popup_mr_sub), (int) (mFactorSW * 22.0), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_lb), (int) (mFactorSW * 22.0), (int) (mFactorSW * 46.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_mb), -100000, (int) (mFactorSW * 46.0));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.bg_popup_rb), (int) (mFactorSW * 22.0), (int) (mFactorSW * 46.0));

        // judgeボタン
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), (int) (mFactorSW * 72.0), (int) (mFactorSW * 78.0));
        // Negative design values are scaled the same way and truncate toward zero: at factor
        // 1.6875, -20 becomes -33 px and -1 becomes -1 px.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_confirm), -100000, -100000, (int) (mFactorSW * -1.0), (int) (mFactorSW * -20.0));
    }

}
