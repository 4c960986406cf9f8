/*
 * Shows a gift popup for a shop item. It has a red headline with the item's current count, the
 * item's image and name, a line naming where the item can be found, and, when nextcnt is above
 * zero, the count for the next gift, otherwise a completion message. The constructor loads the
 * layout and sizes it once from the screen width. prepare fills every text from the TSItem in the
 * Bundle. getGiftComment turns the item's one-letter kind code into a location label, which is
 * inserted into a formatted string resource.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/** ドナベが貯まったことによるノベルティ獲得ダイアログ.
 */
public class DailyShopGiftDialog extends AbstractCommonDialog {

    // このダイアログで使うデータをいれるキー.
    public static final String DATA_KEY_O_COMMONSHOP_GIFT = "commonshop_gift";

    /**
     * The item most recently passed to prepare.
     */
    private TypedshopM.TSItem gift;

    private final String ITEM_KIND_ACC = "U";
    private final String ITEM_KIND_ROOM = "R";
    private final String ITEM_KIND_SEED = "S";
    private final String ITEM_KIND_FOOD = "F";
    private final String ITEM_KIND_PLANET = "P";
    private final String ITEM_KIND_INGREDIENT = "I";

    /**
     * Holds the constructor's context only when it is an Activity, otherwise null. prepare passes
     * it to ImageCacheManager.getInstance.
     */
    private Activity owner;

    /**
     * 1/640, the same scale as in DailyShopDetailDialog; screenWidth × FONT_RATE × 30 is 33 px on
     * a 720 px screen (33.75 truncated).
     */
    public static final double FONT_RATE = 0.0015625;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public DailyShopGiftDialog(Context context) {
        super(context);

        // ベース部本体
        this.setContentView(R.layout.pop_dailyshop_gift);
        // レイアウト類の適用
        this.fitLayout();
        this.registerButtons(R.id.i_btn_confirm);
        this.setBackbuttonRefButton(R.id.i_btn_confirm);

        // fitLayout only touches views, so owner can be assigned after it. prepare is the only
        // place that reads owner.
        owner = (context instanceof Activity) ? (Activity) context : null;
    }


    @Override
    public void prepare(Bundle initdata) {

        // Callers must pass a Bundle holding a TSItem under DATA_KEY_O_COMMONSHOP_GIFT, because
        // its fields are read directly. The headline color is set to red on each call, over
        // whatever color the XML gives it.
        cacheManager = ImageCacheManager.getInstance(owner);

        gift = (TypedshopM.TSItem) initdata.getSerializable(DATA_KEY_O_COMMONSHOP_GIFT);

        // 見出し
        ((TextView) this.findViewById(R.id.i_txt_gift_title)).setText(this.getString(R.string.l_dailyshop_gift_title, gift.currentcnt));
        ((TextView) this.findViewById(R.id.i_txt_gift_title)).setTextColor(Color.RED);
        // 画像
        ItemThumbView itemview = (ItemThumbView) this.findViewById(R.id.i_img_gift_goods);
        // The thumbnail is loaded from the gift's path into the image view inside the
        // ItemThumbView.
        cacheManager.findFromLocal(gift.path, itemview.getThumbImageView(), true, true, 0, 0);
        // 商品名
        ((TextView) this.findViewById(R.id.i_txt_gift_name)).setText(this.getString(R.string.l_dailyshop_gift_name, gift.itemname));
        // 商品が入っているフォルダ.
        ((TextView) this.findViewById(R.id.i_txt_gift_desc)).setText(this.getString(R.string.f_check_gacha_where, this.getGiftComment(gift.itemkind)));

        // 次回を表示
        if (gift.nextcnt > 0) {
            ((TextView) this.findViewById(R.id.i_txt_gift_next)).setText(this.getString(R.string.l_dailyshop_gift_next_cnt, gift.nextcnt));
        } else {
            ((TextView) this.findViewById(R.id.i_txt_gift_next)).setText(this.getString(R.string.m_dailyshop_gift_complete));
        }

    }

    /** 商品が入っているフォルダを表すコメントを生成する.
     * @param kind ITEM_KIND
     * @return コメント
     */
    private String getGiftComment(String kind) {

        // The constant is compared first, so a null kind falls through to the empty string instead
        // of throwing. For example, "I" and "F" both give the freezer label, and "X" gives "".
        if (ITEM_KIND_ACC.equals(kind)) {
            return this.getString(R.string.l_check_where_closet);
        } else if (ITEM_KIND_ROOM.equals(kind)) {
            return this.getString(R.string.l_check_where_interior);
        } else if (ITEM_KIND_PLANET.equals(kind)) {
            return this.getString(R.string.l_planet);
        } else if (ITEM_KIND_SEED.equals(kind)) {
            return this.getString(R.string.l_check_where_room);
        } else if (ITEM_KIND_FOOD.equals(kind) || ITEM_KIND_INGREDIENT.equals(kind)) {
            return this.getString(R.string.l_check_where_freezer);
        } else {
            // An unknown code yields an empty string, which is still inserted into
            // f_check_gacha_where.
            return "";
        }
    }



    // -----------------------------------------------------------------------------------------------------

    private void fitLayout() {
        // At 640 px the frame is 566 × 664, and the headline's top margin of 0.355 is 227 px.
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout.LayoutParams p;

        // フレーム本体
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.i_lay_pop);
        // i_lay_pop's params are cast to FrameLayout.LayoutParams, so its parent in the XML must
        // be a FrameLayout. The views below are cast to LinearLayout.LayoutParams and need a
        // LinearLayout parent.
        p = (FrameLayout.LayoutParams) layout.getLayoutParams();
        p.width = (int) ((double) screenWidth * 0.8844);
        p.height = (int) ((double) screenWidth * 1.0375);
        layout.setLayoutParams(p);

        // 見出し
        TextView txtTmp = (TextView) this.findViewById(R.id.i_txt_gift_title);
        LinearLayout.LayoutParams lineParams;
        lineParams = (LinearLayout.LayoutParams) txtTmp.getLayoutParams();
        lineParams.setMargins(0, (int) ((double) screenWidth * 0.355), 0, 0);
        txtTmp.setLayoutParams(lineParams);

        txtTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 30));

        // 画像
        ItemThumbView itemview = (ItemThumbView) this.findViewById(R.id.i_img_gift_goods);
        lineParams = (LinearLayout.LayoutParams) itemview.getLayoutParams();
        // Same thumbnail fractions as in DailyShopDetailDialog, giving 153 × 136 at 640 px.
        lineParams.width = (int) ((double) screenWidth * 0.2406);
        lineParams.height = (int) ((double) screenWidth * 0.2125);
        lineParams.setMargins(0, (int) ((double) screenWidth * 0.0263), 0, 0);
        itemview.setLayoutParams(lineParams);

        // 商品名
        txtTmp = (TextView) this.findViewById(R.id.i_txt_gift_name);
        lineParams = (LinearLayout.LayoutParams) txtTmp.getLayoutParams();
        lineParams.setMargins(0, (int) ((double) screenWidth * 0.02), 0, 0);
        txtTmp.setLayoutParams(lineParams);

        txtTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 24));

        // 新しい商品が入っていて、このアイテムが入っているフォルダ.
        txtTmp = (TextView) this.findViewById(R.id.i_txt_gift_desc);
        lineParams = (LinearLayout.LayoutParams) txtTmp.getLayoutParams();
        lineParams.setMargins(
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01));
        txtTmp.setLayoutParams(lineParams);

        txtTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 24));

        // judgeボタン
        ImageButton btnjudge = (ImageButton) this.findViewById(R.id.i_btn_confirm);
        lineParams = (LinearLayout.LayoutParams) btnjudge.getLayoutParams();
        // Same confirm-button fractions as the detail dialog: 278 × 77 at 640 px, with 77.95
        // truncated to 77.
        lineParams.width = (int) ((double) screenWidth * 0.4344);
        lineParams.height = (int) ((double) screenWidth * 0.1218);
        lineParams.setMargins(0, (int) ((double) screenWidth * 0.02), 0, 0);
        btnjudge.setLayoutParams(lineParams);

        // 次も頑張って集めようね
        txtTmp = (TextView) this.findViewById(R.id.i_txt_gift_next);
        lineParams = (LinearLayout.LayoutParams) txtTmp.getLayoutParams();
        lineParams.setMargins(
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01),
                (int) ((double) screenWidth * 0.01));
        txtTmp.setLayoutParams(lineParams);

        // The next-count line uses a slightly smaller 22-unit font, 24 px on a 720 px screen.
        txtTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 22));

    }

}
