/*
 * Shows a screen for writing a comment on a board thread, identified by the omid and tno intent
 * extras, and posts the typed text to the server. onCreate first sizes the header, frame and
 * content views from a 640-unit reference width. It then wires a text watcher that enables the
 * write button and updates a remaining-count label. The write button rejects blank text and, when
 * omid is not the current user's own id, enforces a resubmit interval through PocketColonyDirector
 * before fetchCommentAdd sends the request on a MyBbsThread. The completion listener closes the
 * screen with RESULT_OK on success or shows an error dialog otherwise.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class MyzipCommentWriteActivity extends AbstractActivity {
    public static final double FONT_RATE = 0.039;
    /**
     * Scratch layout-params holders shared by the fit methods; each step reassigns them from the
     * view it is about to resize, so no value carries over from one view to the next.
     */
    private FrameLayout.LayoutParams fllp;
    private LinearLayout.LayoutParams lllp;
    /**
     * Scale factor from a 640-unit reference width to screen pixels; it stays 0 until onCreate
     * sets it, so every size computed before then would collapse to 0.
     */
    private double SCR_WIDTH = 0;

    /**
     * Base for the remaining-count label: with 185 characters typed the watcher shows 200 - 185 =
     * 15.
     */
    private static final int LIMIT_TEXT_COUNT = 200;

    EditText etcomment;
    TextView tvtextcnt;


    private int omid;// マイジップの持ち主

    private int tno;// スレッドナンバー

    private Button bwrite;
    InputMethodManager imm;

    private TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scr_act_comment_write);

        // Example: on a 1080-pixel-wide screen this gives 1080 / 640.0 = 1.6875, so the header
        // height of 122 units becomes (int) 205.875 = 205 pixels.
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

        // These run after setContentView so findViewById can return the views, and after SCR_WIDTH
        // is set so the scaled sizes are not zero.
        fitLayoutHeader();
        fitLayoutContentBg();
        fitLayoutContents();

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // This local shadows the tv field; fitLayoutContents already sized the same title view
        // through the field.
        TextView tv = (TextView) findViewById(R.id.i_txt_title);
        tv.setText(getString(R.string.l_comment_title));

        // 利用データの取得
        omid = getIntent().getExtras().getInt("omid");
        tno = getIntent().getExtras().getInt("tno");

        bwrite = (Button) findViewById(R.id.i_btn_write);
        etcomment = (EditText) findViewById(R.id.i_edit_comment);
        tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);
        etcomment.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The button is enabled by raw length, so text of only spaces still enables it;
                // the blank check in the click handler covers that case.
                if(etcomment.getText().length() > 0) {
                    bwrite.setEnabled(true);
                } else {
                    bwrite.setEnabled(false);
                }

                //残り文字数
                String strt = String.valueOf(getString(R.string.f_comment_text_count_bbs, (LIMIT_TEXT_COUNT - s.length())));
                tvtextcnt.setText(strt);

            }
        });

        // 送信ボタンクリック
        bwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etcomment.getText().toString();

                //空白を除外した文字列
                String prepostText = StringUtil.trimOnlySpace(text);
                //未入力チェック
                if (StringUtil.isEmptyString(prepostText)) {
                    //未入力
                    runOnUiThread(etcommentInvalid);
                    return;
                }

                //投稿間隔チェック
                boolean isMyiZip = (omid == PocketColonyDirector.getInstance().getMyMid());
                if(!isMyiZip) {
                    // The interval from the startup parameters and the last post time stored for
                    // this owner id go to Util.checkRepostWithLimitSec, where false means the new
                    // post comes too soon.
                    int repostWithLimitSec = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_comment_resubmit;
                    long otherBbsCommentPostTime = PocketColonyDirector.getInstance().getOtherbbsCommentPostTime(omid);

                    boolean limitCheck = Util.checkRepostWithLimitSec(repostWithLimitSec, otherBbsCommentPostTime);
                    //投稿間隔のチェックがエラーの場合
                    if (!limitCheck) {
                        runOnUiThread(showBbsPostLimitAlert);
                        return;
                    }
                    // The timestamp is recorded as soon as the check passes, before the request is
                    // sent, so the next attempt on this owner's board is timed from this tap
                    // whatever the server replies.
                    PocketColonyDirector.getInstance().setOtherbbsCommentPostTime(omid, System.currentTimeMillis());
                }

                // コメント追加
                fetchCommentAdd();
            }
        });
    }

    // 投稿間隔エラーダイアログを表示するタスク
    private Runnable showBbsPostLimitAlert = new Runnable() {

        @Override
        public void run() {
            if (isFinishing() == false) {
                showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.l_board_post_limit_err)));
            }
        }
    };

    /**
     * Blank-input error dialog, guarded the same way; unlike the interval alert it has an error
     * title and passes two extra int arguments to NotificationDialog.makeBundle.
     */
    private Runnable etcommentInvalid = new Runnable() {

        @Override
        public void run() {
            if (isFinishing() == false) {
                showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_2), 1, 37725));
            }
        }
    };

    private void fetchCommentAdd() {
        // Sends omid, tno and the editor's current text to the comment-add RPC on a separate
        // thread, so the outcome comes back only through the listener set below.
        MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/comment/add");
        thread.addParam("omid", omid);
        thread.addParam("tno", tno);
        thread.addParam("text", etcomment.getText().toString());
        thread.setCompleteListener(new PocketColonyListener(this, false) {

            @Override
            @Deprecated
            protected void onComplete(JsonResultModel result, Object obj) {
                ;
            }

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // Keyboard, result, finish and dialog work is done only inside this posted
                // Runnable, which keeps it on the UI thread.
                MyzipCommentWriteActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (result.success) {
                            // On success the keyboard is hidden before finish so it does not stay
                            // up, and RESULT_OK tells the caller that a comment was added.
                            imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
                            setResult(RESULT_OK);
                            finish();
                        } else if (isFinishing() == false) {
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                        // Runs on both outcomes and pairs with the showLoading(true) call in
                        // fetchCommentAdd.
                        showLoading(false, "");
                    }
                });
            }
        });
        thread.start();
        // Loading is shown right after the thread starts; the listener's UI-thread Runnable turns
        // it off again.
        showLoading(true, "");

        // Adjust SDK KPI event for My BBS Reply
        boolean isMyiZip = (omid == PocketColonyDirector.getInstance().getMyMid());
        AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSReply(isMyiZip);
    }

    @Override
    public void onBackPressed() {
        // imm is set in onCreate; hiding the keyboard before the default back handling stops it
        // from staying up after the screen closes.
        if (imm != null) {
            if (imm.isAcceptingText() == true) {
                imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
            }
        }
        super.onBackPressed();
    }

    /**
     * Header back button goes through onBackPressed so the keyboard is hidden in the same way.
     */
    public void onBtnBack(View v) {
        onBackPressed();
    }

    @Override
    public void onClose(View v) {
        // Same keyboard handling as onBackPressed, applied before AbstractActivity's own close
        // handling.
        if (imm != null) {
            if (imm.isAcceptingText() == true) {
                imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
            }
        }
        super.onClose(v);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * ヘッダーのレイアウト調整
     */
    private FrameLayout fl;
    /**
     * Scratch view references reused across the fit methods; each holds whichever view was resized
     * last.
     */
    private ImageView iv;
    private ImageButton ib;
    private Button btn;

    private void fitLayoutHeader() {
        fl = (FrameLayout) findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // Every size and offset here is a reference-unit value times SCR_WIDTH, truncated to int.
        lllp.height = (int) (122.0 * SCR_WIDTH);
        fl.setLayoutParams(lllp);

        // コメントのトップロゴ
        iv = (ImageView) findViewById(R.id.i_board_title);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (198.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH),
                (int) (244.0 * SCR_WIDTH), (int) (60.0 * SCR_WIDTH));

        // 戻りボタンボタン
        btn = (Button) findViewById(R.id.i_btn_back_header);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (18.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH),
                (int) (70.0 * SCR_WIDTH), (int) (74.0 * SCR_WIDTH));

        // 登録ボタン
        btn = (Button) findViewById(R.id.i_btn_write);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (502.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH),
                (int) (120.0 * SCR_WIDTH), (int) (78.0 * SCR_WIDTH));
    }

    /**
     * ボードのタイトルとかいたものを入れている大きな枠。サイズ調整
     */
    private LinearLayout ll;

    private void fitLayoutContentBg() {
        ll = (LinearLayout) findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Left, right and bottom margins of 15 units; the top margin stays 0 so the frame sits
        // directly under the header.
        fllp.setMargins((int) (15.0 * SCR_WIDTH), 0, (int) (15.0 * SCR_WIDTH), (int) (15.0 * SCR_WIDTH));
        ll.setLayoutParams(fllp);

        // The frame is built from nine images: corners get 22 by 22 units, edge pieces set only
        // the axis across the edge, and the bottom row is 46 units tall instead of 22.
        iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        lllp.height = (int) (22.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        lllp.height = (int) (22.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        lllp.height = (int) (46.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22.0 * SCR_WIDTH);
        lllp.height = (int) (46.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

    }

    /**
     * コンテンツのレイアウト調整
     */
    private void fitLayoutContents() {

        // タイトル
        tv = (TextView) findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int) (560.0 * SCR_WIDTH);
        lllp.height = (int) (68.0 * SCR_WIDTH);
        lllp.setMargins((int) (40.0 * SCR_WIDTH), (int) (25.0 * SCR_WIDTH), 0, 0);
        tv.setLayoutParams(lllp);
        // Text sizes use COMPLEX_UNIT_PX so they scale with SCR_WIDTH exactly like the frames; 34
        // units at a factor of 1.6875 gives (int) 57.375 = 57 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34.0 * SCR_WIDTH));

        // 説明文と本文を含むフレーム
        fl = (FrameLayout) findViewById(R.id.lay_content);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        // The content frame has a fixed scaled height of 250 units; its right margin of 39 units
        // differs by one from the left margin of 40.
        lllp.height = (int) (250.0 * SCR_WIDTH);
        lllp.setMargins((int) (40.0 * SCR_WIDTH), (int) (16.0 * SCR_WIDTH), (int) (39.0 * SCR_WIDTH), 0);
        fl.setLayoutParams(lllp);

        // 本文の背景
        iv = (ImageView) findViewById(R.id.bg_content_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // The three background slices share a width of 561 units; the middle slice sets no height,
        // so its height comes from the layout.
        lllp.width = (int) (561.0 * SCR_WIDTH);
        lllp.height = (int) (23.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_content_mid);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (561.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) findViewById(R.id.bg_content_bottom);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (561.0 * SCR_WIDTH);
        lllp.height = (int) (24.0 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        // コメントの本文
        // idからコメントの本文を取得しサイズ調整
        etcomment = (EditText) findViewById(R.id.i_edit_comment);
        int myPadding = (int) (20.0 * SCR_WIDTH);
        etcomment.setPadding(myPadding, myPadding, myPadding, myPadding);
        etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0 * SCR_WIDTH));

        // 文字数
        tv = (TextView) findViewById(R.id.i_text_cnt);
        // Only the top and left margins of the count label are changed; its other layout values
        // stay as the layout defines them.
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.topMargin = (int) (10.0 * SCR_WIDTH);
        fllp.leftMargin = (int) (41.0 * SCR_WIDTH);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * SCR_WIDTH));

        // ひみつの範囲ボタンボタン
        btn = (Button) findViewById(R.id.i_btn_privacy_bounds);
        // Privacy and picture controls from the layout are sized but hidden, so this screen shows
        // only the editor and the count.
        btn.setVisibility(View.GONE);

        // ポケ公開・ポケ非公開ボタン
        // 親フレーム
        fl = (FrameLayout) findViewById(R.id.i_lay_privacy_bounds);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, fl, (int) (73.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH),
                (int) (275.0 * SCR_WIDTH), (int) (79.0 * SCR_WIDTH));

        // ポケ公開ボタン
        ib = (ImageButton) findViewById(R.id.i_btn_sel_pokeshow);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int) (366.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH),
                (int) (195.0 * SCR_WIDTH), (int) (79.0 * SCR_WIDTH));
        ib.setVisibility(View.GONE);// ポケ公開非表示

        // ポケピックアップボタン
        ib = (ImageButton) findViewById(R.id.i_btn_policy_pickup);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int) (93.0 * SCR_WIDTH), (int) (0.0 * SCR_WIDTH), -100000,
                (int) (253.0 * SCR_WIDTH), (int) (48.0 * SCR_WIDTH));
        ib.setVisibility(View.GONE);// ポケ非公開非表示



        // ポケ表示(未選択時)
        // 親フレーム(未選択時
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int) (3.0 * SCR_WIDTH), (int) (152.0 * SCR_WIDTH), -100000,
                -100000, (int) (554.0 * SCR_WIDTH), (int) (287.0 * SCR_WIDTH));
        // The view is sized before it is hidden, so its size is already in place if it is ever
        // shown.
        findViewById(R.id.i_lay_pokeshow).setVisibility(View.GONE);// ポケ非公開非表示

        // ポケ表示(画像1)
        iv = (ImageView) findViewById(R.id.i_pokeshow);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (10.0 * SCR_WIDTH), (int) (10.0 * SCR_WIDTH), -100000,
                -100000, (int) (534.0 * SCR_WIDTH), (int) (267.0 * SCR_WIDTH));

        // ポケ表示(画像2)
        iv = (ImageView) findViewById(R.id.i_pokeshow_mask);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (554.0 * SCR_WIDTH), (int) (287.0 * SCR_WIDTH));

        // ×ボタン
        ib = (ImageButton) findViewById(R.id.i_btn_clear_pickup);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int) (15.0 * SCR_WIDTH), (int) (15.0 * SCR_WIDTH), -100000,
                (int) (76.0 * SCR_WIDTH), (int) (79.0 * SCR_WIDTH));
        // The clear button is hidden as well, like the other picture controls above.
        ib.setVisibility(View.GONE);
    }

}
