/*
 * Shows a pop-up with four choice buttons and a close button, sized to the screen width, and
 * reports the tapped choice to a listener the caller supplies. Callers normally use the static
 * show. It builds the fragment, runs initWith and setOnClickListener, then hands the fragment to
 * the activity's FragmentManager. onCreateDialog builds the window and sends every button and the
 * back key into buttonCallback. That is the single exit path: it plays a sound for real choices,
 * notifies the listener and dismisses.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class FavLevelSelectDialog extends DialogFragment {

    /**
     * 選択肢Index
     */
    public enum ButtonIndex {
        CANCEL,
        STAR,
        SUN,
        MOON,
        CLOUD
    }

    public Activity mActivity;
    private OnClickListener _onClickListener;
    /**
     * Every layout length below is multiplied by this, read once when the object is built; e.g. a
     * 1080-pixel-wide screen gives 1.6875, so a 72 size becomes (int)121.5 = 121 pixels.
     */
    double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

    public FavLevelSelectDialog() {
    }

    public void setOnClickListener(OnClickListener listen) {
        _onClickListener = listen;
    }

    /**
     * Making the fragment non-cancelable stops the platform's own back and outside-touch cancel,
     * so the key listener in onCreateDialog decides what back does.
     */
    public boolean initWith(Activity activity) {
        mActivity = activity;
        setCancelable(false);
        return true;
    }

    /**
     * initWith runs before show so the non-cancelable flag is set before the dialog is created.
     */
    public static void show(final Activity activity, final OnClickListener listener) {
        FavLevelSelectDialog dialog = new FavLevelSelectDialog();
        dialog.initWith(activity);
        dialog.setOnClickListener(listener);
        dialog.show(activity.getFragmentManager(), "FavLevelSelectDialog");
    }

    /**
     * The listener runs before dismiss; with no listener set, the choice is dropped but the dialog
     * still closes.
     */
    public void buttonCallback(ButtonIndex buttonIndex) {
        // Sound Effect
        if (buttonIndex != ButtonIndex.CANCEL) {
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
        }

        // Listener
        if (_onClickListener != null)
            _onClickListener.onClick(buttonIndex);

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog favLevelSelectDialog = new Dialog(getActivity());
        favLevelSelectDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP fires CANCEL once per back press rather than on both
                // down and up; returning true consumes it, and any other key or action returns
                // false for default handling.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            buttonCallback(ButtonIndex.CANCEL);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // requestFeature must come before setContentView or Android throws, so this order has to
        // stay.
        favLevelSelectDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        favLevelSelectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        favLevelSelectDialog.setContentView(R.layout.pop_favlevel_select);

        // Transparency
        favLevelSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Root is 535x314 scaled; the background is 294 tall and pushed down by 20, so 20 + 294
        // fills the 314 and leaves a top strip that the close button overlaps.
        RelativeLayout dialog = (RelativeLayout) favLevelSelectDialog.findViewById(R.id.view_root);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, dialog, (int) (535 * mFactorSW), (int) (314 * mFactorSW));

        LinearLayout selectFavlevel = (LinearLayout) favLevelSelectDialog.findViewById(R.id.select_favlevel_bg);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, selectFavlevel, (int) (535 * mFactorSW), (int) (294 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, selectFavlevel, 0, (int) (20 * mFactorSW));

        LinearLayout buttons = (LinearLayout) favLevelSelectDialog.findViewById(R.id.area_buttons);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, buttons, 0, (int) (140 * mFactorSW));

        // Each of the four choice buttons is 72x72 with 16 margins on both sides, so the row takes
        // 4 x (72 + 32) = 416 of the 535 width.
        Button starButton = (Button) favLevelSelectDialog.findViewById(R.id.btn_favlevel_star);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, starButton, (int) (16 * mFactorSW), 0, (int) (16 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, starButton, (int) (72 * mFactorSW), (int) (72 * mFactorSW));
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCallback(ButtonIndex.STAR);
            }
        });

        Button sunButton = (Button) favLevelSelectDialog.findViewById(R.id.btn_favlevel_sun);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, sunButton, (int) (16 * mFactorSW), 0, (int) (16 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, sunButton, (int) (72 * mFactorSW), (int) (72 * mFactorSW));
        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCallback(ButtonIndex.SUN);
            }
        });

        Button moonButton = (Button) favLevelSelectDialog.findViewById(R.id.btn_favlevel_moon);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, moonButton, (int) (16 * mFactorSW), 0, (int) (16 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, moonButton, (int) (72 * mFactorSW), (int) (72 * mFactorSW));
        moonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCallback(ButtonIndex.MOON);
            }
        });

        Button cloudButton = (Button) favLevelSelectDialog.findViewById(R.id.btn_favlevel_cloud);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, cloudButton, (int) (16 * mFactorSW), 0, (int) (16 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, cloudButton, (int) (72 * mFactorSW), (int) (72 * mFactorSW));
        cloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCallback(ButtonIndex.CLOUD);
            }
        });

        // Placed at x 465 with width 72, it reaches 537, about the root's 535 width.
        Button closePopUpButton = (Button) favLevelSelectDialog.findViewById(R.id.close_button);
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, closePopUpButton, (int) (72 * mFactorSW), (int) (78 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.RELATIVE, closePopUpButton, (int) (465 * mFactorSW), 0);
        closePopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCallback(ButtonIndex.CANCEL);
            }
        });

        return favLevelSelectDialog;
    }

    /**
     * Receives the chosen ButtonIndex from buttonCallback before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onClick(ButtonIndex index);
    }
}
