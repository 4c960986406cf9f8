/*
 * Lets the user choose a notification mute window as two whole hours, a start and an end, and
 * saves it to the server. initList restores the NotiSettingsM from the saved-instance bundle,
 * _setUIdata parses its "HH:MM" strings into startHour and endHour, and displayTime shows them.
 * After loading, each change goes through calculTime, which wraps the hour within 0–23 and marks
 * the screen edited. A tap steps once through handleButtons, and a long press starts a
 * ContinuouslyUp task that steps every 100 ms until the finger lifts. saveMuteTime writes the
 * hours back into the model, sends it with SettingThread.updatePushNotice and, on success, returns
 * it to the caller as the "pushdata" result extra.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.service.startup.NotiSettingsM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.view.CCNEditText;

public class SettingPushMuteTimeHandler extends AbstractBaseListUIHandler{

    /**
     * Both defaults are 0, so a missing or unreadable setting shows equal start and end, which
     * displayTime renders with the mute-none label.
     */
    private static final int    DEFAULT_END_TIME    = 0;
    private static final int    DEFAULT_START_TIME  = 0;

    /**
     * Selects which hour calculTime and ContinuouslyUp change; compared with == as plain booleans.
     */
    public static final boolean TYPE_START = true;
    public static final boolean TYPE_END = false;

    /**
     * Base text size in layout units; fitLayout multiplies it by mFactorSW and applies it in
     * pixels.
     */
    public static final int     FONT_SIZE           = 25;

    private TextView titleTimeStart;
    private TextView titleTimeEnd;

    /**
     * The most recently started repeat task; each picker's touch listener cancels it when the
     * finger lifts.
     */
    private ContinuouslyUp upper;
    private Button         btnStartUp;
    private Button         btnStartDown;
    private Button         btnEndUp;
    private Button         btnEndDown;
    private Button         saveBtn;
    private CCNEditText          selStartView;
    private CCNEditText          selEndView;


    /**
     * Set only from the saved-instance bundle under "pushdata"; saveMuteTime writes the chosen
     * hours into it and hands it back as the result.
     */
    private NotiSettingsM smodel        = null;

    /**
     * True while there are unsaved changes or defaults were substituted on load; it makes close
     * and back ask for confirmation. It turns false only after a clean parse or a successful save.
     */
    private boolean      isEdited       = false;
    private int          startHour      = DEFAULT_START_TIME;
    private int          endHour        = DEFAULT_END_TIME;

    private Intent       intent         = new Intent();
    /**
     * Static, so it is shared by every instance; saveMuteTime sets it and the save callback reads
     * it to decide whether to finish.
     */
    private static boolean    isExit         = false;
    /**
     * Set after a successful save; onBackPressed with no pending edits uses it to choose between
     * RESULT_OK with the model and RESULT_CANCELED.
     */
    private boolean      serverSaved    = false;

    @Override
    public Bitmap getTitleBitmap() {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.bgi_title_edit_push);
        return bmp;
    }

    @Override
    public View getBody(View baseLayout) {

        setBackgroundColor(0xFFF2F2F2);

        // The throwaway LinearLayout parent with attachToRoot false lets the root's layout
        // attributes resolve without attaching the view anywhere.
        LinearLayout linearBody = (LinearLayout) LayoutInflater.from(this.getBaseContext()).inflate(R.layout.bdy_setting_push_mute, new LinearLayout(this.getBaseContext()), false);
        fitLayout(linearBody);


        // saveBtn is assigned only here, and _setUIdata calls setEnabled on it, so getBody needs
        // to have run before initList.
        saveBtn = (Button) linearBody.findViewById(R.id.i_btn_save);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, saveBtn,(int)( mFactorSW * 308), (int)(mFactorSW * 90));
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing false saves but keeps the screen open.
                saveMuteTime(false);
            }
        });

        return linearBody;
    }

    /**
     * No list items are handled on this screen.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void initList(ListView mlstView, Bundle saveInstanceState) {

        // With no saved state smodel keeps its null value.
        if (saveInstanceState != null) {

            smodel = (NotiSettingsM) saveInstanceState.getSerializable("pushdata");

        }

        mBtnHeaderBack.setVisibility(View.VISIBLE);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // These lookups go through the activity rather than the linearBody built in getBody.
        titleTimeStart = (TextView) findViewById(R.id.time_start);
        titleTimeEnd = (TextView) findViewById(R.id.time_end);
        selStartView = (CCNEditText) findViewById(R.id.i_img_picker_mid_start);
        selEndView = (CCNEditText) findViewById(R.id.i_img_picker_mid_end);
        btnStartUp = (Button) findViewById(R.id.i_btn_picker_top_start);
        btnStartDown = (Button) findViewById(R.id.i_btn_picker_btm_start);
        btnEndUp = (Button) findViewById(R.id.i_btn_picker_top_end);
        btnEndDown = (Button) findViewById(R.id.i_btn_picker_btm_end);

        _setUIdata();

        _initBtn();

    }

    /**
     * Falls back to 0 and 0 when the model is null, when either string is empty or shorter than 4
     * characters, when either lacks a ':', or when parsing throws. Each fallback marks the screen
     * edited, so leaving it asks before discarding.
     */
    private void _setUIdata() {
        if (smodel == null || TextUtils.isEmpty(smodel.pushngstart) || TextUtils.isEmpty(smodel.pushngend)
                || smodel.pushngstart.length() < 4 || smodel.pushngend.length() < 4) {
            startHour = DEFAULT_START_TIME;
            endHour = DEFAULT_END_TIME;
            saveBtn.setEnabled(true);
            isEdited = true;
        } else {
            try {
                String[] startTime = smodel.pushngstart.split(":");
                String[] endTime = smodel.pushngend.split(":");
                if (startTime.length < 2 || endTime.length < 2) {
                    startHour = DEFAULT_START_TIME;
                    endHour = DEFAULT_END_TIME;
                    saveBtn.setEnabled(true);
                    isEdited = true;
                } else {
                    // Only the hour field is read and the minutes are dropped. For example,
                    // "07:30" gives 7, which saveMuteTime later writes back as "07:00".
                    startHour = Integer.parseInt(startTime[0]);
                    endHour = Integer.parseInt(endTime[0]);
                    isEdited = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                startHour = DEFAULT_START_TIME;
                endHour = DEFAULT_END_TIME;
                isEdited = true;
            }
        }
        displayTime();
    }



    /**
     * Formats each hour as "%02d:00", so 7 becomes "07:00". The value goes to both the picker
     * field and the row title.
     */
    void displayTime() {

        String tmp = String.format(Locale.getDefault(), "%02d:00", startHour);
        selStartView.setText(tmp);
        titleTimeStart.setText(tmp);
        tmp = String.format(Locale.getDefault(), "%02d:00", endHour);
        selEndView.setText(tmp);
        titleTimeEnd.setText(tmp);

        // Equal hours mean no mute window, so the row titles switch to the none label while the
        // picker fields keep showing the digits.
        if (startHour == endHour) {
            titleTimeStart.setText(R.string.l_setting_push_mute_none);
            titleTimeEnd.setText(R.string.l_setting_push_mute_none);
        }
    }

    /**
     * Wires long presses on the four picker buttons to start repeat tasks stepping +1 or -1.
     * Returning false from each onTouch leaves the event to the button's own click and long-click
     * handling.
     */
    void _initBtn() {
        btnStartUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true from onLongClick consumes the long press after the task starts.
                upper = new ContinuouslyUp(TYPE_START, 1);
                upper.execute();
                return true;
            }
        });
        btnStartUp.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger stops the repeat. cancel(true) also interrupts the task's
                // sleep, which ends its loop through the InterruptedException branch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                    }
                }
                return false;
            }
        });
        btnStartDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                upper = new ContinuouslyUp(TYPE_START, -1);
                upper.execute();
                return true;
            }
        });
        btnStartDown.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                    }
                }
                return false;
            }
        });
        btnEndUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                upper = new ContinuouslyUp(TYPE_END, 1);
                upper.execute();
                return true;
            }
        });
        btnEndUp.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                    }
                }
                return false;
            }
        });
        btnEndDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                upper = new ContinuouslyUp(TYPE_END, -1);
                upper.execute();
                return true;
            }
        });
        btnEndDown.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                    }
                }
                return false;
            }
        });
    }

    /**
     * A single tap on a picker button steps its hour once and redraws. Other ids return false so
     * they are left to other handling.
     */
    @Override
    public boolean handleButtons(View v) {

        if (v.getId() == R.id.i_btn_picker_top_start) {
            calculTime(TYPE_START, 1);
            displayTime();
            return true;
        }
        if (v.getId() == R.id.i_btn_picker_btm_start) {
            calculTime(TYPE_START, -1);
            displayTime();
            return true;
        }
        if (v.getId() == R.id.i_btn_picker_top_end) {
            calculTime(TYPE_END, 1);
            displayTime();
            return true;
        }
        if (v.getId() == R.id.i_btn_picker_btm_end) {
            calculTime(TYPE_END, -1);
            displayTime();
            return true;
        }

        return false;
    }

    /**
     * Wraps by resetting to the opposite end rather than by modulus: 23 + 1 = 24 becomes 0, and 0
     * - 1 = -1 becomes 23. This matches the steps of +1 and -1, the only values passed here.
     */
    void calculTime(boolean type, int puls_hour) {
        if (type == TYPE_START) {
            startHour += puls_hour;
            if (startHour < 0) {
                startHour = 23;
            }
            if (startHour > 23) {
                startHour = 0;
            }
        } else {
            endHour += puls_hour;
            if (endHour < 0) {
                endHour = 23;
            }
            if (endHour > 23) {
                endHour = 0;
            }
        }
        // Every step enables save and marks the screen edited, even when the hour returns to its
        // loaded value.
        _checkSaveButtonEnable();
    }

    /**
     * No UI actions are handled here.
     */
    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
    }

    /**
     * This screen supplies none of the optional header, footer, top or bottom views.
     */
    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    /**
     * Saves without closing, as the on-screen save button does.
     */
    @Override
    public boolean onSavePressed() {
        saveMuteTime(false);
        return true;
    }

    /**
     * With unsaved edits this shows a discard prompt under id 37676, and handlePopupButtons closes
     * the screen only on its positive button.
     */
    @Override
    public boolean onClosePressed() {
        if(isEdited){
            showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, 37676));
        }else{
            closeActivity();
        }
        return true;
    }

    /**
     * With unsaved edits this offers save-and-close under id 37723. Without them, it returns the
     * model as RESULT_OK only if a save succeeded earlier; otherwise it returns RESULT_CANCELED.
     */
    @Override
    public boolean onBackPressed() {
        if(isEdited){
            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_save_and_close), getString(R.string.m_want_to_cancel_push), 2, 37723));
        }else{
            if(serverSaved){
                intent.putExtra("pushdata", smodel);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
        // This runs in every branch, including the one that only shows the dialog.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    /**
     * Id 37723 is handled fully here: positive saves with isEnd true, and any other button cancels
     * and finishes. For id 37676 a positive tap closes the screen, but the call still falls
     * through to the base handler, as every other id does.
     */
    @Override
    public boolean handlePopupButtons(View view, int dialogId, Object arg) {
        if(dialogId == 37723){
            if(view.getId() == R.id.i_btn_positive){
                saveMuteTime(true);
            }else{
                setResult(Activity.RESULT_CANCELED);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }
            return true;
        }else if(dialogId == 37676){
            if(view.getId() == R.id.i_btn_positive){
                closeActivity();
            }
        }
        return super.handlePopupButtons(view, dialogId, arg);
    }

    /**
     * The hours are written into smodel before the request starts, so the model holds the new
     * values whether or not the save succeeds. The isEnd flag travels to the callback through the
     * static isExit.
     */
    public void saveMuteTime(boolean isEnd){
        isExit = isEnd;
        smodel.pushngstart = String.format(Locale.getDefault(), "%02d:00", startHour);
        smodel.pushngend = String.format(Locale.getDefault(), "%02d:00", endHour);
        SettingThread.updatePushNotice(smodel, new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {

                // The callback may arrive off the main thread, so view and result updates are
                // posted to the UI thread.
                SettingPushMuteTimeHandler.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(result.success){
                            // The saved model is also stored on the director's start-up auth when
                            // one exists, so the new settings are shared there.
                            if(PocketColonyDirector.getInstance().getStartUpAuth() != null) PocketColonyDirector.getInstance().getStartUpAuth().notiSettings = smodel;
                            intent.putExtra("pushdata", smodel);
                            setResult(Activity.RESULT_OK, intent);
                            // Only the save-and-close path finishes here; the result has already
                            // been set, so the caller receives RESULT_OK with the model.
                            if(isExit){
                                finish();
                            }
                            serverSaved = true;
                            saveBtn.setEnabled(false);
                            isEdited = false;
                        }else{
                            // On failure an error dialog appears, and isEdited and the enabled
                            // save button stay as they were, so the user can retry.
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                        showLoading(false, "");
                    }
                });
            }
        });
        // The loading indicator is shown after the request is started; the callback hides it on
        // both success and failure.
        showLoading(true, "");
    }

    void showCompleteDialog(){

    }
    /**
     * Enables save unconditionally; no comparison with the loaded hours is made.
     */
    private void _checkSaveButtonEnable(){
        saveBtn.setEnabled(true);
        isEdited = true;
    }

    /**
     * Repeats a one-hour step while a picker button is held. doInBackground only sleeps and
     * signals, and onProgressUpdate, which AsyncTask runs on the main thread, changes the hour and
     * the views. At 100 ms a step, a full 24-hour cycle takes about 2.4 seconds.
     */
    public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {

        /**
         * Same meaning as calculTime's arguments: which hour to change and the step of +1 or -1.
         */
        boolean type       = false;
        int     puls_hour  = 0;

        private static final int INTERVAL = 100;

        public ContinuouslyUp(boolean type, int puls_hour) {
            this.type = type;
            this.puls_hour = puls_hour;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The loop ends either when the task is cancelled or when the sleep is interrupted by
            // cancel(true).
            while (!isCancelled()) {
                try {
                    Thread.sleep(INTERVAL); // 適当な値でスリープさせています。
                } catch (InterruptedException e) {
                    break;
                }
                publishProgress();
            }
            return null;
        }

        // 進行状況を表示します。
        @Override
        protected void onProgressUpdate(Void... progress) {
            // Safe for touching views because progress updates are delivered on the main thread.
            calculTime(type, puls_hour);
            displayTime();
        }
    }

    /**
     * Scales sizes, margins and text by mFactorSW. For example, with a factor of 1.5 the rows
     * become 129 px tall and the labels 37 px, since 25 × 1.5 = 37.5 truncates to 37. The
     * LinearLayout.LayoutParams casts require these views' parents to be LinearLayouts.
     */
    void fitLayout(View baseView){

        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.ll_setting_time_start),(int)(mFactorSW * 86));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.ll_setting_time_end),(int)(mFactorSW * 86));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.ll_setting_time_end),(int)(mFactorSW * 86));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.icn_line_2),(int)(mFactorSW * 30), -100000, -100000, -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.i_title_start),(int)(mFactorSW * 33), -100000, -100000, -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.i_title_end),(int)(mFactorSW * 33), -100000, -100000, -100000);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.time_start),-100000, -100000,(int)(mFactorSW * 33), -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.time_end),-100000, -100000,(int)(mFactorSW * 33), -100000);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.i_title_notice),(int)(mFactorSW * 33),(int)(mFactorSW * 15),(int)(mFactorSW * 33), -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.i_title_mid_start), -100000,(int)(mFactorSW * 3), -100000, (int)(mFactorSW * 7));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, baseView.findViewById(R.id.i_title_mid_end), -100000,(int)(mFactorSW * 3), -100000, (int)(mFactorSW * 7));

        ((TextView)baseView.findViewById(R.id.i_title_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.time_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.i_title_end)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.time_end)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.i_title_notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.i_title_mid_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));
        ((TextView)baseView.findViewById(R.id.i_title_mid_end)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * FONT_SIZE));

        // With a factor of 1.5, the arrow buttons become 375 × 115 px and the text fields 375 px
        // wide by 144 px tall.
        int arrowButtonHeight = (int)(mFactorSW * 77);
        int arrowButtonWidth = (int)(mFactorSW * 250);
        int textEditWidth = (int)(mFactorSW * 96);
        LinearLayout.LayoutParams params;

        EditText textStart = ((EditText)baseView.findViewById(R.id.i_img_picker_mid_start));
        textStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        // The text field takes arrowButtonWidth as its width and textEditWidth as its height.
        params = (LinearLayout.LayoutParams) textStart.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = textEditWidth;
        textStart.setLayoutParams(params);

        // btmStart holds the i_btn_picker_top_start button, and topStart below holds the bottom
        // one.
        Button btmStart = ((Button)baseView.findViewById(R.id.i_btn_picker_top_start));
        btmStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        params = (LinearLayout.LayoutParams) btmStart.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = arrowButtonHeight;
        btmStart.setLayoutParams(params);

        Button topStart = ((Button)baseView.findViewById(R.id.i_btn_picker_btm_start));
        topStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        params = (LinearLayout.LayoutParams) topStart.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = arrowButtonHeight;
        topStart.setLayoutParams(params);

        EditText textEnd = ((EditText)baseView.findViewById(R.id.i_img_picker_mid_end));
        textEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        params = (LinearLayout.LayoutParams) textEnd.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = textEditWidth;
        textEnd.setLayoutParams(params);

        // As on the start side, btmEnd is the top-end button and topEnd the bottom-end one.
        Button btmEnd = ((Button)baseView.findViewById(R.id.i_btn_picker_top_end));
        btmEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        params = (LinearLayout.LayoutParams) btmEnd.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = arrowButtonHeight;
        btmEnd.setLayoutParams(params);

        Button topEnd = ((Button)baseView.findViewById(R.id.i_btn_picker_btm_end));
        topEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 42));
        params = (LinearLayout.LayoutParams) topEnd.getLayoutParams();
        params.width = arrowButtonWidth;
        params.height = arrowButtonHeight;
        topEnd.setLayoutParams(params);
    }
    @Override
    public void finalize() {
    }

}
