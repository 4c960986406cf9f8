/*
 * Shows a notice screen after a login error: a scaled layout over a background image loaded from
 * the login image folder. The support button opens InquiryActivity, and both the close button and
 * the back key just finish the activity.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

/* *****************************************************************
 * LoginErrorActivity
 ***************************************************************** */

public class LoginErrorActivity extends AbsoluteActivity {

    // -------------------------------------------------------------------
    // Public Functions
    // -------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugManager.printLog("---------- LoginErrorActivity onCreate ------------");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.scr_act_login_error);
        // Sizes are fixed against the 640x1136 design before the background image is assigned to
        // the resized background view.
        _fitLayout();
        
        this.setBackgroundAssetFilename(
            this.findViewById(R.id.i_lay_background),
            PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5")
        );
    }
    
    // =====================================================
    // EVENTS ( View Interface )
    // =====================================================
    public void openSupport(View v){
        // Starts the inquiry screen on top and leaves this notice open underneath, so coming back
        // returns here.
        startActivity(new Intent(getBaseContext(), InquiryActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling the parent, so any back handling in AbsoluteActivity is skipped
        // and no result code is set.
        finish();
    }

    /**
     * Called by the close button with the same effect as back: it finishes and sets no result.
     */
    public void confirmClose(View v){
        finish();
    }

    // -------------------------------------------------------------------
    // Private Functions
    // -------------------------------------------------------------------
    private void _fitLayout() {
        // for resolve scale
        final float a = (PC_Variables.getDisplayMetrics(this).screenWidth / 640f);
        
        // == background
        LayoutUtil.setSize(
            LayoutUtil.LayoutType.FRAME,
            this.findViewById(R.id.i_lay_background),
            (int)(640f * a), (int)(1136f * a)
        );
        // == support
        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.LINEAR,
            this.findViewById(R.id.i_btn_support),
            -100000, (int)(18f*a),
            (int)(94f*a), (int)(78f*a)
        );
        // == note
        LayoutUtil.setSize(
            LayoutUtil.LayoutType.LINEAR,
            this.findViewById(R.id.i_scr_notice),
            (int)(564f * a), (int)(698f * a)
        );
        // == confirm close
        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.LINEAR,
            this.findViewById(R.id.i_btn_close),
            -100000, (int)(18f*a),
            (int)(350f*a), (int)(86f * a)
        );
    }
}
