/*
 * Shows the details of one shop item: its thumbnail, name, price and description, with a close
 * button and a confirm button. The constructor loads the popup layout and inflates a shared
 * background with framed corners into the i_lay_bg container. It then sizes the background in
 * fitLayoutBg and the content in fitLayout. prepare later reads a TSItem from the Bundle, fills
 * the views, and loads the image through ImageCacheManager. Each size is screenWidth times a fixed
 * fraction, truncated to int, so the layout scales with the screen width.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.typedshop.TypedshopM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/** グッズの情報ポップアップ. */
public class DailyShopDetailDialog extends AbstractCommonDialog {

    // このダイアログで使うデータをいれるキー.
    public static final String DATA_KEY_O_COMMONSHOP = "commonshop";

    /**
     * Item currently shown. Each prepare call that receives a Bundle replaces it with the object
     * deserialized from that Bundle.
     */
    private TypedshopM.TSItem model;

    private Activity owner;

    /**
     * Equals 1/640, so screenWidth × FONT_RATE × 24 is a 24-unit font on a 640-wide basis; a 720
     * px screen gives 27 px text.
     */
    public static final double FONT_RATE = 0.0015625;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public DailyShopDetailDialog(Context context) {
        super(context);
        // The inflater below is fetched from the context, so owner may stay null.
        owner = (context instanceof Activity) ? (Activity) context : null;

        // ベース部の背景
        this.setContentView(R.layout.pop_dailyshop_detail);
        // The background is inflated with a throwaway LinearLayout as root but not attached to it,
        // so the returned view keeps the layout_ attributes from its XML.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.pop_common_bg, new LinearLayout(context), false);
        FrameLayout layout = (FrameLayout) this.findViewById(R.id.i_lay_bg);
        // Clears any children the container has in its XML, so the inflated background is its only
        // child.
        layout.removeAllViews();
        // FrameLayout does not accept LinearLayout.LayoutParams, so addView converts them to
        // FrameLayout.LayoutParams. fitLayoutBg casts to that type, which is why it has to run
        // after this line.
        layout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // レイアウト類の適用
        this.fitLayoutBg(v);
        this.fitLayout();

        this.registerButtons(R.id.i_btn_close);
        this.registerButtons(R.id.i_btn_confirm);
        this.setBackbuttonRefButton(R.id.i_btn_close);
    }

    @Override
    public void prepare(Bundle initdata) {

        // Without a Bundle nothing is filled and super.prepare is skipped.
        if (initdata == null) {
            return;
        }

        super.prepare(initdata);
        // The Bundle must hold a TSItem under DATA_KEY_O_COMMONSHOP, because the fields below are
        // read from it with no checks.
        model = (TypedshopM.TSItem) initdata.getSerializable(DATA_KEY_O_COMMONSHOP);

        // owner is null when the dialog was built from a context that is not an Activity, and that
        // null is passed to getInstance unchanged.
        cacheManager = ImageCacheManager.getInstance(owner);

        // 画像
        ItemThumbView itemview = (ItemThumbView) this.findViewById(R.id.i_img_goods);
        // The thumbnail is loaded from the item's path into the image view inside the
        // ItemThumbView.
        cacheManager.findFromLocal(model.path, itemview.getThumbImageView(), true, true, 0, 0);

        // 名前
        ((TextView) this.findViewById(R.id.i_txt_name)).setText(String.valueOf(model.itemname));
        ((TextView) this.findViewById(R.id.i_txt_donaprice)).setText(String.valueOf(model.price));

        // 説明
        ((TextView) this.findViewById(R.id.i_txt_desc)).setText(model.description);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    // -----------------------------------------------------------------------------------------------------
    // レイアウト系
    // -----------------------------------------------------------------------------------------------------

    private void fitLayout() {
        // Every size below is screenWidth times a fraction. At 640 px the frame is 512 × 548 and
        // the close button is 72 × 78, the same design values CautionDialog scales by 640.
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout.LayoutParams p;

        // フレーム本体
        FrameLayout mainFrame = (FrameLayout) this.findViewById(R.id.i_lay_pop);
        // Each getLayoutParams result is cast to a specific type. This only works while the XML
        // keeps the view inside a parent of the matching type (FrameLayout here, LinearLayout
        // further down), otherwise a ClassCastException follows.
        p = (FrameLayout.LayoutParams) mainFrame.getLayoutParams();
        // 0.8 of the width gives 512 px at 640 and 864 px at 1080.
        p.width = (int) ((double) screenWidth * 0.8);
        p.height = (int) ((double) screenWidth * 0.8563);
        mainFrame.setLayoutParams(p);

        // close ボタン
        Button i_btn_close = (Button) this.findViewById(R.id.i_btn_close);
        p = (FrameLayout.LayoutParams) i_btn_close.getLayoutParams();
        p.width = (int) ((double) screenWidth * 0.1125);
        p.height = (int) ((double) screenWidth * 0.1219);
        i_btn_close.setLayoutParams(p);

        // コンテンツ部分
        LinearLayout contents = (LinearLayout) this.findViewById(R.id.i_lay_content);
        // The content area uses the same 0.7625 × 0.8234 fractions as the background in
        // fitLayoutBg, so both come out the same size (488 × 526 at 640 px).
        p = (FrameLayout.LayoutParams) contents.getLayoutParams();
        p.width = (int) ((double) screenWidth * 0.7625);
        p.height = (int) ((double) screenWidth * 0.8234);
        contents.setLayoutParams(p);

        LinearLayout.LayoutParams lineParams;

        // 画像
        ItemThumbView itemview = (ItemThumbView) this.findViewById(R.id.i_img_goods);
        lineParams = (LinearLayout.LayoutParams) itemview.getLayoutParams();
        // 0.2406 × 640 = 153.98, which truncates to 153, and 0.2125 × 640 = 136, so the thumbnail
        // is 153 × 136 at 640 px.
        lineParams.width = (int) ((double) screenWidth * 0.2406);
        lineParams.height = (int) ((double) screenWidth * 0.2125);
        lineParams.setMargins(0, (int) ((double) screenWidth * 0.0723), 0, (int) ((double) screenWidth * 0.0395));
        itemview.setLayoutParams(lineParams);

        // 名前
        TextView tmpTitle = (TextView) this.findViewById(R.id.i_txt_name);
        tmpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 24));
        tmpTitle = (TextView) this.findViewById(R.id.i_txt_donaprice);
        tmpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 24));

        // 価格
        ImageView img = (ImageView) this.findViewById(R.id.i_img_dona_ico);
        lineParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        // The chained assignment makes the price icon square; 0.0344 of 720 px is 24.768,
        // truncated to 24.
        lineParams.height = lineParams.width = (int) ((double) screenWidth * 0.0344);
        img.setLayoutParams(lineParams);

        // 説明
        TextView tDesc = (TextView) this.findViewById(R.id.i_txt_desc);
        lineParams = (LinearLayout.LayoutParams) tDesc.getLayoutParams();
        // The side margins differ slightly: 0.046 on the left and 0.04 on the right, which is 29
        // and 25 px at 640.
        lineParams.setMargins(
                (int) ((double) screenWidth * 0.046),
                (int) ((double) screenWidth * 0.02),
                (int) ((double) screenWidth * 0.04),
                (int) ((double) screenWidth * 0.0395));
        tDesc.setLayoutParams(lineParams);

        // The description uses the same 24-unit font as the name and price.
        tDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) screenWidth * FONT_RATE * 24));

        // judgeボタン
        ImageButton btnjudge = (ImageButton) this.findViewById(R.id.i_btn_confirm);
        lineParams = (LinearLayout.LayoutParams) btnjudge.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.4344);
        lineParams.height = (int) ((double) screenWidth * 0.1218);
        lineParams.setMargins(0, 0, 0, (int) ((double) screenWidth * 0.0855));
        btnjudge.setLayoutParams(lineParams);

    }

    /**
     * 背景だけ先に設置.
     * @param view 対象
     * @return view
     */
    private View fitLayoutBg(View view) {
        // Reads the width on its own rather than sharing fitLayout's value. It only touches the
        // inflated background view passed in.
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout.LayoutParams p;

        // フレーム本体
        p = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The background gets the same size as the content area in fitLayout.
        p.width = (int) ((double) screenWidth * 0.7625);
        p.height = (int) ((double) screenWidth * 0.8234);
        view.setLayoutParams(p);

        // 背景の角
        ImageView bg_popup_lt = (ImageView) view.findViewById(R.id.bg_popup_lt);
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) bg_popup_lt.getLayoutParams();
        // 0.0344 and 0.0719 are about 22 and 46 out of 640, so the corners match the 22 × 22 and
        // 22 × 46 design sizes CautionDialog uses. At 1080 px, 0.0344 gives 37 px.
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        lineParams.height = (int) ((double) screenWidth * 0.0344);
        bg_popup_lt.setLayoutParams(lineParams);

        ImageView bg_popup_mt = (ImageView) view.findViewById(R.id.bg_popup_mt);
        lineParams = (LinearLayout.LayoutParams) bg_popup_mt.getLayoutParams();
        // The top and bottom edge pieces get only a height, and the side pieces only a width.
        // Their other dimension stays as the background XML sets it.
        lineParams.height = (int) ((double) screenWidth * 0.0344);
        bg_popup_mt.setLayoutParams(lineParams);

        ImageView bg_popup_rt = (ImageView) view.findViewById(R.id.bg_popup_rt);
        lineParams = (LinearLayout.LayoutParams) bg_popup_rt.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        lineParams.height = (int) ((double) screenWidth * 0.0344);
        bg_popup_rt.setLayoutParams(lineParams);

        ImageView bg_popup_ml = (ImageView) view.findViewById(R.id.bg_popup_ml);
        lineParams = (LinearLayout.LayoutParams) bg_popup_ml.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        bg_popup_ml.setLayoutParams(lineParams);

        ImageView bg_popup_mr = (ImageView) view.findViewById(R.id.bg_popup_mr);
        lineParams = (LinearLayout.LayoutParams) bg_popup_mr.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        bg_popup_mr.setLayoutParams(lineParams);

        ImageView bg_popup_lb = (ImageView) view.findViewById(R.id.bg_popup_lb);
        lineParams = (LinearLayout.LayoutParams) bg_popup_lb.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        lineParams.height = (int) ((double) screenWidth * 0.0719);
        bg_popup_lb.setLayoutParams(lineParams);

        ImageView bg_popup_mb = (ImageView) view.findViewById(R.id.bg_popup_mb);
        lineParams = (LinearLayout.LayoutParams) bg_popup_mb.getLayoutParams();
        lineParams.height = (int) ((double) screenWidth * 0.0719);
        bg_popup_mb.setLayoutParams(lineParams);

        ImageView bg_popup_rb = (ImageView) view.findViewById(R.id.bg_popup_rb);
        lineParams = (LinearLayout.LayoutParams) bg_popup_rb.getLayoutParams();
        lineParams.width = (int) ((double) screenWidth * 0.0344);
        lineParams.height = (int) ((double) screenWidth * 0.0719);
        bg_popup_rb.setLayoutParams(lineParams);

        // Returns the same view it was given, after resizing it.
        return view;
    }
}
