/*
 * Asks the user to confirm logging out on a scaled notice screen with a background image from the
 * login image folder. The logout button opens a confirm dialog with request id 37714; its positive
 * button clears a friend-related preference, sends a logout log, logs out through ServiceLocator,
 * and finishes with result code 11. Support opens InquiryActivity, and back finishes without
 * logging out.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

/* *****************************************************************
 * LogoutActivity
 ***************************************************************** */

public class LogoutActivity extends AbsoluteActivity {

    // -------------------------------------------------------------------
    // Public Functions
    // -------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.scr_act_logout);
        // Scales the views to the screen width before the background asset is applied to the
        // resized background view.
        _fitLayout();
        
        this.setBackgroundAssetFilename(
            this.findViewById(R.id.i_lay_background),
            PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5")
        );
       
    }
    
    // =====================================================
    // EVENTS ( View Interface )
    // =====================================================
    public void confirmLogout(View v) {
        // Acts only on the logout button, so it does nothing if another view is wired to the same
        // handler.
        if(v.getId() == R.id.i_btn_logout){
            if ( this.isFinishing() == false ) {
                // 37714 is the request id that comes back as req_id in handlePopupButtons; the
                // dialog id 58787 is passed as given.
                showDialog(58787, NotificationDialog.makeBundle("", getString(R.string.m_logout), 2, 37714));
            }
        }
    }
    
    public void openSupport(View v){
        startActivity(new Intent(getBaseContext(), InquiryActivity.class));
    }
 

    @Override
    protected void handlePopupButtons(View v, int req_id, Object data) {
        switch(req_id) {
            // The logout only happens on the positive button; cancelling does nothing beyond the
            // parent's handling.
            case 37714: // REQ_LOGOUT
                if(v.getId() == R.id.i_btn_positive){
                    // The "pk_key_friend_more_than_10" preference is removed before logging out,
                    // so it does not carry over to the next account on this device.
                    ResourcesUtil.removePreference( "pk_key_friend_more_than_10" );
                    // The logout log is sent before doLogout, while the current session is still
                    // in place.
                    ServiceLocator.getInstance().sendLogoutLog(800);
                    ServiceLocator.getInstance().doLogout();

                    // Result code 11 tells the calling activity that the user logged out, unlike
                    // back, which finishes with no result.
                    setResult(11);
                    finish();
                }
                break;
        }
        // The parent handler runs for every req_id, including the cancelled logout.
        super.handlePopupButtons(v, req_id, data);
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen; it neither logs out nor sets a result code.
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
        // == scroller
        LayoutUtil.setSize(
            LayoutUtil.LayoutType.LINEAR,
            this.findViewById(R.id.i_scr_notice),
            (int)(564f * a), (int)(698f * a)
        );
        // == logout
        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.LINEAR,
            this.findViewById(R.id.i_btn_logout),
            -100000, (int)(18f*a),
            (int)(384f*a), (int)(102f * a)
        );
    }
}
