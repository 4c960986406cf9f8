/*
 * Builds the footer of a list screen with an optional centered button, scaling every size from a
 * 640-unit reference width. The constructor inflates the layout and sizes the footer frame pieces.
 * setCenterButtonById may be called afterwards to place a state-list drawable in the middle. Its
 * position and size come from the drawable's own intrinsic size.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CommonListBottomCenterButtonView extends FrameLayout {
    private View bottom = null;
    /**
     * Screen width divided by 640; multiplies every reference-unit size below.
     */
    private double SCR_WIDTH = 0;
    
    private Activity activity;
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private ImageView iv;
    
    /**
     * コンストラクタ
     * 
     * @param context
     */
    public CommonListBottomCenterButtonView(Context context) {
        super(context);
        
        // The context must be an Activity or this cast throws ClassCastException; it is kept for
        // resource lookup in setCenterButtonById.
        this.activity = (Activity)context;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / (double)640;
        
        bottom = LayoutInflater.from(activity).inflate(R.layout.comm_list_bottom_center_buttom, 
                                                             new LinearLayout(getContext()), false);
        this.addView(bottom);
        
        
        setDefaultBg();
    }
    /**
     * 真ん中ボタン指定
     * @param resId 材質指定
     */
    public void setCenterButtonById(int resId){
        
        // The resource must be a StateListDrawable or the cast throws ClassCastException; only a
        // null result skips placing the button.
        StateListDrawable drawableImage = (StateListDrawable) activity.getResources().getDrawable(resId);
        if(null != drawableImage){
            iv = (ImageView)bottom.findViewById(R.id.i_btn_bottom_center);
            iv.setImageDrawable(drawableImage);
            
            // The size is read from the drawable of the current state and treated as reference
            // units, so a 200×100 image is placed at left ((640-200)/2)=220 units and top 7 units.
            Drawable drawable = drawableImage.getCurrent();
            int height = drawable.getIntrinsicHeight();
            int width = drawable.getIntrinsicWidth();
            
            // The left offset is computed with integer division before scaling, so an odd width
            // such as 201 gives 219 rather than 219.5.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv,
                    (int) (((640 - width) / 2) * SCR_WIDTH),
                    (int) (7 * SCR_WIDTH),
                    (int) (width * SCR_WIDTH),
                    (int) (height * SCR_WIDTH));
        }
    }
    
    /**
     * デフォルトの背景を作成
     */
    private void setDefaultBg()
    {
      //--- フッター領域作成 ---
        // フッター領域
        ll = (LinearLayout)bottom.findViewById(R.id.bg_popuplist_footer);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // The footer is a fixed 149 units tall, with the same 15-unit side and bottom margins as
        // the list body frame.
        fllp.height = (int)(149*SCR_WIDTH);
        fllp.setMargins(
                (int)(15*SCR_WIDTH), 0,
                (int)(15*SCR_WIDTH), (int)(15*SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // 一番下の列を作成する
        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_ml);
        // Only sizes are set here; no bitmaps are assigned, so the images come from the layout.
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)bottom.findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);
    }
}
