/*
 * Builds the resource download screen for the avatar activity. The constructor inflates a layout
 * and scales its views to the screen width. Later calls to setProgress then move the bubble
 * progress bar, the percentage text and a rocket image together. Every size in fitLayout is given
 * for a 640-pixel-wide design and multiplied by one shared factor, so the screen keeps its
 * proportions on any width. getView returns the root built here.
 */
package jp.elbeza.pocketcolony.utility;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.view.BubbleProgressBar2;

public class RscDownloadView
{
    protected AvatarActivity    mActivity               = null;                 // アバター作成ActBaseのインスタンス
    /**
     * Set by initScreen and null until then, so findViewById returns null for any lookup made
     * before the layout exists.
     */
    protected View              mMyScreen               = null;              // このスクリーンのルートビュー

    /// プログレスバー関連のビュー
    protected BubbleProgressBar2 i_oth_loading_progress;
    protected TextView i_txt_loading_progress;
    protected TextView i_txt_load_message;

    // 進捗に合わせて横に動くロケット画像
    private ImageView iv_rocket;
    /**
     * Kept so that setProgress can change the rocket's left margin and reapply the params without
     * fetching them again.
     */
    private FrameLayout.LayoutParams fllp_rocket;

    ///////////////////////////////////////
    // コンストラクタです。
    public RscDownloadView(AvatarActivity a_activity)
    {
        mActivity   = a_activity;
        // スクリーン初期化/初期データ設定
        this.initScreen();
    }

    ///////////////////////////////////////
    // child viewを取得です。
    protected View findViewById(int a_view_id)
    {
        // Guards lookups made before initScreen has inflated the layout.
        if( mMyScreen == null)
        {
            return null;
        }
        return mMyScreen.findViewById(a_view_id);
    }

    ///////////////////////////////////////
    // viewを取得です。
    public View getView()
    {
        return mMyScreen;
    }


    ///////////////////////////////////////
    // スクリーンを初期化します。
    public void initScreen()
    {
        DebugManager.printLog("------------ initScreen -------------");
        // 各コントロールの生成
        mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_download,new FrameLayout(mActivity));
        // リソース系の初期化
        fitLayout();

        // 各コントロールの初期化
        this.i_oth_loading_progress = (BubbleProgressBar2)findViewById(R.id.i_oth_loading_progress);
        // Progress runs from 0 to 100, the same percent scale that setProgress uses for the text
        // and the rocket offset.
        this.i_oth_loading_progress.setMax(100);
        this.i_oth_loading_progress.setProgress(0);

        i_txt_loading_progress      = (TextView)findViewById(R.id.i_txt_loading_progress);
        i_txt_loading_progress.setText(mActivity.getString(R.string.f_loading_progress,0));

        i_txt_load_message          = (TextView)findViewById(R.id.i_txt_load_message);

        mActivity.setBackgroundAssetFilename(findViewById(R.id.i_bg_view), PC_ItemFolderPolicy.getImagePathLoginWithFileName("loading"));
        mActivity.setBackgroundAssetFilename(findViewById(R.id.i_lay_downloader), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bgi_information"));

        iv_rocket = (ImageView)mMyScreen.findViewById(R.id.i_img_rocket);
        // The cast requires the rocket's parent to be a FrameLayout; the left margin of these
        // params is the offset that setProgress moves.
        fllp_rocket = (FrameLayout.LayoutParams)iv_rocket.getLayoutParams();
    }


    ///////////////////////////////////////
    // 各ビューのサイズを画面幅に合わせて調整します。
    private void fitLayout()
    {

        // Factor from the 640-pixel design width to the real width. On a 1080-pixel screen it is
        // 1.6875, so the 640 x 1136 background becomes 1080 x 1917 after the int casts, and the
        // 512 x 38 bar becomes 864 x 64.
        float _scale_x = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

        // フルサイズにリサイズ
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_bg_view), (int)(640 * _scale_x), (int)(1136 * _scale_x));
        {

            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_scr_notice), (int)(556 * _scale_x), (int)(780 * _scale_x));

            // ダウンロードスクリーンのエリアです。
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,findViewById(R.id.i_lay_downloader), 0, 0, 0, (int)(5 * _scale_x), (int)(552 * _scale_x), (int)(222 * _scale_x));
            {
                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_oth_loading_progress), (int) (512 * _scale_x), (int) (38 * _scale_x));

                TextView _textview = (TextView) findViewById(R.id.i_txt_down_message);
                LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, _textview, 0, 0, 0, (int) (32 * _scale_x));
                // The size is given in raw pixels, so text grows by the same factor as the views
                // rather than by density or the user's font scale.
                _textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * _scale_x));

                _textview = (TextView) findViewById(R.id.i_txt_loading_progress);
                LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, _textview, 0, 0, 0, (int) (32 * _scale_x));
                _textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * _scale_x));

                LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_load_message), (int)(48 * _scale_x), (int)(44 * _scale_x));

            }

        }


    }


    ///////////////////////////////////////
    // ローディングのprogressを設定します。
    public void setProgress(int progress)
    {
        // Activityが生存している場合は差し替え
        if( (mActivity != null) && (!mActivity.isFinishing()) )
        {
            // Skips the update when the views were never set up.
            if( i_txt_loading_progress == null )
            {
                return;
            }
            i_txt_loading_progress.setText(mActivity.getString(R.string.f_loading_progress,progress));
            i_oth_loading_progress.setProgress(progress);

            // The rocket offset is three quarters of the screen width times the percent. At 1080
            // pixels and progress 40 this gives 1080 * 0.75 * 40 / 100 = 324 pixels from the left.
            int _progress_percent = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.75 * progress / 100.0);
            fllp_rocket.setMargins(_progress_percent,0,0,0);
            // Assigning the params again is what makes the view lay out at the new margin.
            iv_rocket.setLayoutParams(fllp_rocket);
        }
    }


}
