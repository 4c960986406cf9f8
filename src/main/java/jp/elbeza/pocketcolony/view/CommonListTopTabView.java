package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * Builds a header row of two tab buttons, scaling each size from a 640-unit reference width. The
 * two 305-unit tabs plus their outer 15-unit margins add up to exactly 640 units. Their labels are
 * set afterwards by resource id.
 */
public class CommonListTopTabView extends LinearLayout {
    private View top = null;
    private double SCR_WIDTH = 0;

    private LinearLayout.LayoutParams lllp;
    private Button btn;
    
    /**
     * コンストラクタ
     * @param context
     */
    public CommonListTopTabView(Context context) {
        super(context);
        LinearLayout ll = new LinearLayout(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        top = layoutInflater.inflate(R.layout.hdr_common_tab_header, ll, false);

        SCR_WIDTH = PC_Variables.getDisplayMetrics( (Activity)context ).screenWidth / (double)640;

        // 左タブ
        btn = (Button)top.findViewById(R.id.i_btn_tab_left);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        // Each tab is 305×114 units, with text at 30 units given in raw pixels so it scales with
        // the screen width rather than the font setting.
        lllp.width = (int)(SCR_WIDTH*305);
        lllp.height = (int)(SCR_WIDTH*114);
        lllp.setMargins(
                (int)(15*SCR_WIDTH), 0,
                0, 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*30));

        // 右タブ
        btn = (Button)top.findViewById(R.id.i_btn_tab_right);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*305);
        lllp.height = (int)(SCR_WIDTH*114);
        lllp.setMargins(
                0, 0,
                (int)(SCR_WIDTH*15), 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*30));


       // The header fills the parent's width and is fixed at the 114-unit tab height.
       this.addView(top,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(114*SCR_WIDTH)));
    }
    
    /**
     * 左のタブテキスト変更(ResId版)
     * @param resId 変更するテキストのID
     */
    public void setLeftTabTextById(int resId){
        // The button is looked up again from the header rather than taken from the btn field,
        // which holds only the right tab after construction.
        Button btn = (Button)top.findViewById(R.id.i_btn_tab_left);
        btn.setText(resId);
    }
    
    /**
     * 右のタブテキスト変更(ResId版)
     * @param resId 変更するテキストのID
     */
    public void setRightTabTextById(int resId){
        Button btn = (Button)top.findViewById(R.id.i_btn_tab_right);
        btn.setText(resId);
    }
}
