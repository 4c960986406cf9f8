/*
 * Shows the items drawn from a lucky bag one page at a time, each page holding an item's thumbnail
 * and name, with a title counting the pages and a comment chosen from the item's kind. The
 * constructor builds and scales the frame and buttons, and prepare must then receive the purchase
 * result to create one flipper child per item. Next taps and horizontal flings both change the
 * page through setPage and then changePage. The confirm button appears only on the last page.
 * onAttachedToWindow loads each child's thumbnail from the local cache.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.service.luckybag.LuckyBagM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.ItemThumbView;

/**
 * Keeps page, pageCount, comments and the flipper's children in step: child i and comments entry i
 * both come from item i.
 */
public class LuckyBagResultDialog extends AbstractCommonDialog implements GestureDetector.OnGestureListener {
    private ViewFlipper viewFlipper = null;
    private GestureDetector gestureDetector;
    /**
     * Zero-based index of the shown item, kept within 0 to pageCount-1 by setPage.
     */
    private int page = 0;
    private int pageCount = 0;
    public static final String DATA_KEY_O_CONTENT = "content";
    private ArrayList<String> comments;
    private LayoutInflater inflater;
    private Context context;
    private Activity owner;
    LuckyBagM.BuyResultData luckyBagResult;
    /**
     * Scales sizes written for a 640-pixel-wide screen; on a 1080-pixel-wide screen the factor is
     * 1.6875, so the 438-wide title becomes (int) 739.125 = 739 pixels.
     */
    private final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
    public LuckyBagResultDialog(Context context) {
        super(context);
        this.context = context;
        owner = context instanceof Activity ? (Activity) context : null;
        setContentView(R.layout.pop_luckybag_result);

        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout root only lets the inflater read the layout's size
        // attributes; nothing is attached to it.
        FrameLayout bglay = (FrameLayout) inflater.inflate(R.layout.pop_common_bg, new LinearLayout(getContext()), false);
        FrameLayout bgLay = (FrameLayout) findViewById(R.id.i_lay_bg);
        bgLay.removeAllViews();
        bgLay.addView(bglay, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // Must run after addView: the FrameLayout parent turns the LinearLayout params into its
        // own FrameLayout params, which fitLayoutBg casts to.
        fitLayoutBg(bglay);
        fitLayout();
        registerButtons(R.id.i_btn_confirm, R.id.i_btn_close);
        setBackbuttonRefButton(R.id.i_btn_close);
    }

    @Override
    public void prepare(Bundle extras) {
        // Null extras leave every field as it was, and super.prepare is not called.
        if (extras == null) {
            return;
        }
        super.prepare(extras);
        // Resets page, comments and flipper children, so a repeated prepare starts on the first
        // page with no pages left over.
        page = 0;
        comments = new ArrayList<String>();
        viewFlipper = (ViewFlipper) findViewById(R.id.i_vf_items);
        viewFlipper.removeAllViews();

        luckyBagResult = (LuckyBagM.BuyResultData) extras.getSerializable(DATA_KEY_O_CONTENT);
        // The purchase result needs at least one item, because item 0's kind is read for the first
        // comment before the loop.
        pageCount = luckyBagResult.items.size();
        // With one item, 0 >= 0 shows confirm at once; with three items, 0 >= 2 is false, so next
        // is shown.
        if (page >= pageCount - 1) {
            findViewById(R.id.i_btn_confirm).setVisibility(View.VISIBLE);
            findViewById(R.id.i_btn_next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
            findViewById(R.id.i_btn_next).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.i_btn_next).setOnClickListener( new View.OnClickListener() {
            public void onClick(View arg0) {
                if (page >= pageCount - 1) {
                    return;
                }
                else {
                    if(setPage(true)) {
                        // showPrevious steps back from child 0 and wraps, so page p shows child (n
                        // - p) mod n; with three items page 1 shows child 2 and page 2 shows child
                        // 1.
                        viewFlipper.showPrevious();
                        changePage();
                    }
                }
            }

        });

        /* view作成 */
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_luckybag_result_num, page + 1, pageCount));


        ((TextView) findViewById(R.id.i_txt_comment)).setText(getConfirmComment(luckyBagResult.items.get(0).itemkind));
        for (int i = 0; i < pageCount; i++) {
            // Each page is inflated from the same item layout and scaled before being added.
            View view = fitLayoutSubView(inflater.inflate(R.layout.cmp_luckybag_result_item, new LinearLayout(getContext()), false));
            String kind = luckyBagResult.items.get(i).itemkind;
            String name = luckyBagResult.items.get(i).itemname;

            // 配置場所
            String comment = getConfirmComment(kind);
            // Appended in item order, so changePage can pick the comment by the same index as the
            // child being shown.
            comments.add(comment);

            ((TextView) view.findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
            ((TextView) view.findViewById(R.id.i_txt_message)).setText(name);

            viewFlipper.addView(view);
        }

        // ジェスチャーの設定
        gestureDetector = new GestureDetector(context, this);
        // Touches on the flipper go to the same detector so swipes over the pages are seen.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return gestureDetector.onTouchEvent(arg1);
            }
        });
    }

    /**
     * @param is_next ボタン押下時の操作の進行方向
     * @return 前後のページが存在しない場合false
     */
    private boolean setPage(boolean is_next) {
        // page changes only when the step stays in range, and the caller moves the flipper only on
        // true, so both stay aligned.
        if (is_next) {
            if (page < pageCount - 1) {
                page++;
                return true;
            }
            return false;
        } else {
            if (page > 0) {
                page--;
                return true;
            }
            return false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // viewFlipper is still null until prepare has run with non-null extras, so there is
        // nothing to load.
        if (viewFlipper == null) {

            return;
        }

        for (int i = 0; i < viewFlipper.getChildCount(); i++) {
            ItemThumbView iconImgView = (ItemThumbView) viewFlipper.getChildAt(i).findViewById(R.id.i_img_fruit);
            // Builds the file name from number and type, for example itemno 7 with itemtype t
            // gives 7_t.
            String path = String.format(Locale.getDefault(), "%d_%s", luckyBagResult.items.get(i).itemno, luckyBagResult.items.get(i).itemtype);
            path = getPathFromItemKind(path, luckyBagResult.items.get(i).itemkind);

            // Child i gets item i's image, since children were added in item order.
            cacheManager.findFromLocal(path, iconImgView.getThumbImageView(), true, true, 0, 0);
        }
    }

    @Override
    public void finalize() {
        gestureDetector = null;
        super.finalize();
    }

    /**
     * Maps the kind codes R, U, P and FP to a resource string for where the item goes.
     */
    private String getConfirmComment(String kind) {
        String s1 = "";
        if (kind != null) {
            if (kind.equals("R")) {
                s1 = getString(R.string.l_check_where_room);
            } else if (kind.equals("U")) {
                s1 = getString(R.string.l_check_where_closet);
            } else if (kind.equals("P")) {
                s1 = getString(R.string.l_planet);
            } else if (kind.equals("FP")) {
                s1 = getString(R.string.l_check_where_face);
            }
        }
        // A null or unmatched kind still formats the outer string, with an empty string inserted.
        return getString(R.string.f_check_gacha_where, s1);

    }

    /**
     * The kind picks the image folder; it uses the same codes as getConfirmComment.
     */
    private String getPathFromItemKind(String fileName, String kind) {
        if (kind != null) {
            if (kind.equals("P")) {
                return PC_ItemFolderPolicy.planetImagePathWithName(fileName);
            } else if (kind.equals("R")) {
                return PC_ItemFolderPolicy.objectImagePathWithName(fileName);
            } else if (kind.equals("U")) {
                return PC_ItemFolderPolicy.itemImagePathWithName(fileName);
            } else if (kind.equals("FP")) {
                return PC_ItemFolderPolicy.bodyImagePathWithName(fileName);
            }
        }
        // An unknown or null kind yields an empty path.
        return "";
    }

    /*
     * ジェスチャー検出を優先し、処理されなければ通常のタッチ処理へ渡す
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the detector consumes the event, the normal dispatch is skipped, so a fling does
        // not also reach the buttons.
        return (gestureDetector != null && gestureDetector.onTouchEvent(event)) || super.dispatchTouchEvent(event);
    }

    /* 引数1からの指の動が引数2の指の動きに変わった際のイベント
     * 戻り値	このイベントを処理したらtrue、していなかったらfalse。
     */

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float absVX = Math.abs(velocityX);
        float absVY = Math.abs(velocityY);

        // Only flings faster than 300 pixels per second that are more horizontal than vertical
        // turn the page.
        if (absVX > absVY && absVX > 300) {
            // A swipe to the right goes back a page and moves the flipper forward, which undoes
            // the wrap that showPrevious made.
            if (e1.getX() < e2.getX()) {
                if(setPage(false)) {
                    viewFlipper.showNext();
                    changePage();
                }
            } else {

                if(setPage(true)) {
                    viewFlipper.showPrevious();
                    changePage();
                }
            }
            // Consumes every qualifying fling even when setPage refused at either end.
            return true;
        }
        return false;
    }

    public boolean onDown(MotionEvent e) {
        DebugManager.printLog("onDown", "onDown");
        // Returning false keeps the down event flowing to the normal dispatch, so buttons still
        // get their presses.
        return false;
    }

    public void onLongPress(MotionEvent e) {
        DebugManager.printLog("onLongPress", "onLongPress");

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    public void onShowPress(MotionEvent e) {
        DebugManager.printLog("onShowPress", "onShowPress");

    }

    public boolean onSingleTapUp(MotionEvent e) {
        DebugManager.printLog("onSingleTapUp", "onSingleTapUp");
        return false;
    }

    /**
     * Refreshes the title, the comment and the buttons after page has already changed. Page 0 uses
     * item 0's comment. Any other page uses comments.size() - page, the child that showPrevious
     * put on screen; with three items, page 1 reads entry 2.
     */
    private void changePage() {
        ((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_luckybag_result_num, page + 1, pageCount));
        Button btnConfirm = (Button) findViewById(R.id.i_btn_confirm);
        Button btnNext = (Button) findViewById(R.id.i_btn_next);
        // 最初のページは先頭の景品のコメントを表示
        if (page + 1 == 1) {
            ((TextView) findViewById(R.id.i_txt_comment)).setText(getConfirmComment(luckyBagResult.items.get(0).itemkind));
        } else {
            ((TextView) findViewById(R.id.i_txt_comment)).setText(comments.get(comments.size() - page));
        }

        // The same rule as in prepare, so the buttons always match the current page.
        if (page >= pageCount - 1) {
            btnConfirm.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnConfirm.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }


    private void fitLayout() {
        // All sizes are design pixels times the factor; text sizes are set in raw pixels, so they
        // follow the screen width and not the density.
        final double fs = mFactorSW;
        // タイトルバーのセットアップ
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title), (int) (438 * fs), (int) (76 * fs));
        LayoutUtil.setMargin(LayoutType.LINEAR, findViewById(R.id.i_txt_title), -100000, (int) (15 * fs), -100000
                , (int) (15 * fs));
        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32 * fs));


        // The close button is sized in the frame layer over the background.
        LayoutUtil.setSize(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (72 * fs), (int) (78 * fs));
        LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_btn_close), (int) (-1 * fs), (int) (-1 * fs),
                -100000, -100000);


        ((TextView) findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * fs));

        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_lay_place),
                -100000, (int) (20 * fs),
                -100000, -100000,

                (int) (430 * fs), (int) (42 * fs));

        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_img_check), (int) (30 * fs), (int) (30 * fs));

        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_btn_confirm),
        		-100000, (int) (20 * fs), -100000, -100000,

                (int) (282 * fs), (int) (82 * fs));
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_btn_next),
                -100000, (int) (20 * fs), -100000, -100000,

                (int) (280 * fs), (int) (80 * fs));
    }


    /**
     * The confirm view is passed even on pages where it is hidden, so Back ends the dialog the
     * same way from any page.
     */
    public void onBackPressed() {
        // backボタンでのダイアログdismissを行わず、完了ボタン(onCloseProc)を発行
        View confirmBtn = findViewById(R.id.i_btn_confirm);
        onCloseProc(confirmBtn);
    }

    /**
     * Scales one item page; it is used for each child before it is added to the flipper.
     */
    private View fitLayoutSubView(View view) {
        LayoutUtil.setMarginAndSize(LayoutType.LINEAR, view.findViewById(R.id.i_img_fruit),
                -100000, (int) (10 * mFactorSW),
                -100000, (int) (10 * mFactorSW),
                (int) (155 * mFactorSW), (int) (137 * mFactorSW));
        ((TextView) view.findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        ((TextView) view.findViewById(R.id.i_txt_fixed_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        return view;
    }

    private View fitLayoutBg(View view) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The background is 490 by 550 design pixels; the edge and corner pieces below are 22 wide
        // at the sides, 24 high at the top and 34 high at the bottom.
        p.width = (int) (490 * mFactorSW);
        p.height = (int) (550 * mFactorSW);
        view.setLayoutParams(p);

        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_lt), (int) (22 * mFactorSW), (int) (24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_mt), -100000, (int) (24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_rt), (int) (22 * mFactorSW), (int) (24 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_mr), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_lb), (int) (22 * mFactorSW), (int) (34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_mb), -100000, (int) (34 * mFactorSW));
        LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.bg_popup_rb), (int) (22 * mFactorSW), (int) (34 * mFactorSW));
        return view;
    }


}
