/*
 * Lets the user choose one online status (1 to 5) and one offline status (6 to 8) and stores the
 * pair through SettingThread. initList fetches the current pair and copies it into both the
 * selected and the saved fields. Taps go through handleButtons and onClickStatus, which update a
 * selected field, redraw the check marks and send the pair at once. Server callbacks move onto the
 * UI thread with runOnUiThread before they touch fields or views. refreshStatus shows
 * checkImage[status - 1], so getBody must fill that array before any status is drawn.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class SettingGachaRoomHandler extends AbstractBaseListUIHandler {

    /**
     * Base text size in design pixels. fitLayout multiplies it by mFactorSW, so with a factor of
     * 2.0 the text is set to 50 px.
     */
    private static final int FONT_SIZE = 25;

    /**
     * Status codes sent to and received from the server. Online codes run 1 to 5 and offline codes
     * 6 to 8. Each code minus one is the index of its check image in checkImage, so these values
     * and the order of the lookups in getBody must stay in step.
     */
    public static final int STATUS_ONLINE_ONLINE = 1;
    public static final int STATUS_ONLINE_SASOTTE = 2;
    public static final int STATUS_ONLINE_BUSY = 3;
    public static final int STATUS_ONLINE_SECRET = 4;
    public static final int STATUS_ONLINE_OFFLINE = 5;
    public static final int STATUS_OFFLINE_OFFLINE = 6;
    public static final int STATUS_OFFLINE_BUSY = 7;
    public static final int STATUS_OFFLINE_SECRET = 8;

    /**
     * Statuses the check marks show. They keep these defaults until getGachaRoomStatus succeeds,
     * and a tap changes them before the server has confirmed the change.
     */
    private int selected_online_status = STATUS_ONLINE_SECRET;
    private int selected_offline_status = STATUS_OFFLINE_SECRET;

    /**
     * Last statuses known to be stored on the server, restored when a save fails.
     */
    private int saved_online_status = STATUS_ONLINE_SECRET;
    private int saved_offline_status = STATUS_OFFLINE_SECRET;

    /**
     * One check mark per status, indexed by status minus one. Slots 0 to 4 are the online rows and
     * slots 5 to 7 the offline rows. Entries stay null until getBody runs.
     */
    private ImageView[] checkImage = new ImageView[8];

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_gacharoom);
    }

    @Override
    public View getBody(View inflatedLayout) {
        setBackgroundColor(-855310);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        // Slide-in played on entry; onBackPressed plays the mirror slide on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        final int resId = R.layout.bdy_setting_gacharoom;
        // The throwaway FrameLayout parent with attachToRoot false lets the layout params be
        // parsed for a FrameLayout while the returned view stays detached.
        FrameLayout inflatedLayoutMine = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(resId, new FrameLayout(getBaseContext()), false);
        fitLayout(inflatedLayoutMine);

        // The i-th lookup fills checkImage[i], which refreshStatus reaches as status - 1. For
        // example STATUS_OFFLINE_BUSY (7) lands on index 6, which is i_img_check_offline_2.
        int i = 0;
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_online_1);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_online_2);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_online_3);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_online_4);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_online_5);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_offline_1);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_offline_2);
        checkImage[i++] = (ImageView) inflatedLayoutMine.findViewById(R.id.i_img_check_offline_3);

        return inflatedLayoutMine;
    }

    @Override
    public void initList(ListView listView, Bundle argument) {
        // Only the server fetch happens here; the list view and the arguments are not used.
        getGachaRoomStatus();
    }

    @Override
    public boolean handleButtons(View v) {

        // Each row is its own click target, and the boolean tells onClickStatus which selected
        // field to update. These rows return true and any other view id returns false.
        switch (v.getId()) {
            // online
            case R.id.i_layout_gacharoom_online_1:
            case R.id.i_layout_gacharoom_online_2:
            case R.id.i_layout_gacharoom_online_3:
            case R.id.i_layout_gacharoom_online_4:
            case R.id.i_layout_gacharoom_online_5:
                onClickStatus(v.getId(), true);
                return true;

            // offline
            case R.id.i_layout_gacharoom_offline_1:
            case R.id.i_layout_gacharoom_offline_2:
            case R.id.i_layout_gacharoom_offline_3:
                onClickStatus(v.getId(), false);
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean handlePopupButtons(View view, int cancelId, Object object) {
        boolean flg = false;

        // Only the dialog built after a failed fetch uses 48783, so dismissing it leaves the
        // screen. The dialog for a failed save uses 0, so the screen stays open.
        if (cancelId == 48783) {

            // 戻る
            onBackPressed();
            flg = true;
        }

        return flg;
    }

    @Override
    public boolean onBackPressed() {
        // finish runs before overridePendingTransition so the exit slide applies to this closing
        // screen. Returning true reports the back press as handled.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public void finalize() {}

    @Override
    public View getHeader() {return null;}

    @Override
    public View getTop() {return null;}

    @Override
    public View getBottom() {return null;}

    @Override
    public View getFooter() {return null;}

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID operation, Object... param) {}

    /**
     * Fetches the stored pair. The loader is shown after the request is handed to SettingThread
     * and is hidden in the callback whatever the result.
     */
    private void getGachaRoomStatus() {

        SettingThread.getGachaRoomStatus(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {

                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // On success both the selected and the saved fields take the server
                        // values, so a later failed save falls back to them.
                        if (result.success == true) {
                            // The result data must be a SettingGachaRoomStatusResultData; any
                            // other type throws ClassCastException here.
                            SettingM.SettingGachaRoomStatusResultData data = (SettingM.SettingGachaRoomStatusResultData)result.getResultData();

                            selected_online_status = data.online;
                            selected_offline_status = data.offline;
                            saved_online_status = data.online;
                            saved_offline_status = data.offline;

                            // Server values outside 1 to 8 would make refreshStatus index outside
                            // checkImage.
                            refreshStatus();
                        }
                        else {
                            runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    // Cancel id 48783 matches the check in handlePopupButtons,
                                    // which closes the screen when this dialog is dismissed.
                                    Bundle bndErr = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 48783);
                                    showDialog(58764, bndErr);
                                }
                            });
                        }

                        showLoading(false, "");
                    }
                });
            }
        });

        showLoading(true, "");
    }

    /**
     * Sends the selected pair. Both values are copied into finals first, so the callback records
     * what was actually sent even if another tap changes the selected fields while the request is
     * in flight.
     */
    private void setGachaRoomStatus() {
        final int sent_online_status = selected_online_status;
        final int sent_offline_status = selected_offline_status;
        SettingThread.setGachaRoomStatus(selected_online_status, selected_offline_status, new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        boolean result_succ = result.success;

                        // Success only advances the saved pair; onClickStatus has already put the
                        // check marks in place.
                        if (result_succ) {
                            saved_online_status = sent_online_status;
                            saved_offline_status = sent_offline_status;
                        }
                        else {
                            // The selection falls back to the last saved pair and the marks are
                            // redrawn before the error dialog. For example, a tap that moves the
                            // online mark from 4 to 2 and then fails puts it back on 4.
                            selected_online_status = saved_online_status;
                            selected_offline_status = saved_offline_status;
                            refreshStatus();
                            // Cancel id 0 does not match the check in handlePopupButtons, so
                            // dismissing this dialog keeps the screen open.
                            Bundle bndErr = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 0);
                            showDialog(58764, bndErr);
                        }

                        // The loader is hidden whatever the outcome. On failure the checks return
                        // to the last saved statuses.
                        showLoading(false, "");
                    }
                });
            }
        });

        showLoading(true, "");
    }

    private void fitLayout(FrameLayout inflatedLayoutMine) {

        // Every size below is a design value times mFactorSW, truncated by the int cast. For
        // example 25 * 1.5 = 37.5 becomes 37 px.
        final int FONT_SIZE_32 = (int)((float)FONT_SIZE * mFactorSW);

        {
            TextView txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_message);
            // COMPLEX_UNIT_PX makes the scaled number a raw pixel size rather than sp, so the
            // system font scale is not applied on top of it.
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            // Headings and row labels share the scaled font size. Headings get LINEAR margins, and
            // row labels get FRAME margins with a scaled indent of 82.
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txt, (int)(23 * mFactorSW), (int)(20 * mFactorSW), (int)(23 * mFactorSW), 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_status_online);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txt, (int)(23 * mFactorSW), (int)(41 * mFactorSW), (int)(23 * mFactorSW), (int)(23 * mFactorSW));

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_online_setting_1);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_online_setting_2);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_online_setting_3);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_online_setting_4);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_online_setting_5);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_status_offline);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txt, (int)(23 * mFactorSW), (int)(41 * mFactorSW), (int)(23 * mFactorSW), (int)(23 * mFactorSW));

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_offline_setting_1);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_offline_setting_2);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);

            txt = (TextView)inflatedLayoutMine.findViewById(R.id.i_txt_gacharoom_offline_setting_3);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)FONT_SIZE_32);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt, (int)(82 * mFactorSW), 0, 0, 0);
        }

        {
            View layout;
            // Each row icon gets a scaled margin of 41 and a 25 by 25 size. The check marks below
            // get 41 in a different argument slot and a 26 by 22 size.
            int rightMerge = (int)(41 * mFactorSW);
            int NONE = -100000;

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_online_1);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_online_2);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_online_3);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_online_4);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_online_5);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_offline_1);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_offline_2);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_gacharoom_offline_3);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, rightMerge, NONE, NONE, NONE, (int)(25 * mFactorSW), (int)(25 * mFactorSW));

            rightMerge = (int)(41 * mFactorSW);

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_online_1);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_online_2);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_online_3);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_online_4);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_online_5);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_offline_1);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_offline_2);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));

            layout = inflatedLayoutMine.findViewById(R.id.i_img_check_offline_3);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, NONE, NONE, rightMerge, NONE, (int)(26 * mFactorSW), (int)(22 * mFactorSW));
        }

        {
            // Every row and the bottom strip share one height of 84 scaled units, for example 126
            // px at a factor of 1.5.
            int rowHeight = (int)(84 * mFactorSW);

            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_online_1), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_online_2), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_online_3), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_online_4), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_online_5), rowHeight);

            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_offline_1), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_offline_2), rowHeight);
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_layout_gacharoom_offline_3), rowHeight);

            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, inflatedLayoutMine.findViewById(R.id.i_lay_bottom), rowHeight);
        }
    }

    /**
     * Maps a row id to its status code, and unknown ids return with no change. A tap on the row
     * that is already selected sends nothing, so repeated taps make no requests.
     */
    private void onClickStatus(int id, boolean online) {
        int status = 0;

        switch (id) {
            case R.id.i_layout_gacharoom_online_1:
                status = STATUS_ONLINE_ONLINE;
                break;
            case R.id.i_layout_gacharoom_online_2:
                status = STATUS_ONLINE_SASOTTE;
                break;
            case R.id.i_layout_gacharoom_online_3:
                status = STATUS_ONLINE_BUSY;
                break;
            case R.id.i_layout_gacharoom_online_4:
                status = STATUS_ONLINE_SECRET;
                break;
            case R.id.i_layout_gacharoom_online_5:
                status = STATUS_ONLINE_OFFLINE;
                break;
            case R.id.i_layout_gacharoom_offline_1:
                status = STATUS_OFFLINE_OFFLINE;
                break;
            case R.id.i_layout_gacharoom_offline_2:
                status = STATUS_OFFLINE_BUSY;
                break;
            case R.id.i_layout_gacharoom_offline_3:
                status = STATUS_OFFLINE_SECRET;
                break;
            default:
                return;
        }

        // The mark moves before the request is sent, and setGachaRoomStatus moves it back if the
        // server refuses.
        if (online == true) {
            if (status != selected_online_status) {
                selected_online_status = status;
                refreshStatus();
                setGachaRoomStatus();
            }
        }
        else {
            if (status != selected_offline_status) {
                selected_offline_status = status;
                refreshStatus();
                setGachaRoomStatus();
            }
        }
    }

    /**
     * Hides every check mark, then shows the two for the selected pair. The loop tolerates null
     * slots, but the last two lines need getBody to have run and both statuses to be within 1 to
     * 8.
     */
    private void refreshStatus() {
        for (int i = 0; i < checkImage.length; i++) {
            if (checkImage[i] != null)
                checkImage[i].setVisibility(View.GONE);
        }

        // STATUS_ONLINE_SECRET (4) shows checkImage[3], and STATUS_OFFLINE_SECRET (8) shows
        // checkImage[7].
        checkImage[selected_online_status - 1].setVisibility(View.VISIBLE);
        checkImage[selected_offline_status - 1].setVisibility(View.VISIBLE);
    }
}
