/*
 * Shows the result of a lucky gacha purchase in a dialog, with an optional second page for a bonus
 * item. `prepare` reads the won item, the buy count and an optional bonus item from a Bundle, and
 * stores them in fields. Later `onAttachedToWindow` builds a fresh `RmpManager`, sizes the views
 * with `fitLayout` and fills them with `firstPop`, so `prepare` must run before the dialog is
 * attached. When a bonus is present, the next button calls `secondPop`, which redraws the same
 * views for the bonus item. Every size and offset is a 640-wide design value scaled by
 * `mFactorSW`.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class LuckyGachaResultDialog extends AbstractCommonDialog {

    /**
     * Bundle key for the number of draws; `prepare` reads it with a default of 0, and it only
     * chooses the background image.
     */
    public static final String DATA_KEY_I_BUYCOUNT = "key_buy_count";

    /**
     * Bundle key for the bonus item; if it is present, the next button is wired to `secondPop`.
     */
    public static final String DATA_KEY_O_BONUS = "key_bonus_data";

    private Context mContext;

    /**
     * Screen width divided by 640, used to scale every pixel value; for example, a 1080 px wide
     * screen gives 1.6875, so a 278 design width becomes (int)469.125 = 469.
     */
    private float mFactorSW;

    /**
     * Rebuilt on each attach to the window, and used to set background bitmaps on views by id or
     * by view.
     */
    private RmpManager rmpManager;

    /**
     * A buy count equal to this picks background "bg_luckyup_popup_003" in `firstPop`; any other
     * count, including the default 0, picks "bg_luckyup_popup_004".
     */
    private final int ONE_AROUND_COUNT = 10;

    private GachaM.BuyWithTicketResultData.Item resultItem;

    private GachaM.BuyWithTicketResultData.Item bonusItem;

    private int buyCount;

    /**
     * ガチャタイプ
     */
    public enum ItemType {

        FASHION("fashion"),

        COLONY("colony"),

        INTERIOR("interior"),

        FACE("face"),

        NONE("none");

        private String mValue;

        private ItemType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

    }

    public LuckyGachaResultDialog(Context context) {
        super(context);
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        mContext = context;
        setContentView(R.layout.pop_lucky_gacha_result);
        registerButtons(R.id.i_btn_next, R.id.i_btn_show_purchase_pop);
    }

    @Override
    public void prepare(Bundle data) {
        // A null bundle returns before `super.prepare`, so all fields keep the values of any
        // earlier call.
        if (data == null) {
            return;
        }
        super.prepare(data);
        setCanceledOnTouchOutside(false);

        // `firstPop` dereferences `resultItem`, so the bundle has to carry the won item under
        // "content".
        resultItem = (GachaM.BuyWithTicketResultData.Item)data.getSerializable("content");
        buyCount = data.getInt(DATA_KEY_I_BUYCOUNT, 0);
        // Reset so that a dialog prepared again without the bonus key does not keep a bonus item
        // from an earlier call.
        bonusItem = null;

        if (data.containsKey(DATA_KEY_O_BONUS)) {

            bonusItem = (GachaM.BuyWithTicketResultData.Item)data.getSerializable(DATA_KEY_O_BONUS);
            // The next button only gets this listener when the bonus key is present.
            findViewById(R.id.i_btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    secondPop();
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attachment can happen more than once, so the previous manager is cleared before a new
        // one replaces it.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        // `fitLayout` and `firstPop` both register bitmaps with `rmpManager`, so it has to exist
        // before they run.
        rmpManager = new RmpManager(mContext, getWindow());
        fitLayout();
        firstPop();
    }

    /**
     * レイアウトをリサイズし、余白をセットします。
     */
    private void fitLayout() {

        // Container
        View itemView = findViewById(R.id.i_lay_item);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
                itemView,
                (int)(10f * mFactorSW),
                (int)(90f * mFactorSW),
                (int)(10f * mFactorSW),
                (int)(10f * mFactorSW));

        View itemImageView = findViewById(R.id.i_img_item);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, itemImageView,(int)(197f * mFactorSW), (int)(176f * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, itemImageView,
                (int)(10f * mFactorSW),
                (int)(32f * mFactorSW),
                (int)(10f * mFactorSW),
                (int)(30f * mFactorSW));

        View frameImageView = findViewById(R.id.i_img_frame);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, frameImageView,(int)(197f * mFactorSW), (int)(176f * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, frameImageView,
                (int)(10f * mFactorSW),
                (int)(32f * mFactorSW),
                (int)(10f * mFactorSW),
                (int)(30f * mFactorSW));
        // The frame has the same size and margins as the item image, so this background sits
        // directly behind the item picture.
        rmpManager.addBackgroundBitmap(frameImageView.getId(), R.drawable.img_none_bg);

        // ボタン
        View buttonView = findViewById(R.id.i_lay_button);
        // Only the fourth margin is scaled here (40 design px); the other three are passed as
        // -100000.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, buttonView, -100000,-100000,-100000,(int)(40f * mFactorSW));

        RecyclableButton button1 = (RecyclableButton)findViewById(R.id.i_btn_next);
        // Both buttons get the same size and the same off/on/off/off backgrounds; `firstPop` and
        // `secondPop` decide which one is visible.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, button1,(int)(278f * mFactorSW), (int)(79f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, button1, -100000,(int)(40f * mFactorSW));
        button1.setBackground(R.drawable.btn_nextgo_278_79_off, R.drawable.btn_nextgo_278_79_on, R.drawable.btn_nextgo_278_79_off, R.drawable.btn_nextgo_278_79_off);

        RecyclableButton button2 = (RecyclableButton)findViewById(R.id.i_btn_show_purchase_pop);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, button2,(int)(278f * mFactorSW), (int)(79f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, button2, -100000,(int)(40f * mFactorSW));
        button2.setBackground(R.drawable.btn_nextgo_278_79_off, R.drawable.btn_nextgo_278_79_on, R.drawable.btn_nextgo_278_79_off, R.drawable.btn_nextgo_278_79_off);

    }

    /**
     * 1枚目の結果ポップアップ
     */
    private void firstPop() {

        View backgroundView = findViewById(R.id.i_lay_bg);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, backgroundView,(int)(488f * mFactorSW), (int)(636f * mFactorSW));

        // With `buyCount` = 10 the background is "bg_luckyup_popup_003", the same image
        // `secondPop` always uses; with `buyCount` = 1 it is "bg_luckyup_popup_004".
        String imageName = buyCount == ONE_AROUND_COUNT ? "bg_luckyup_popup_003" : "bg_luckyup_popup_004";
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(backgroundView, PC_ItemFolderPolicy.getImagePathImage2InventoryLuckyUpGacha(imageName));

        // A bonus with an empty `itemkind` counts as no bonus, so only the purchase-pop button
        // shows and `secondPop` cannot be reached from the next button.
        if (bonusItem != null && !TextUtils.isEmpty(bonusItem.itemkind)) {
            findViewById(R.id.i_btn_next).setVisibility(View.VISIBLE);
            findViewById(R.id.i_btn_show_purchase_pop).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.i_btn_next).setVisibility(View.GONE);
            findViewById(R.id.i_btn_show_purchase_pop).setVisibility(View.VISIBLE);
        }

        View iconImageView = findViewById(R.id.i_img_icon);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iconImageView,(int)(5f * mFactorSW) ,(int)(4f * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iconImageView,(int)(60f * mFactorSW),(int)(76f * mFactorSW));

        // アイコン名
        int icon = getKindIcons(resultItem.itemkind);
        // `getKindIcons` returns 0 for kinds it does not map, and in that case no icon bitmap is
        // added.
        if (icon > 0) {
            rmpManager.addBackgroundBitmap(iconImageView.getId(), icon);
        }

        View itemImageView = findViewById(R.id.i_img_item);
        // An unmapped or empty item kind gives the path "", which is still passed to
        // `findFromLocal`.
        cacheManager.findFromLocal(getPathFromItemKind(resultItem.buildFileName(), resultItem.itemkind), (ImageView) itemImageView, true, true, 1, 0x00EEEEEE);

        TextView msgTextView = (TextView)findViewById(R.id.i_txt_message);
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, msgTextView,-100000,(int)(28f * mFactorSW));

        // The item name is substituted into the format string `l_check_gacha_goods`.
        msgTextView.setText(getString(R.string.l_check_gacha_goods, resultItem.itemname));

        TextView msgTextView2 = (TextView)findViewById(R.id.i_txt_place);
        msgTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, msgTextView2,-100000,(int)(10f * mFactorSW));
        msgTextView2.setText(getConfirmComment(resultItem.itemkind));
    }

    /**
     * 2枚目の結果ポップアップ
     */
    private void secondPop() {

        View backgroundView = findViewById(R.id.i_lay_bg);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, backgroundView,(int)(488f * mFactorSW), (int)(636f * mFactorSW));
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(backgroundView, PC_ItemFolderPolicy.getImagePathImage2InventoryLuckyUpGacha("bg_luckyup_popup_003"));

        findViewById(R.id.i_btn_next).setVisibility(View.GONE);
        findViewById(R.id.i_btn_show_purchase_pop).setVisibility(View.VISIBLE);

        // アイコン名
        View iconImageView = findViewById(R.id.i_img_icon);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, iconImageView,(int)(5f * mFactorSW) ,(int)(4f * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iconImageView,(int)(61f * mFactorSW),(int)(76f * mFactorSW));

        // If the bonus kind has no icon, nothing is added and the icon view is left as `firstPop`
        // set it.
        int icon = getKindIcons(bonusItem.itemkind);
        if (icon > 0) {
            rmpManager.addBackgroundBitmap(iconImageView.getId(), icon);
        }

        View itemImageView = findViewById(R.id.i_img_item);
        cacheManager.findFromLocal(getPathFromItemKind(bonusItem.buildFileName(), bonusItem.itemkind), (ImageView) itemImageView, true, true, 1, 0x00EEEEEE);

        View bonusNumView = findViewById(R.id.i_img_bonus);
        // This uses the overload that takes the view itself rather than its id.
        rmpManager.addBackgroundBitmap(bonusNumView, R.drawable.lbl_omake);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, bonusNumView,(int)(140f * mFactorSW), (int)(76f * mFactorSW));
        // A negative scaled margin (-10 design px) pushes the bonus label slightly past its
        // container edge.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, bonusNumView, -100000,-100000,(int)(-10f * mFactorSW),(int)(5f * mFactorSW));
        bonusNumView.setVisibility(View.VISIBLE);

        TextView msgTextView = (TextView)findViewById(R.id.i_txt_message);
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, msgTextView,-100000,(int)(28f * mFactorSW));

        msgTextView.setText(getString(R.string.l_check_gacha_goods, bonusItem.itemname));

        TextView msgTextView2 = (TextView)findViewById(R.id.i_txt_place);
        msgTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24f * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, msgTextView2,-100000,(int)(10f * mFactorSW));
        msgTextView2.setText(getConfirmComment(bonusItem.itemkind));
    }

    /**
     * アイテムタイプからアイコンを取得します。
     */
    private int getKindIcons(String itemKind) {

        int res = 0;
        if (TextUtils.isEmpty(itemKind) == false) {

            switch (itemKind) {
            case "R":
                res = R.drawable.icon_interior;
                break;
            case "U":
                res = R.drawable.icon_fashion;
                break;
            case "P":
                res = R.drawable.icon_colony;
                break;
            case "FP":
                res = R.drawable.icon_faceparts;
                break;
            }
        }
        return res;
    }

    /**
     * アイテム種別からアセットフォルダのパスを取得します。
     */
    private String getPathFromItemKind(String filename, String itemKind) {

        // "R", "I" and "F" share the object image folder, and each planet and pet kind has its own
        // folder. An unknown kind gives "", and so does an empty or null kind.
        if (TextUtils.isEmpty(itemKind) == false) {
            String imageUrl;
            switch (itemKind) {
            case "R":
            case "I":
            case "F":
                imageUrl = PC_ItemFolderPolicy.objectImagePathWithName(filename);
                break;
            case "P":
                imageUrl = PC_ItemFolderPolicy.planetImagePathWithName(filename);
                break;
            case "P2":
                imageUrl = PC_ItemFolderPolicy.planetNagusameImagePathWithName(filename);
                break;
            case "P3":
                imageUrl = PC_ItemFolderPolicy.planetDogImagePathWithName(filename);
                break;
            case "P4":
                imageUrl = PC_ItemFolderPolicy.planetCatImagePathWithName(filename);
                break;
            case "U":
                imageUrl = PC_ItemFolderPolicy.itemImagePathWithName(filename);
                break;

            case "S3": // ペットのアクション
                imageUrl = PC_ItemFolderPolicy.petActionItemImagePathWithName(filename);
                break;
            case "B3": // ペットの体
                imageUrl = PC_ItemFolderPolicy.petBodyItemImagePathWithName(filename);
                break;
            case "A3": // ペットの 服・小物
            case "A4": // ペットの 服・小物
                imageUrl = PC_ItemFolderPolicy.petFashionItemImagePathWithName(filename);
                break;
            case "F3": // ペットのおやつ系
            case "T3": // ペットのおもちゃ
                imageUrl = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(filename);
                break;
            case "FP": // フェイスパーツ
                imageUrl = PC_ItemFolderPolicy.bodyImagePathWithName(filename);
                break;
            default:
                imageUrl = "";
            }
            return imageUrl;
        }

        return "";
    }

    /**
     * アイテム獲得場所の文言を取得します。
     */
    private String getConfirmComment(String itemKind) {

        String comment = "";
        // Only null is checked here. An empty or unknown kind matches no case, so the place stays
        // "" but is still wrapped in the format string.
        if (itemKind != null) {
            switch (itemKind) {
            case "R": // ルーム
                comment = getString(R.string.l_check_where_room);
                break;
            case "I": // フリーザー
            case "F": // フリーザー
                comment = getString(R.string.l_check_where_freezer);
                break;
            case "P": // 惑星
                // Plain planets use the general `l_planet` string, not an `l_check_where_*` string
                // like the other kinds.
                comment = getString(R.string.l_planet);
                break;
            case "P2": // 惑星なぐさめ
                comment = getString(R.string.l_check_where_nagusame_planet);
                break;
            case "P3": // 星 犬
                comment = getString(R.string.l_check_where_dog_planet);
                break;
            case "P4": // 星 猫
                comment = getString(R.string.l_check_where_neko_planet);
                break;
            case "U": // ファッション
                comment = getString(R.string.l_check_where_closet);
                break;
            case "S3":
                comment = getString(R.string.l_check_where_pet_action);
                break;
            case "B3":
                comment = getString(R.string.l_check_where_pet_body);
                break;
            case "A3":
                comment = getString(R.string.l_check_where_pet_item);
                break;
            // "A3" and "A4" give the same pet item text.
            case "A4":
                comment = getString(R.string.l_check_where_pet_item);
                break;
            case "F3":
                comment = getString(R.string.l_check_where_pet_food);
                break;
            case "T3":
                comment = getString(R.string.l_check_where_pet_toy);
                break;
            case "FP": // フェイスパーツ
                comment = getString(R.string.l_check_where_face);
                break;
            }
        }
        return getString(R.string.f_check_gacha_where, comment);
    }

    @Override
    public void finalize() {
        // The item references are dropped before the superclass finalizer runs, and any Exception
        // from that call is printed rather than rethrown.
        try {
            resultItem = null;
            bonusItem = null;
            super.finalize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
