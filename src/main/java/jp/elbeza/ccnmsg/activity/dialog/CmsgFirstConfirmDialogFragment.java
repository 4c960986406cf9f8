/*
 * A two-step consent dialog that is kept to one open instance by reusing a single fragment tag:
 * each showMe dismisses any existing copy before showing a new one. It opens on a first page with
 * a next button. Next swaps the background image and replaces that button with an agree button.
 * Agree records the consent through CmsgServiceLocator and dismisses. Close, or the back key,
 * sends RESULT_CANCELED to the tutorial activity when one was given, then dismisses. Before the
 * listeners are attached, fitLayout scales each view from a 640-unit-wide design to the current
 * display.
 */
package jp.elbeza.ccnmsg.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.elbeza.ccnmsg.activity.reg.CmsgTutorialActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.onetoonetalk.WebDialogOpenerActivity;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CmsgFirstConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = CmsgFirstConfirmDialogFragment.class.getSimpleName();

    public static final int RESULT_AGREE = 1001;
    /**
     * Tag used both to show the fragment and to look it up in findMe, so it identifies the one
     * open instance.
     */
    private static final String DIALOG_TAG = CmsgFirstConfirmDialogFragment.class.getSimpleName();

    ImageCacheManager cacheManager;

	/**
	 * Set in onCreateDialog; onNextButtonClick reads views through it and does nothing while it is
	 * still null.
	 */
	private Dialog dialog = null;

	/**
	 * Set only by the activity overload of showMe, as a plain field rather than fragment
	 * arguments; when non-null, closing calls its onActivityResult directly.
	 */
	private CmsgTutorialActivity _targetActivity;
	/**
	 * Request code returned with RESULT_CANCELED; stays 0 unless the activity overload of showMe
	 * set it.
	 */
	private int _requestCode = 0;


    /**
     * 開いているはずのDialogFragmentがあれば返す.
     *
     * @param fragmentManager
     * @return
     */
    public static CmsgFirstConfirmDialogFragment findMe(final FragmentManager fragmentManager) {
        Fragment fragmentItem = fragmentManager.findFragmentByTag(DIALOG_TAG);
        // findFragmentByTag gives null when nothing carries the tag, and the instanceof test also
        // rejects any other fragment type registered under it.
        if (null != fragmentItem && fragmentItem instanceof CmsgFirstConfirmDialogFragment) {
            return (CmsgFirstConfirmDialogFragment)fragmentItem;
        }

        return null;
    }

    /**
     * 開いているはずのDialogFragmentがあれば隠す.
     *
     * @param fragmentManager
     */
    public static void hideMe(final FragmentManager fragmentManager) {
        final CmsgFirstConfirmDialogFragment dialogFragment = CmsgFirstConfirmDialogFragment.findMe(fragmentManager);
        if (null != dialogFragment) {
            // The state-loss variant does not throw when called after the host has saved its
            // state.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Hides any current instance first, so at most one dialog stays under DIALOG_TAG; the target
     * is attached with setTargetFragment through newInstance.
     */
    public static void showMe(final FragmentManager fragmentManager, final Fragment targetFragment, int requestCode) {
        CmsgFirstConfirmDialogFragment.hideMe(fragmentManager);

        final CmsgFirstConfirmDialogFragment dialogFragment = CmsgFirstConfirmDialogFragment.newInstance(targetFragment, requestCode);
        dialogFragment.show(fragmentManager, DIALOG_TAG);
    }

	/**
	 * 表示
	 * @param manager
	 * @param target
	 */
	public static void showMe(FragmentManager manager, CmsgTutorialActivity target, int requestCode) {
		CmsgFirstConfirmDialogFragment.hideMe(manager);

		final CmsgFirstConfirmDialogFragment dialogFragment = new CmsgFirstConfirmDialogFragment();

		// The fields are assigned directly on the new instance before show, so they are in place
		// before onCreateDialog and any click.
		dialogFragment._targetActivity = target;
		dialogFragment._requestCode = requestCode;

		dialogFragment.show(manager, DIALOG_TAG);

	}

    public static CmsgFirstConfirmDialogFragment newInstance(final Fragment targetFragment, int requestCode) {
        CmsgFirstConfirmDialogFragment dialogFragment = new CmsgFirstConfirmDialogFragment();
        dialogFragment.setTargetFragment(targetFragment, requestCode);

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Anonymous Dialog whose dispatchTouchEvent returns false for any point outside the decor
        // view's hit rectangle, so such touches are never passed on to the content or to the
        // dialog's own touch handling.
        dialog = new Dialog(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                final Rect panelRect = new Rect();
                getWindow().getDecorView().getHitRect(panelRect);
                if (!panelRect.contains((int) ev.getX(), (int) ev.getY())) {
                    return false;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        dialog.setCancelable(true);
        // requestFeature has to run before setContentView, because the window no longer accepts
        // features once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//画面周りに出る白枠の表示を消す
        dialog.setContentView(R.layout.fragment_dialog_cmsg_confirm);

        // Has to follow setContentView, because it finds the views it resizes by id in the
        // inflated layout.
        fitLayout(dialog);

        dialog.findViewById(R.id.i_btn_close).setOnClickListener(this);
        dialog.findViewById(R.id.i_btn_next).setOnClickListener(this);
        dialog.findViewById(R.id.i_btn_agree).setOnClickListener(this);
        dialog.findViewById(R.id.i_btn_user_guide).setOnClickListener(this);
        // Starts on the first page: next is visible and agree is gone until onNextButtonClick
        // swaps them.
        dialog.findViewById(R.id.i_btn_next).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.i_btn_agree).setVisibility(View.GONE);

        // Back goes to the same close handling as the close button, and returning true consumes
        // the key so the dialog's default cancel does not also run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onCloseButtonClick();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        DebugManager.printLog("------ onClick -------");
        // The click sound plays for every click before the switch, including ids that fall to the
        // default case.
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
        switch (v.getId()) {
            case R.id.i_btn_agree:
                onAgreeButtonClick(v);
                break;

            case R.id.i_btn_close:
                onCloseButtonClick();
                break;

            case R.id.i_btn_next:
                onNextButtonClick(v);
                break;

            case R.id.i_btn_user_guide:
                onGuideButtonClick(v);
                break;

            default:
                break;
        }
    }

    /**
     * 閉じるボタンを押したときの処理
     */
    private void onCloseButtonClick() {
        DebugManager.printLog("------ onCloseButtonClick -------");

		Intent intent = new Intent();
		// Only a dialog opened with the activity overload has a target to notify; the result
		// carries an empty intent.
		if(null != _targetActivity) {
			_targetActivity.onActivityResult(_requestCode, Activity.RESULT_CANCELED, intent);
			dismissAllowingStateLoss();
		}

        dismissAllowingStateLoss();
    }

    /**
     * 次へボタンを押したときの処理
     */
    private void onNextButtonClick(View v) {
        DebugManager.printLog("------ onNextButtonClick -------");

        // Guards against a click arriving before onCreateDialog has built the dialog.
        if (null == dialog) return;
        // Second page: the new background is shown and agree takes the place of next. Nothing here
        // switches back.
        dialog.findViewById(R.id.i_img_bg).setBackgroundResource(R.drawable.bgi_cmsg_agree2);
        dialog.findViewById(R.id.i_btn_next).setVisibility(View.GONE);
        dialog.findViewById(R.id.i_btn_agree).setVisibility(View.VISIBLE);
    }
    /**
     * 同意するボタンを押したときの処理
     */
    private void onAgreeButtonClick(View v) {
        // Consent is saved before dismissing; unlike close, no result is sent to the target
        // activity.
        CmsgServiceLocator.getInstance().saveServiceAgreeDone();
        DebugManager.printLog("------ onAgreeButtonClick -------");

        dismissAllowingStateLoss();
    }

    /**
     * ポケコロガイドへボタンを押したときの処理
     */
    private void onGuideButtonClick(View v) {
        DebugManager.printLog("------ onGuideButtonClick -------");

        Activity a = getActivity();
        // Opens the guide URL from the string resource in WebDialogOpenerActivity; the dialog
        // itself stays open.
        a.startActivity(WebDialogOpenerActivity.newIntent(a, getString(R.string.POKECOLOGUIDE_URL)));
    }

    /**
     * レイアウト位置をセットする.
     * @param dialog
     */
    private void fitLayout(Dialog dialog) {
        // With no display metrics the method returns at once, and the layout keeps its own sizes.
        if (PC_Variables.getDisplayMetrics(null) == null) return;
        // Pixels per design unit on a 640-unit-wide design: for example, a 1080 px wide screen
        // gives 1.6875.
        double coefficient = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

        // Usable height in design units. For example, 1776 px tall minus a 72 px status bar is
        // 1704 px, and 1704 / 1.6875 is about 1009.8.
        double resultHeiht = ((PC_Variables.getDisplayMetrics(null).screenHeight - PC_Variables.getDisplayMetrics(null).statusBarHeight) / coefficient);
        float firstLayer_ratio = 1.0f;
        // Heights above 1083 units keep a scale of 1. Shorter screens shrink to (h - 10) / 1090:
        // in the example, 999.8 / 1090 ≈ 0.917.
        if (resultHeiht > 1090.0f - 7) {
            firstLayer_ratio = 1.0f;
        }else {
            firstLayer_ratio = (float)(resultHeiht - 10) / 1090.0f;
        }
        // Final pixels per design unit. In the example, 1.6875 × 0.917 ≈ 1.548, so the 1083-unit
        // frame becomes 1676 px, which fits in the 1704 px available.
        double ratio = (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0) * firstLayer_ratio;
        {
            FrameLayout iWhole = (FrameLayout) dialog.findViewById(R.id.i_lay_whole);
            // Each design size is multiplied by ratio and truncated to int: the frame is 620×1083
            // units and the background inside it 600×1063.
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iWhole, (int)(620.0 * ratio), (int)(1083.0 * ratio));

            ImageView bg = dialog.findViewById(R.id.i_img_bg);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, bg, (int)(600.0 * ratio), (int)(1063.0 * ratio));

            View close = dialog.findViewById(R.id.i_btn_close);
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, close, (int)(82.0 * ratio), (int)(83.0 * ratio));

            ImageView next = dialog.findViewById(R.id.i_btn_next);
            // Next and agree get identical arguments, so when their visibility swaps the new
            // button occupies exactly the old one's place.
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, next, 0, 0, 0, (int)(106.0 * ratio), (int)(411.0 * ratio), (int)(99.0 * ratio));

            ImageView agree = dialog.findViewById(R.id.i_btn_agree);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, agree, 0, 0, 0, (int)(106.0 * ratio), (int)(411.0 * ratio), (int)(99.0 * ratio));
            ImageView guide = dialog.findViewById(R.id.i_btn_user_guide);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, guide, 0, 0, 0, (int)(27.0 * ratio), (int)(426.0 * ratio), (int)(67.0 * ratio));
        }
    }
}
