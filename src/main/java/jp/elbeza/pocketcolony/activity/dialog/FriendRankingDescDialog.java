/*
 * Shows a friend's weekly ranking details in a full-screen popup and lets the player visit that
 * friend's planet. The caller hands a FriendRankingM.FriendItem to prepare through the Bundle key
 * below, and prepare stores it in friendData. When the dialog attaches to its window,
 * onAttachedToWindow stores the screen width in SCREEN_WIDTH, then fitDialogSize sizes every view
 * from it, then showDesc fills in the texts and images. So prepare must run before attachment, or
 * showDesc finds friendData null and leaves the layout's own texts in place. The visit button's
 * listener reads friendData when clicked, so it always acts on the friend from the latest prepare.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.friend.FriendRankingM;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.StarsignIconUtil;
import jp.elbeza.pocketcolony.view.PortraitView;
import jp.elbeza.pocketcolony.view.StrokeTextView;

/**
 * 友達ランキングの詳細ダイアログ
 */
public class FriendRankingDescDialog extends AbstractCommonDialog {

    /**
     * Bundle key under which the caller puts the FriendItem read by prepare; the value must be a
     * FriendRankingM.FriendItem or the cast in prepare throws ClassCastException.
     */
    public final static String DATA_KEY_FRIEND_DATA = "data_key_friend_data";
    /**
     * Base text size as a fraction of screen width; each text size multiplies it by its own factor
     * and truncates to whole pixels. For example, on a 640 px wide screen the header title gets
     * 640 * 0.039 * 1.4 = 34.94, cast to 34 px.
     */
    private final static double FONT_RATE = 0.039;

    /**
     * Set by prepare and read by showDesc and the visit listener; stays null when the Bundle holds
     * no item under DATA_KEY_FRIEND_DATA.
     */
    private FriendRankingM.FriendItem friendData;
    /**
     * Screen width in pixels, filled in onAttachedToWindow before any size is computed; it is 0
     * until then, so every size derived from it would be 0 if fitDialogSize ran earlier.
     */
    private int SCREEN_WIDTH;

    public FriendRankingDescDialog(Context context) {
        super(context);

        setContentView(R.layout.pop_friend_ranking_info);
        // -1 is MATCH_PARENT for both width and height, so the dialog window covers the whole
        // screen and views are placed by margins inside it.
        getWindow().setLayout(-1, -1);
        registerButtons(R.id.i_btn_close);

        setBackbuttonRefButton(R.id.i_btn_close);
    }

    @Override
    public void prepare(Bundle extra) {
        super.prepare(extra);

        // Cleared first so that a reused dialog does not keep the previous friend when the new
        // Bundle has no entry; extra itself must not be null, since extra.get is called on it
        // directly.
        this.friendData = null;
        friendData = (FriendRankingM.FriendItem) extra.get(DATA_KEY_FRIEND_DATA);
        // The early return only skips the log line; friendData is already null at this point.
        if (friendData == null) {
            return;
        }
        DebugManager.printLog("debug03", "friendData.rank: " + friendData.rank);
    }

    /**
     * Every size and margin here is a fraction of SCREEN_WIDTH, heights included, so the whole
     * popup scales with width and keeps its proportions whatever the screen height. For example,
     * on a 720 px wide screen the background becomes (int)(720 * 0.937) = 674 px wide and
     * (int)(720 * 0.953) = 686 px tall, offset 22 px from the left and 21 px from the top.
     */
    private void fitDialogSize() {
        // ★ 背景レイアウト
        RelativeLayout imgBgLayout = (RelativeLayout) findViewById(R.id.img_bg);

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imgBgLayout.getLayoutParams();
        // Pushes the whole background block down by about a quarter of the width; the other blocks
        // below use their own top margins measured from the dialog's top, not from this block.
        params1.setMargins(0, (int) (SCREEN_WIDTH * 0.261), 0, 0);
        imgBgLayout.setLayoutParams(params1);

        // ★ 背景
        ImageView imgView = (ImageView) findViewById(R.id.pop_friend_ranking_bg);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        layoutParams.width = (int) (SCREEN_WIDTH * 0.937);
        layoutParams.height = (int) (SCREEN_WIDTH * 0.953);
        layoutParams.setMargins((int) (SCREEN_WIDTH * 0.031), (int) (SCREEN_WIDTH * 0.030), 0, 0);
        imgView.setLayoutParams(layoutParams);

        // closeボタン
        Button closeButton = (Button) findViewById(R.id.i_btn_close);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams2.width = (int) (SCREEN_WIDTH * 0.1125);
        layoutParams2.height = (int) (SCREEN_WIDTH * 0.1219);
        layoutParams2.rightMargin = (int) (SCREEN_WIDTH * 0.0125);
        layoutParams2.topMargin = (int) (SCREEN_WIDTH * 0.0047);
        closeButton.setLayoutParams(layoutParams2);

        // ★ 順位ヘッダ
        RelativeLayout userInfoBgLayout = (RelativeLayout) findViewById(R.id.i_lay_ranking_info_header);
        FrameLayout.LayoutParams bgLayoutParams = (FrameLayout.LayoutParams) userInfoBgLayout.getLayoutParams();
        bgLayoutParams.width = (int) (SCREEN_WIDTH * 0.828);
        bgLayoutParams.height = (int) (SCREEN_WIDTH * 0.105);
        bgLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.086), (int) (SCREEN_WIDTH * 0.336), 0, 0);
        userInfoBgLayout.setLayoutParams(bgLayoutParams);

        TextView rankingInfoTitle = (TextView) findViewById(R.id.i_txt_ranking_info_title);
        rankingInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.4));


        // ★ ユーザー情報
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.i_lay_user_info);
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) userInfoLayout.getLayoutParams();
        // The children of this row are placed by left margin in the same width units: the profile
        // at 0.098, the level and starsign at 0.250, the name at 0.323 and the rank column at
        // 0.781. The level text and the starsign share a left margin and differ only in top
        // margin.
        layoutParams3.height = (int) (SCREEN_WIDTH * 0.164);
        layoutParams3.setMargins(0, (int) (SCREEN_WIDTH * 0.467), 0, 0);
        userInfoLayout.setLayoutParams(layoutParams3);
            // プロフィール
            PortraitView profileView = (PortraitView) findViewById(R.id.i_img_profile);
            RelativeLayout.LayoutParams profileViewLayout = (RelativeLayout.LayoutParams) profileView.getLayoutParams();
            profileViewLayout.height = (int) (SCREEN_WIDTH * 0.133);
            profileViewLayout.width = (int) (SCREEN_WIDTH * 0.133);
            profileViewLayout.setMargins((int) (SCREEN_WIDTH * 0.098), 0, 0, 0);
            profileView.setLayoutParams(profileViewLayout);
            // レベル
            TextView levelView = (TextView) findViewById(R.id.i_txt_level);
            RelativeLayout.LayoutParams levelViewLayout = (RelativeLayout.LayoutParams) levelView.getLayoutParams();
            levelViewLayout.setMargins((int) (SCREEN_WIDTH * 0.250), 0, 0, 0);
            levelView.setLayoutParams(levelViewLayout);
            levelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.3));
            // 星座
            ImageView starsignView = (ImageView) findViewById(R.id.i_img_starsign);
            RelativeLayout.LayoutParams starsignViewLayout = (RelativeLayout.LayoutParams) starsignView.getLayoutParams();
            starsignViewLayout.width = (int) (SCREEN_WIDTH * 0.0694);
            // Height copies the width so the starsign icon is always square.
            starsignViewLayout.height = starsignViewLayout.width;
            starsignViewLayout.setMargins((int) (SCREEN_WIDTH * 0.250), (int) (SCREEN_WIDTH * 0.075), 0, 0);
            starsignView.setLayoutParams(starsignViewLayout);
            // 名前
            TextView nameView = (TextView) findViewById(R.id.i_txt_name);
            RelativeLayout.LayoutParams nameViewLayout = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameViewLayout.width = (int) (SCREEN_WIDTH * 0.448);
            nameViewLayout.height = (int) (SCREEN_WIDTH * 0.064);
            nameViewLayout.setMargins((int) (SCREEN_WIDTH * 0.323), (int) (SCREEN_WIDTH * 0.075), 0, 0);
            nameView.setLayoutParams(nameViewLayout);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
            // ランキング: 見出し
            TextView rankTitleView = (TextView) findViewById(R.id.i_txt_rank_title);
            RelativeLayout.LayoutParams rankTitleViewLayout = (RelativeLayout.LayoutParams) rankTitleView.getLayoutParams();
            rankTitleViewLayout.width = (int) (SCREEN_WIDTH * 0.102);
            rankTitleViewLayout.setMargins((int) (SCREEN_WIDTH * 0.781), 0, 0, 0);
            rankTitleView.setLayoutParams(rankTitleViewLayout);
            rankTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.0));
            // ランキング: 数値
            StrokeTextView rankView = (StrokeTextView) findViewById(R.id.i_txt_rank);
            // This is the one size not taken from SCREEN_WIDTH. It reads getDisplayMetrics(null)
            // directly and, like the other text sizes, is given in pixels. Changing either changes
            // the rank digit size.
            rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.6));
            // The stroke width is a fixed 6 and does not scale with the screen, unlike the text
            // size it outlines.
            rankView.setStrokeWidth(6);
            // The rank digit is drawn brown with a white outline.
            rankView.setStrokeColor(Color.parseColor("#FFFFFF"));
            rankView.setTextColor(Color.parseColor("#644024"));
            RelativeLayout.LayoutParams rankViewLayout = (RelativeLayout.LayoutParams) rankView.getLayoutParams();
            rankViewLayout.width = (int) (SCREEN_WIDTH * 0.102);
            rankViewLayout.setMargins((int) (SCREEN_WIDTH * 0.781), (int) (SCREEN_WIDTH * 0.045), 0, 0);
            rankView.setLayoutParams(rankViewLayout);

        // ★ コミュニケーション点
        RelativeLayout comunicationNumLayout = (RelativeLayout) findViewById(R.id.i_lay_comunication_num);
        FrameLayout.LayoutParams clnlayoutParams4 = (FrameLayout.LayoutParams) comunicationNumLayout.getLayoutParams();
        clnlayoutParams4.width = (int) (SCREEN_WIDTH * 0.781);
        clnlayoutParams4.height = (int) (SCREEN_WIDTH * 0.056);
        clnlayoutParams4.setMargins((int) (SCREEN_WIDTH * 0.114), (int) (SCREEN_WIDTH * 0.634), 0, 0);
        comunicationNumLayout.setLayoutParams(clnlayoutParams4);

        TextView comunicationTitle = (TextView) findViewById(R.id.i_txt_comunication_title);
        comunicationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 0.8));

        TextView comunicationNum = (TextView) findViewById(R.id.i_txt_comunication_num);
        comunicationNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.0));

        // ★ お世話の内訳
        int columnWidth = (int) (SCREEN_WIDTH * 0.12); // 横幅
        int topMargin = (int) (SCREEN_WIDTH * 0.777); // 上マージン

        // 水やり
        TextView wotariView = (TextView) findViewById(R.id.i_txt_mizuyari_num);
        FrameLayout.LayoutParams wotariLayoutParams = (FrameLayout.LayoutParams) wotariView.getLayoutParams();
        wotariLayoutParams.width = columnWidth;
        wotariLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.116), topMargin, 0, 0);
        wotariView.setLayoutParams(wotariLayoutParams);
        wotariView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
        // ナデ
        TextView nadeView = (TextView) findViewById(R.id.i_txt_touch_num);
        FrameLayout.LayoutParams nadeLayoutParams = (FrameLayout.LayoutParams) nadeView.getLayoutParams();
        nadeLayoutParams.width = columnWidth;
        nadeLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.242), topMargin, 0, 0);
        nadeView.setLayoutParams(nadeLayoutParams);
        nadeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
        // ドナプレゼント
        TextView donaView = (TextView) findViewById(R.id.i_txt_donapresent_num);
        FrameLayout.LayoutParams donaLayoutParams = (FrameLayout.LayoutParams) donaView.getLayoutParams();
        donaLayoutParams.width = columnWidth;
        donaLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.372), topMargin, 0, 0);
        donaView.setLayoutParams(donaLayoutParams);
        donaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
        // プレゼント
        TextView giftView = (TextView) findViewById(R.id.i_txt_present_num);
        FrameLayout.LayoutParams giftLayoutParams = (FrameLayout.LayoutParams) giftView.getLayoutParams();
        giftLayoutParams.width = columnWidth;
        giftLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.506), topMargin, 0, 0);
        giftView.setLayoutParams(giftLayoutParams);
        giftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
        // 掲示板
        TextView bbsView = (TextView) findViewById(R.id.i_txt_bbs_num);
        FrameLayout.LayoutParams bbsLayoutParams = (FrameLayout.LayoutParams) bbsView.getLayoutParams();
        bbsLayoutParams.width = columnWidth;
        bbsLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.636), topMargin, 0, 0);
        bbsView.setLayoutParams(bbsLayoutParams);
        bbsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));
        // ミニメール
        TextView mailView = (TextView) findViewById(R.id.i_txt_minimail_num);
        FrameLayout.LayoutParams mailLayoutParams = (FrameLayout.LayoutParams) mailView.getLayoutParams();
        mailLayoutParams.width = columnWidth;
        mailLayoutParams.setMargins((int) (SCREEN_WIDTH * 0.766), topMargin, 0, 0);
        mailView.setLayoutParams(mailLayoutParams);
        mailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 1.2));

        // ★ コメントアイコン
        ImageView hintIconView = (ImageView) findViewById(R.id.i_img_hinticon);
        FrameLayout.LayoutParams hinticonLayoutParams = (FrameLayout.LayoutParams) hintIconView.getLayoutParams();
        hinticonLayoutParams.setMargins(
                (int) (SCREEN_WIDTH * 0.117),
                (int) (SCREEN_WIDTH * 0.864),
                0,
                0);
        hinticonLayoutParams.width = (int) (SCREEN_WIDTH * 0.097);
        hinticonLayoutParams.height = (int) (SCREEN_WIDTH * 0.106);
        hintIconView.setLayoutParams(hinticonLayoutParams);
        // ★ コメント
        TextView commentView = (TextView) findViewById(R.id.i_txt_comment);
        FrameLayout.LayoutParams commentLayoutParams = (FrameLayout.LayoutParams) commentView.getLayoutParams();
        commentLayoutParams.setMargins(
                (int) (SCREEN_WIDTH * 0.222),
                (int) (SCREEN_WIDTH * 0.867),
                0,
                0);
        commentLayoutParams.width = (int) (SCREEN_WIDTH * 0.686);
        commentView.setLayoutParams(commentLayoutParams);
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCREEN_WIDTH * FONT_RATE * 0.85));

        // ★ ボタン
        Button visitFriendButton = (Button) findViewById(R.id.i_btn_visit_friend);
        FrameLayout.LayoutParams visitFriendBtnLayoutParams = (FrameLayout.LayoutParams) visitFriendButton.getLayoutParams();
        visitFriendBtnLayoutParams.width = (int) (SCREEN_WIDTH * 0.444);
        visitFriendBtnLayoutParams.height = (int) (SCREEN_WIDTH * 0.144);
        visitFriendBtnLayoutParams.setMargins(
                (int) (SCREEN_WIDTH * 0.276),
                (int) (SCREEN_WIDTH * 1.01),
                0, 0);
        visitFriendButton.setLayoutParams(visitFriendBtnLayoutParams);

        // The listener is attached here rather than in the constructor, so it is set again each
        // time the dialog attaches.
        visitFriendButton.setOnClickListener(gotoRoomOnClickListener);
        // In good-sleep mode the visit button is disabled. Otherwise it is enabled again.
        if (PocketColonyDirector.getInstance().getGoodSleepMode()) {
            visitFriendButton.setEnabled(false);
        } else {
            visitFriendButton.setEnabled(true);
        }
    }

    /**
     * Fills the views from friendData, relying on fitDialogSize having run and on SCREEN_WIDTH
     * already being set. It returns without touching any view when friendData is null. The rank
     * and the point breakdown depend on the check below, while the level, name, portrait and
     * starsign are set in every case.
     */
    private void showDesc() {
        if (friendData == null) return;

        // ランキングが、プラスの場合のみ、人気度を表示する
        if (friendData.rank > 0 && friendData.weeklyfriendpoint != null) {
            TextView rankView = (TextView) findViewById(R.id.i_txt_rank);
            rankView.setText(String.valueOf(friendData.rank));

            TextView wotariView = (TextView) findViewById(R.id.i_txt_mizuyari_num);
            wotariView.setText(String.valueOf(friendData.weeklyfriendpoint.wp));
            TextView nadeView = (TextView) findViewById(R.id.i_txt_touch_num);
            nadeView.setText(String.valueOf(friendData.weeklyfriendpoint.tp));
            TextView donaView = (TextView) findViewById(R.id.i_txt_donapresent_num);
            donaView.setText(String.valueOf(friendData.weeklyfriendpoint.dp));
            TextView giftView = (TextView) findViewById(R.id.i_txt_present_num);
            giftView.setText(String.valueOf(friendData.weeklyfriendpoint.pp));
            TextView bbsView = (TextView) findViewById(R.id.i_txt_bbs_num);
            bbsView.setText(String.valueOf(friendData.weeklyfriendpoint.bp));
            TextView mailView = (TextView) findViewById(R.id.i_txt_minimail_num);
            mailView.setText(String.valueOf(friendData.weeklyfriendpoint.mp));
            TextView comunicationView = (TextView) findViewById(R.id.i_txt_comunication_num);
            // The point total goes through a format string resource rather than String.valueOf;
            // the else branch passes 0 into the same format so both cases look alike.
            comunicationView.setText(getString(R.string.f_ranking_comunication_num, friendData.weeklyfriendpoint.pointSum));
        } else {
            ((TextView) findViewById(R.id.i_txt_rank)).setText("-");
            ((TextView) findViewById(R.id.i_txt_mizuyari_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_touch_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_donapresent_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_present_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_bbs_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_minimail_num)).setText("0");
            ((TextView) findViewById(R.id.i_txt_comunication_num)).setText(getString(R.string.f_ranking_comunication_num, 0));
        }

        // レベル
        TextView levelView = (TextView) findViewById(R.id.i_txt_level);
        levelView.setText(getString(R.string.l_ranking_level, friendData.lv));
        // ニックネーム
        TextView nameView = (TextView) findViewById(R.id.i_txt_name);
        // String.valueOf turns a null nickname into the text "null" rather than throwing.
        nameView.setText(String.valueOf(friendData.nickname));

        // ★ プロフィール画像と星座
        PortraitView profileView = (PortraitView) findViewById(R.id.i_img_profile);
        // The portrait is loaded asynchronously by cacheManager from the URL built from the
        // friend's mid, into the image view held inside the PortraitView.
        cacheManager.getFromUrl(
                ProfileImgUtil.getUrl(friendData.mid),
                profileView.getPortraitImageView());
        // Sets the same profile size and margins as fitDialogSize does; since showDesc runs later,
        // these values are the ones that stay, so the two sets must change together.
        RelativeLayout.LayoutParams profileViewLayout = (RelativeLayout.LayoutParams) profileView.getLayoutParams();
        profileViewLayout.height = (int) (SCREEN_WIDTH * 0.133);
        profileViewLayout.width = (int) (SCREEN_WIDTH * 0.133);
        profileViewLayout.setMargins((int) (SCREEN_WIDTH * 0.098), 0, 0, 0);
        profileView.setLayoutParams(profileViewLayout);
        // 星座アイコン
        ImageView starsignView = (ImageView) findViewById(R.id.i_img_starsign);
        // The icon resource is chosen from starsignid; the sizing after it again matches the
        // values in fitDialogSize.
        starsignView.setImageResource(StarsignIconUtil.getStarsignSIcon(friendData.starsignid));
        RelativeLayout.LayoutParams starsignViewLayout = (RelativeLayout.LayoutParams) starsignView.getLayoutParams();
        starsignViewLayout.width = (int) (SCREEN_WIDTH * 0.0694);
        starsignViewLayout.height = starsignViewLayout.width;
        starsignViewLayout.setMargins((int) (SCREEN_WIDTH * 0.250), (int) (SCREEN_WIDTH * 0.075), 0, 0);
        starsignView.setLayoutParams(starsignViewLayout);
    }

    /** 友達の惑星を訪問する */
    private View.OnClickListener gotoRoomOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PocketColonyDirector.getInstance();
            // A static flag picks the path. In the quest path the visit goes through ServiceHelper
            // and the click is forwarded to the inherited clickListener without dismissing here.
            // In the other path the dialog dismisses first and then asks the owner activity to
            // move to the planet, so the owner activity must implement IAbsoluteActivity or the
            // cast throws.
            if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                // クエスト2017: 友達訪問
                ServiceHelper.doVisitPlanet(friendData.mid);

                FriendRankingDescDialog.this.clickListener.onClick(v);
            } else {
                // 通常: 惑星訪問
                dismiss();
                ((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(
                        friendData.mid,
                        friendData.nickname);
            }
        }
    };

    /**
     * The order matters: the width must be stored before fitDialogSize and showDesc read it, and
     * showDesc must run after fitDialogSize because it resets the profile and starsign layout.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The width is taken from the owner activity's display metrics, while the rank text size
        // uses the same call with null.
        SCREEN_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;

        fitDialogSize();

        showDesc();
    }

    @Override
    public void finalize() {
        // Clears the portrait's bitmap before the superclass finalize runs.
        PortraitView profileView = (PortraitView) findViewById(R.id.i_img_profile);
        profileView.setImageBitmap(null);

        super.finalize();
    }

}
