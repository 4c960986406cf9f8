/*
 * Shows a welcome-back popup with a single OK button, whose background image is loaded through the
 * owner activity once the dialog is attached. Pressing OK or the back key runs the same listener,
 * which pulls the director's common message and then dismisses the dialog.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.RecyclableButton;

/**
 * おかえりの時のポップアップ
 *
 */
public class WelcomBackDialog extends AbstractCommonDialog
{
    private double mFactorSW;
    private View.OnClickListener btnOkClickListener;

    public WelcomBackDialog(Context context) {
        super(context);
        this.setContentView(R.layout.pop_welcome_back);

        //ボタンのIDを保持
        this.registerButtons(R.id.i_btn_ok);
    }

    //アクティビティからこのクラスが呼ばれた時の処理
    //表示ダイアログの設定等
    public void prepare(Bundle data)
    {

        super.prepare(data);

        RecyclableButton btnOK = (RecyclableButton) findViewById(R.id.i_btn_ok);
        // The listener is kept in a field so onBackPressed can reuse it; it is assigned only here,
        // so prepare must run before a back press.
        btnOK.setOnClickListener(btnOkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PocketColonyDirector.getInstance().pullCommonMessage();
                dismiss();
            }
        });

    }

    //画面表示後
    public void onAttachedToWindow(){
        // After the base call, the owner activity is cast to IAbsoluteActivity to load the
        // background, so the owner must implement it; fitLayout then scales the views.
        super.onAttachedToWindow();

        // 背景セット
        ((IAbsoluteActivity)getOwnerActivity()).setBackgroundAssetFilename(
                (FrameLayout) findViewById(R.id.i_lay_background),
                PC_ItemFolderPolicy.getImagePathWelcomback("popup_okaeri"));

        this.fitLayout();
    }

    //画面消去後
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public void onBackPressed(){
        RecyclableButton btnOK = (RecyclableButton) findViewById(R.id.i_btn_ok);
        // Sends the back key through the OK logic, so it pulls the message and dismisses the
        // dialog just as a tap does.
        btnOkClickListener.onClick(btnOK);
    }

    /**
     * UIをセット
     */
    private void fitLayout(){

        // Recomputed on each attach. A 720 px wide screen gives 1.125, making the background 630
        // by 703 px and the button's three scaled values 50, 312 and 87.
        mFactorSW = (double)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

        // メイン帯
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background),
                         (int)(560* mFactorSW),
                         (int)(625* mFactorSW));

        RecyclableButton btnOK = (RecyclableButton) findViewById(R.id.i_btn_ok);
        LayoutUtil.setMarginAndSize( LayoutUtil.LayoutType.FRAME,btnOK,
                -100000,-100000,-100000,
                (int)(45* mFactorSW),
                (int)(278* mFactorSW),
                (int)(78* mFactorSW));

    }



}
