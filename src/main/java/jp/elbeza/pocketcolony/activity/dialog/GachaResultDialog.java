/*
 * Shows the popup that follows a gacha draw. It names the won item, suggests where to use it, and
 * offers buttons to draw again. prepare reads the item and the repeat flags from a Bundle, fills
 * the texts and chooses which buttons are visible. onAttachedToWindow then scales every view to
 * the screen width through fitLayout and loads the prize thumbnail from a folder chosen by item
 * kind. prepare must run before the window attaches, because onAttachedToWindow reads the
 * iconFname and itemkind fields that prepare fills. The item-kind codes handled by
 * getConfirmComment and getPathFromItemKind are the same fifteen, so a new kind needs a case in
 * both.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/**
 * ガチャ結果ポップアップ画面
 */
public class GachaResultDialog extends AbstractCommonDialog {

    /** フォントサイズ比率 */
    public static final double FONT_RATE = 0.039d;
    /** アイテムの情報 */
    private GachaM.BuyWithTicketResultData.Item item;
    /** アイコンファイル名 */
    private String iconFname;
    /** アイテムの種類 */
    private String itemkind;
    /** チケットでのリピートガチャのフラグ */
    private Boolean repeat_buy_ticket;
    /** ドーナツでのリピートガチャのフラグ */
    private Boolean repeat_buy_dona;
    /** ガチャ価格 */
    private int price;
    /**
     * Fully opaque colour (alpha byte 0xff), applied as a span over the item name at the start of
     * the harvested message.
     */
    private static final int COLOR_NAME = 0xffd50007; // アイテム名の文字色

    /**
     * Passed to LayoutUtil in place of a width, height or margin wherever fitLayout leaves that
     * value unset.
     */
    private static final int IGNORE_VALUE = -100000;

    /** ガチャチケットリピートフラグ. */
    public static final String DATA_KEY_B_REPEAT_BUY_TICKET = "repeat_buy_ticket";

    /** ガチャドーナツリピートフラグ. */
    public static final String DATA_KEY_B_REPEAT_BUY_DONA = "repeat_buy_dona";

    /** リピートガチャの価格. */
    public static final String DATA_KEY_B_REPEAT_PRICE = "repeat_price";

    /**
     * コンストラクタ
     *
     * @param context
     *            表示元となるContext
     */
    public GachaResultDialog(final Context context) {

        // The content view is set here in the constructor so that findViewById in prepare and
        // fitLayout finds the popup's views.
        super(context);
        this.setContentView(R.layout.pop_gacha_result);

        // All six buttons are registered up front, even though prepare later hides some of them
        // depending on the repeat flags.
        this.registerButtons(R.id.i_btn_confirm, R.id.i_btn_gacha_buy_dona, R.id.i_btn_repeat_negative, R.id.i_btn_gacha_buy_ticket, R.id.i_btn_close_confirm,
                R.id.i_btn_gacha_ticket_purchase);
        this.setBackbuttonRefButton(R.id.i_btn_repeat_negative);
    }

    /**
     * 入力パラメーターから処理をおこなうメソッド
     *
     * @param prepareInput
     *            入力パラメーター
     */
    @Override
    public void prepare(final Bundle prepareInput) {

        // A null Bundle returns before super.prepare, so item, iconFname and itemkind stay null
        // and the texts and buttons keep their layout defaults.
        if (prepareInput == null) {
            return;
        }

        super.prepare(prepareInput);

        this.setCanceledOnTouchOutside(false);

        // 手前の Activity より様々な情報を受け取る
        this.item = (GachaM.BuyWithTicketResultData.Item)prepareInput.getSerializable("content");

        // アイコン、名前、種類などの情報を取得
        this.iconFname = this.item.buildFileName();
        this.itemkind = this.item.itemkind;
        String itemname = this.item.itemname;

        // リピートガチャ情報を取得
        this.repeat_buy_ticket = prepareInput.getBoolean(GachaResultDialog.DATA_KEY_B_REPEAT_BUY_TICKET);
        this.repeat_buy_dona = prepareInput.getBoolean(GachaResultDialog.DATA_KEY_B_REPEAT_BUY_DONA);
        this.price = prepareInput.getInt(GachaResultDialog.DATA_KEY_B_REPEAT_PRICE);

        // テキスト表示部分

        // 「\nを取得した」表示
        String getItemMessage = getString(R.string.f_harvested_l, itemname);
        // The message text is the item name formatted into the harvested string resource.
        SpannableStringBuilder sb = new SpannableStringBuilder(getItemMessage);

        // 色付け
        ForegroundColorSpan color = new ForegroundColorSpan(COLOR_NAME);
        // The coloured range runs from 0 to the item name's length, which relies on the resource
        // placing the name first; for a six-character name, characters 0 to 5 are coloured.
        sb.setSpan(color, 0, itemname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.i_txt_message)).setText(sb);

        // 「どこで使うか」表示
        String finalMessage = getConfirmComment(prepareInput);
        // The message view's text is set again two lines below from l_check_gacha_goods, and the
        // comment view receives the placement hint from getConfirmComment.
        findViewById(R.id.i_txt_comment).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView)findViewById(R.id.i_txt_message)).setText(getString(R.string.l_check_gacha_goods, itemname));
        ((TextView)findViewById(R.id.i_txt_comment)).setText(finalMessage);

        // 表示するボタン切り替え
        if ((this.repeat_buy_ticket) || (this.repeat_buy_dona)) {

            // In repeat mode the single confirm button gives way to the repeat button row.
            findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
            findViewById(R.id.i_lay_repeat_btns).setVisibility(View.VISIBLE);

            // The ticket flag decides the notice text; when both flags are true the ticket text
            // wins, and the donut button is still shown by the separate check below.
            if (this.repeat_buy_ticket) {
                // チケットで買えるガチャの場合
                findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.VISIBLE);
                findViewById(R.id.i_btn_gacha_ticket_purchase).setVisibility(View.GONE);

                ((TextView)findViewById(R.id.i_txt_noti_desc)).setText(getString(R.string.m_gacha_repeat_buy_ticket));
            } else {

                // This branch runs only when the donut flag alone is true, since the outer
                // condition requires at least one flag.
                findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.GONE);

                // ガチャチケット購入導線を出す条件
                if (PocketColonyDirector.getInstance().getStartUpAuth() != null && PocketColonyDirector.getInstance().getStartUpAuth().gticket == true) {
                    // The ticket purchase button appears only when the start-up auth data exists
                    // and its gticket flag is true. A null auth object hides it without throwing.
                    findViewById(R.id.i_btn_gacha_ticket_purchase).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.i_btn_gacha_ticket_purchase).setVisibility(View.GONE);
                }

                ((TextView)findViewById(R.id.i_txt_noti_desc)).setText(getString(R.string.f_gacha_repeat_buy_dona, this.price));
            }

            // This check is independent of the one above, so with both flags set both the ticket
            // and the donut buy buttons are visible.
            if (this.repeat_buy_dona) {
                // ドーナッツで買える場合
                findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Sizes, margins and button skins are applied before the base class handles attachment.
        this.fitLayout();

        super.onAttachedToWindow();

        // ガチャ景品を設定する
        final ItemThumbView iv = (ItemThumbView)findViewById(R.id.i_img_fruit);
        // Unknown or null item kinds give an empty string rather than null, so the else branch is
        // reached only when a PC_ItemFolderPolicy helper itself returns null.
        String iconFullPath = getPathFromItemKind(this.iconFname);
        if (iconFullPath != null) {
            // cacheManager comes from the base dialog; the image is loaded into the thumbnail's
            // inner image view.
            cacheManager.findFromLocal(iconFullPath, iv.getThumbImageView(), true, true, 0, 0);
        } else {
            // 画像パスがない場合は画像をセットしない
            iv.setResourcePortrait(0);
        }
    }

    @Override
    public void finalize() {
        super.finalize();
    }

    /**
     * 取得した商品の種類から、置き場所の提案を行うコメントを返す
     */
    private String getConfirmComment(final Bundle prepareInput) {
        // Stays empty for a null or unlisted item kind, so the final string is f_check_gacha_where
        // with an empty place.
        String where = "";

        if (this.itemkind != null) {
            switch (this.itemkind) {

                // どのようなアイテムかで表示を分ける
                // 替えの体・表情
                case "FP":
                    where = getString(R.string.l_check_where_face);
                    break;

                // 部屋
                case "R":
                    // 置き場を部屋に
                    where = getString(R.string.l_check_where_room);
                    break;

                // 冷凍庫
                case "F":
                case "I":
                    // 置き場を冷凍庫に
                    where = getString(R.string.l_check_where_freezer);
                    break;

                // 惑星
                case "P":
                    // 置き場を惑星に
                    where = getString(R.string.l_planet);
                    break;

                case "P2": {
                    // なぐさめ星の場合
                    where = getString(R.string.l_check_where_nagusame_planet);
                    break;
                }
                case "P3": {
                    // わんわん星の場合
                    where = getString(R.string.l_check_where_dog_planet);
                    break;
                }
                case "P4": {
                    // にゃんにゃん星の場合
                    where = getString(R.string.l_check_where_neko_planet);
                    break;
                }
                case "U":
                    // クローゼット
                    where = getString(R.string.l_check_where_closet);
                    break;

                case "T3":
                    // おもちゃ
                    where = getString(R.string.l_check_where_pet_toy);
                    break;
                case "F3":
                    // ごはん
                    where = getString(R.string.l_check_where_pet_food);
                    break;
                case "S3":
                    // アクション
                    where = getString(R.string.l_check_where_pet_action);
                    break;
                case "B3":
                    // 体
                    where = getString(R.string.l_check_where_pet_body);
                    break;
                // A3 and A4 share one pet-item place, matching the shared pet fashion folder in
                // getPathFromItemKind.
                case "A3":
                case "A4":
                    // ペットのアイテム
                    where = getString(R.string.l_check_where_pet_item);
                    break;
                default:
                    break;
            }
        }

        // Every path returns this formatted string, including the empty-place case.
        return getString(R.string.f_check_gacha_where, where);
    }

    /**
     * アイテムの種別からimagePathを取得する
     */
    private String getPathFromItemKind(final String iconFname) {

        // 画像の参照先を判断
        if (this.itemkind != null) {

            switch (this.itemkind) {

                // どのようなアイテムかで表示を分ける
                case "FP":
                    return PC_ItemFolderPolicy.bodyImagePathWithName(iconFname);

                // 部屋
                case "R":
                case "I":
                case "F":
                    // 冷凍庫含める
                    return PC_ItemFolderPolicy.objectImagePathWithName(iconFname);

                case "U":
                    return PC_ItemFolderPolicy.itemImagePathWithName(iconFname);

                case "P": {
                    // 惑星
                    return PC_ItemFolderPolicy.planetImagePathWithName(iconFname);
                }
                case "P2": {
                    // なぐさめ星
                    return PC_ItemFolderPolicy.planetNagusameImagePathWithName(iconFname);
                }
                case "P3": {
                    // ワンワン星
                    return PC_ItemFolderPolicy.planetDogImagePathWithName(iconFname);
                }
                case "P4": {
                    // ニャンニャン星
                    return PC_ItemFolderPolicy.planetCatImagePathWithName(iconFname);
                }
                case "B3":
                    // ペットの体
                    return PC_ItemFolderPolicy.petBodyItemImagePathWithName(iconFname);

                case "A3":
                case "A4":
                    // ペットのファッション
                    return PC_ItemFolderPolicy.petFashionItemImagePathWithName(iconFname);

                // Toys and food share one pet goods folder, while their place texts in
                // getConfirmComment differ.
                case "T3":
                case "F3":
                    // トイ, ごはん
                    return PC_ItemFolderPolicy.petGoodsItemImagePathWithName(iconFname);

                case "S3":

                    // アクション
                    return PC_ItemFolderPolicy.petActionItemImagePathWithName(iconFname);

                default:
                    break;
            }
        }

        // The empty string marks an unlisted or null kind; the caller still passes it on to
        // findFromLocal.
        return "";
    }

    /**
     * レイアウトの調整
     */
    private void fitLayout() {

        // Pixel values below are designed for a 640-wide screen and multiplied by this ratio. On a
        // 1080-wide screen rate is 1.6875, so 500 becomes 843 after truncation.
        final double rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        // The current planet type picks the button skins: the main planet gets the default art,
        // nagusame gets blue and violet, and any other type gets yellow and scarlet.
        boolean isPlanetMain = PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_MAIN;
        boolean isPlanetNagusame = PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_NAGUSAME;

        // bg
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(500 * rate), IGNORE_VALUE);
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12 * rate), (int)(18 * rate), (int)(12 * rate), 0);

        // ok ボタン
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), (int)(278 * rate), (int)(80 * rate));

        // fruit
        LayoutUtil.setMargin(LayoutType.LINEAR, findViewById(R.id.i_img_fruit), IGNORE_VALUE, (int)(20 * rate), IGNORE_VALUE,
                (int)(20 * rate));

        // ok ボタン
        LayoutUtil.setMargin(LayoutType.LINEAR, findViewById(R.id.i_btn_confirm), IGNORE_VALUE, (int)(15 * rate), IGNORE_VALUE,
                (int)(15 * rate));

        // テキスト
        ((TextView)findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * rate));

        // コメント
        ((TextView)findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * rate));

        ((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * rate));
        LayoutUtil.setMargin(LayoutType.LINEAR, findViewById(R.id.i_txt_noti_desc), 0, (int)(10 * rate), 0, 0);

        // All four repeat-row buttons share a 278 × 78 design size and a 10 design-pixel margin,
        // so they line up when stacked.
        Button btn = (Button)findViewById(R.id.i_btn_gacha_buy_ticket);
        if (isPlanetMain) {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_x);
        } else if (isPlanetNagusame) {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_blue_x);
        } else {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_ticket_yellow_x);
        }
        LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(278 * rate), (int)(78 * rate));
        LayoutUtil.setMargin(LayoutType.LINEAR, btn, 0, (int)(10 * rate), 0, 0);

        btn = (Button)findViewById(R.id.i_btn_gacha_buy_dona);
        if (isPlanetMain) {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_dona_x);
        } else if (isPlanetNagusame) {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_dona_violet_x);
        } else {
            btn.setBackgroundResource(R.drawable.btn_gacha_buy_dona_scarlet_x);
        }
        LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(278 * rate), (int)(78 * rate));
        LayoutUtil.setMargin(LayoutType.LINEAR, btn, 0, (int)(10 * rate), 0, 0);

        btn = (Button)findViewById(R.id.i_btn_gacha_ticket_purchase);
        LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(278 * rate), (int)(78 * rate));
        LayoutUtil.setMargin(LayoutType.LINEAR, btn, 0, (int)(10 * rate), 0, 0);

        btn = (Button)findViewById(R.id.i_btn_repeat_negative);
        // The "no" button switches to its yellow skin only on the nagusame planet, unlike the buy
        // buttons' three-way choice.
        if (isPlanetNagusame) {
            btn.setBackgroundResource(R.drawable.btn_no_278_78_yellow_x);
        } else {
            btn.setBackgroundResource(R.drawable.btn_no_278_78_x);
        }
        LayoutUtil.setSize(LayoutType.LINEAR, btn, (int)(278 * rate), (int)(78 * rate));
        LayoutUtil.setMargin(LayoutType.LINEAR, btn, 0, (int)(10 * rate), 0, 0);

        // These nine pieces frame the popup background: the top corners are 22 by 22, the bottom
        // row is 46 high, and the edge pieces set only one dimension so the other stays as the
        // layout gives it.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * rate), (int)(22 * rate));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), IGNORE_VALUE, (int)(22 * rate));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * rate), (int)(22 * rate));

        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * rate), IGNORE_VALUE);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * rate), IGNORE_VALUE);

        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * rate), (int)(46 * rate));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), IGNORE_VALUE, (int)(46 * rate));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * rate), (int)(46 * rate));

        // The two negative margins push the close button past the popup's edge; casting truncates
        // toward zero, so -20 × 1.6875 = -33.75 becomes -33.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close_confirm), (int)(72 * rate), (int)(78 * rate));
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_btn_close_confirm), IGNORE_VALUE, IGNORE_VALUE, (int)(-1 * rate),
                (int)(-20 * rate));
    }
}
