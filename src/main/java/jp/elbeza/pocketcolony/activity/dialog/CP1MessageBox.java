/*
 * Shows a notification dialog with one or two buttons on a transparent window. prepare sizes the
 * views, fills the title and message, and wires the buttons. Every outcome goes to a single
 * OnButtonListener: the negative button and back press dismiss and report 0, and the positive
 * button dismisses and reports 1. A touch outside the window also reports 0 but does not dismiss.
 * The message height is set once, after the first layout pass, from its line count. Sizes scale
 * from a 640-pixel design width.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

public class CP1MessageBox extends Dialog {

    /**
     * These are bundle key names; prepare in this class takes its values as method arguments
     * rather than reading any of these keys.
     */
    public final static String DATA_KEY_S_TITLE = "title";
    public final static String DATA_KEY_S_MESSAGE = "message";
    public final static String DATA_KEY_I_BUTTONS = "buttons";
    public final static String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
    public final static String DATA_KEY_B_BUTTON_COLORS = "buttonColors";
    public final static String DATA_KEY_B_SET_MARGIN = "set_margin";
    public final static String DATA_KEY_B_LEFT_POSITIVE = "left_positive";
    public final static String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
    public final static String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";
    public static final double FONT_RATE = 0.039;
    /**
     * Set by prepare and may be null; every caller checks for null before invoking it, so a null
     * listener just means the dialog closes silently.
     */
    OnButtonListener _onButtonListener;

    private TextView txtDesc;
    /**
     * Screen width over the 640-pixel design width; for example 720 / 640 = 1.125.
     */
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;

    public interface OnButtonListener {
        void onClicked(final int buttonIndex);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public CP1MessageBox(final Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the popup's own frame pieces visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.pop_notification);

    }

    @Override
    public void onBackPressed() {
        // Dismisses first, then reports index 0, matching the negative button.
        dismiss();
        if (null != _onButtonListener) _onButtonListener.onClicked(0);
    }

    /**
     * メッセージボックスをセットアップする。
     *
     * @param title                メッセージボックスのタイトル。
     * @param content              メッセージボックスの内容。
     * @param negativeButtonName   negativeボタンの名前。
     * @param buttonList           ボタンリスト。先頭の要素がpositiveボタンの名前になる。
     * @param onButtonSelectedEvent ボタン選択時イベント。0はnegativeボタン、1はpositiveボタン。
     */
    public void prepare(final String title, final String content, final String negativeButtonName, final String buttonList[], final OnButtonListener onButtonSelectedEvent) {
        // Sizes are recomputed from mFactorSW on every call, so preparing the same dialog again
        // applies the same values.
        fitLayout();

        _onButtonListener = onButtonSelectedEvent;

        // An empty title, as judged by StringUtil.isEmptyString, leaves the title view with
        // whatever text it already had.
        if (!StringUtil.isEmptyString(title))
            ((TextView) findViewById(R.id.i_txt_title)).setText(title);

        if (!StringUtil.isEmptyString(content)) {
            txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
            txtDesc.setText(content);

            // Width used to measure the message. For example, scaledDensity 3.0 gives 550 - 120 =
            // 430 px. The height spec 0 equals MeasureSpec UNSPECIFIED with size 0.
            int margin = 550 - (int) (PC_Variables.displayMetrics.scaledDensity * 40.0F);
            txtDesc.measure(View.MeasureSpec.makeMeasureSpec(margin, View.MeasureSpec.EXACTLY), 0);

            ViewTreeObserver vto = txtDesc.getViewTreeObserver();
            // The height can only be set once layout has produced a line count. The listener
            // removes itself after its first run; without that, the height change would trigger it
            // again on every later layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The scaled 40-unit line height is truncated before multiplying, and one
                    // spare line is added. For example, factor 1.6875 gives 67, and 3 lines give
                    // 67 × 4 = 268 px.
                    LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, txtDesc, (int) (40.0d * mFactorSW) * (txtDesc.getLineCount() +1));
                    txtDesc.setPadding(0, (int) (7.0D * mFactorSW),0,(int) (7.0D * mFactorSW));
                    txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        final Button btnPositive = (Button) findViewById(R.id.i_btn_positive);
        final Button btnNegative = (Button) findViewById(R.id.i_btn_negative);
        // The close X is hidden even though fitLayout sizes it, so the only ways out are the
        // buttons, back, or an outside touch.
        findViewById(R.id.i_btn_dialog_close).setVisibility(View.GONE);


        int buttonCount = 0;

        // With a null or empty list only the negative button shows, using the positive button's
        // background drawable, and it reports 0.
        if (buttonList == null || buttonList.length == 0) {
            btnPositive.setVisibility(View.GONE);
            btnNegative.setText(negativeButtonName);
            btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
            findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CP1MessageBox.this.dismiss();
                    if (null != _onButtonListener) _onButtonListener.onClicked(0);
                }
            });
            buttonCount = 1;
        } else if (buttonList != null && buttonList.length >= 1) {
            buttonCount = 2;
            btnPositive.setVisibility(View.VISIBLE);

            btnNegative.setText(negativeButtonName);
            // The negative button dismisses before reporting, so the listener always runs with the
            // dialog already closed.
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CP1MessageBox.this.dismiss();
                    if (null != _onButtonListener) _onButtonListener.onClicked(0);
                }
            });

            btnPositive.setText(buttonList[0]);
            // The positive button is the only path that reports index 1.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CP1MessageBox.this.dismiss();
                    if (null != _onButtonListener) _onButtonListener.onClicked(1);
                }
            });
        }

        // These gravity changes cast to FrameLayout.LayoutParams, so both buttons must sit
        // directly in a FrameLayout in pop_notification. Two buttons are pushed to the start and
        // end sides.
        if (buttonCount > 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnNegative.getLayoutParams();
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            btnNegative.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            btnPositive.setLayoutParams(layoutParams);
        } else {
            // With one button, both buttons are centered; the positive one is centered too even
            // though it is hidden.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnNegative.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            btnNegative.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            btnPositive.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each MotionEvent whose point falls outside the decor view's hit rectangle reports 0, so
        // a single outside tap can notify the listener once for its down event and again for its
        // up event. The event is still passed to the normal dispatch.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) me.getX(), (int) me.getY())) {
            //tap was outside dialog bounds
            if (null != _onButtonListener) _onButtonListener.onClicked(0);
        }
        return super.dispatchTouchEvent(me);
    }

    /*
     * レイアウト設定処理
     */
    private void fitLayout() {
        // FRAME params are used for the popup body and buttons, and LINEAR params for the border
        // strips and button row further down.
        LayoutUtil.LayoutType type = LayoutUtil.LayoutType.FRAME;

        // ////////////////////////////////////////////////////////////////////////////
        // 背景
        // //////////////////////////////////////////////////////////////////////////
        LayoutUtil.setMargin(type, findViewById(R.id.bg_popup), (int) (12.0D * mFactorSW), (int) (18.0D * mFactorSW), (int) (12.0D * mFactorSW), (int) (12.0D * mFactorSW));
        ((TextView) findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0D * mFactorSW));
        // The description is made visible here whatever the content, so an empty message keeps the
        // layout's own text in view.
        findViewById(R.id.i_txt_noti_desc).setVisibility(View.VISIBLE);

        Button btn = (Button) findViewById(R.id.i_btn_negative);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0D * mFactorSW));
        btn.setPadding(0, 0, 0, (int) (12.0D * mFactorSW));
        // Both buttons share a 228 × 80 design size; for example 384 × 135 px at factor 1.6875.
        LayoutUtil.setSize(type, btn, (int) (228.0D * mFactorSW), (int) (80.0D * mFactorSW));

        btn = (Button) findViewById(R.id.i_btn_positive);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0D * mFactorSW));
        btn.setPadding(0, 0, 0, (int) (12.0D * mFactorSW));
        LayoutUtil.setSize(type, btn, (int) (228.0D * mFactorSW), (int) (80.0D * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int) (22.0D * mFactorSW), (int) (24.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int) (24.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int) (22.0D * mFactorSW), (int) (24.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int) (22D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int) (22.0D * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22.0D * mFactorSW), (int) (34.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (34.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22.0D * mFactorSW), (int) (34.0D * mFactorSW));
        // The button row gets scaled 20-unit side margins and the same 80-unit height as the
        // buttons, so the buttons fill its height.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), (int) (20.0D * mFactorSW), 0, (int) (20.0D * mFactorSW), 0, -100000, (int) (80.0D * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int) (550.0D * mFactorSW), (int) (34.0D * mFactorSW));

        View closeBtn = findViewById(R.id.i_btn_dialog_close);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, closeBtn, (int) (72.0D * mFactorSW), (int) (78.0D * mFactorSW));
        // The close button is still sized and given negative offsets here, although prepare hides
        // it afterwards.
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, closeBtn, -100000, -100000, (int) (-1.0D * mFactorSW), (int) (-20.0D * mFactorSW));
    }
}
