/*
 * Builds the body panel of a list screen by inflating one layout, sizing its pieces and painting a
 * framed background. Every size is in units of a 640-wide reference screen, multiplied by
 * SCR_WIDTH and truncated to int. The constructor picks the frame variant from the list id, and
 * only for certain ids adds a second framed area for content. Every image set on a piece goes
 * through rmpManagaer.addBackgroundBitmap, so a manager handed in by the caller is shared with
 * other views. The setBg*Visibility methods can be called later to show or hide parts and reset
 * the panel margins.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.utility.RmpManager;

public class CommonListBodyView extends FrameLayout {
    private View body = null;
    /**
     * Ratio of real screen width to the 640-unit reference width; for example a 1080-pixel screen
     * gives 1.6875, so 22 units become (int)37.125 = 37 px.
     */
    private double SCR_WIDTH = 0;

    /**
     * Receives each background drawable set on this view; it is the caller's manager when one is
     * passed, otherwise one created for this body only.
     */
    private RmpManager rmpManagaer;
    /**
     * Scratch references reused by every sizing step below; they hold only the last piece handled
     * and carry no state between calls.
     */
    private LinearLayout ll;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams fllp;
    private ImageView iv;

    /**
     * コンストラクタ
     * @param context
     * @param listId
     * @param target
     */
    public CommonListBodyView(Context context, AbstractBaseListUIHandler.ListId listId, RmpManager target) {
        super(context);
        // The throwaway LinearLayout is passed only so the root's layout attributes are read from
        // the XML; attachToRoot false leaves the root unattached until addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.comm_list_center, new LinearLayout(getContext()), false);
        body = view;
        this.addView(body);

        // A null target is allowed and makes the view build its own RmpManager around the inflated
        // body.
        rmpManagaer = target;
        if (null == rmpManagaer)
            rmpManagaer = new RmpManager(context, body);

        // The context must be an Activity, or this cast throws ClassCastException; the display
        // width is divided by 640 in floating point so small screens keep a fractional ratio.
        SCR_WIDTH = PC_Variables.getDisplayMetrics((Activity)context).screenWidth / (double)640;
        // The donation-history list gets a frame with 13-unit side margins instead of 15; the two
        // setup methods are otherwise identical.
        if(AbstractBaseListUIHandler.ListId.SETTING_DONAHISTORY_LIST == listId){
            setDefaultBgDona( body );
        }
        else{
            setDefaultBg( body );
        }

        //コンテンツ領域背景表示するもの
        if(AbstractBaseListUIHandler.ListId.VISITOR_LIST == listId
                || AbstractBaseListUIHandler.ListId.FRIENDS_LIST == listId
                || AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST == listId
                || AbstractBaseListUIHandler.ListId.BLOCK_LIST == listId
                || AbstractBaseListUIHandler.ListId.SETTING_DONAHISTORY_LIST == listId
                || AbstractBaseListUIHandler.ListId.MUTE_LIST == listId
                ){
            // Only these six list ids get the inner content frame; for any other id bg_content
            // keeps whatever visibility the layout gives it.
            showContentSquareBg( body );
        }
    }

    /**
     * ビュー表示非表示設定:コンテンツ領域背景
     */
    public void setBgContentVisibility(int visibility) {
        // Guard so the call is a no-op if no body is set.
        if(body == null) {
            return;
        }
        // No null check on the lookup: the inflated layout must contain bg_content or this throws
        // NullPointerException.
        View layoutBgContentBg = body.findViewById(R.id.bg_content);
        layoutBgContentBg.setVisibility(visibility);
    }
    /**
     * ビュー表示非表示設定:バーナー表示非表示
     */
    public void setBgTopVisibility(int visibility) {
        if(body == null) {
            return;
        }
        //バーナー表示
        View layoutBgTopBg = body.findViewById(R.id.bg_popuplist_top);
        // Whatever visibility is passed, the panel's top margin is reset to 0 below, so showing
        // the banner again does not restore an earlier margin.
        layoutBgTopBg.setVisibility(visibility);

        //ポップアップ調整
        ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Setting topMargin to 0 here matches the 0 top margin from setDefaultBg, so in practice
        // only the banner visibility changes.
        fllp.topMargin = 0;
        ll.setLayoutParams(fllp);
    }

    /**
     * ビュー表示非表示設定:バーナー表示非表示
     */
    public void setBgBottomVisibility(int visibility) {
        if(body == null) {
            return;
        }
        //バーナー表示
        View layoutBgTopBg = body.findViewById(R.id.bg_popuplist_buttom);
        // Whatever visibility is passed, the panel's bottom margin is set to 0 below.
        layoutBgTopBg.setVisibility(visibility);

        //ポップアップ調整
        ll = (LinearLayout)body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // This overrides the 15-unit bottom margin from setDefaultBg; at a ratio of 1.6875 that
        // removes 25 px below the panel.
        fllp.bottomMargin = 0;
        ll.setLayoutParams(fllp);
    }
    /**
     * デフォルトのポップアップ背景設定
     * @param view 対象View
     */
    private void setDefaultBg(View view){
        //--- 背景枠作成 ---
        // 背景の座標変換
        ll = (LinearLayout)view.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Margins are left 15, top 0, right 15, bottom 15 units; at a ratio of 1.6875 that is 25,
        // 0, 25, 25 px.
        fllp.setMargins(
                (int)(15*SCR_WIDTH), (int)(0*SCR_WIDTH),
                (int)(15*SCR_WIDTH), (int)(15*SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // 一番上の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_lt);
        // Corner pieces get both width and height fixed; edge pieces get only one dimension set,
        // so the other comes from the layout and lets them stretch.
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // Only the height is fixed for the top middle strip, so its width fills what the two
        // 22-unit corners leave.
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_rt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        // 真ん中の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_ml);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // Side pieces of the middle row fix only their width; their height follows the row.
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mr);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        // 一番下の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_lb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        // The bottom row is 46 units tall against 22 for the top row, so the frame's bottom edge
        // is thicker.
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_rb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);
    }

    /**
     * デフォルトのポップアップ背景設定(Dona用調整)
     * @param view 対象View
     */
    private void setDefaultBgDona(View view){
        //--- 背景枠作成 ---
        // 背景の座標変換
        ll = (LinearLayout)view.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Side margins are 13 units here against 15 in setDefaultBg; at a ratio of 1.6875 that is
        // 21 px instead of 25 px.
        fllp.setMargins(
                (int)(13*SCR_WIDTH), (int)(0*SCR_WIDTH),
                (int)(13*SCR_WIDTH), (int)(15*SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // 一番上の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_lt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_rt);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        // 真ん中の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_ml);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mr);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        iv.setLayoutParams(lllp);

        // 一番下の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_popuplist_lb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_mb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);

        iv = (ImageView)view.findViewById(R.id.bg_popuplist_rb);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*22);
        lllp.height = (int)(SCR_WIDTH*46);
        iv.setLayoutParams(lllp);
    }

    /**
     * コンテンツ領域のデフォルトの背景設定
     * @param view 対象View
     */
    private void showContentSquareBg(View view){
        //表示にする
        View cBgArea = view.findViewById(R.id.bg_content);
        // The content frame is made visible here because only the listed ids reach this method.
        cBgArea.setVisibility(View.VISIBLE);

        //--- コンテンツ領域背景枠作成 ---
        // 背景の座標変換
        ll = (LinearLayout)view.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // Margins are 41, 10, 41 and 64 units; the large bottom margin keeps the inner frame clear
        // of the panel's 46-unit bottom row.
        fllp.setMargins(
                (int)(41*SCR_WIDTH), (int)(10*SCR_WIDTH),
                (int)(41*SCR_WIDTH), (int)(64*SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // 一番上の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_content_top);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // Top, middle and bottom pieces share a 561-unit width so they line up in one column; only
        // top and bottom get a fixed height.
        lllp.width = (int)(SCR_WIDTH*561);
        lllp.height = (int)(SCR_WIDTH*23);
        iv.setLayoutParams(lllp);

        // 真ん中
        iv = (ImageView)view.findViewById(R.id.bg_content_mid);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_middle);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*561);
        // The middle piece fixes only its width, so its height fills the space between the 23-unit
        // top and the 24-unit bottom.
        iv.setLayoutParams(lllp);

        // 下の列を作成する
        iv = (ImageView)view.findViewById(R.id.bg_content_bottom);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_bottom);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int)(SCR_WIDTH*561);
        lllp.height = (int)(SCR_WIDTH*24);
        iv.setLayoutParams(lllp);
    }
}
