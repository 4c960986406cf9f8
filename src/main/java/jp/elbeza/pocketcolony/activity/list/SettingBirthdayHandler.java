/*
 * Drives a birthday-editing screen with a year/month/day picker (up/down buttons), three
 * visibility check boxes and a save button, filled from a profile model passed in the extras and
 * sent to the server on save. Taps and long-press repeats go through calculTime, which moves
 * startYear, startMonth and startDay within calendar and current-date bounds and rewrites the text
 * views; displayStarsign then recomputes the zodiac sign from the displayed month and day. Saving
 * copies the text fields into smodel and calls SettingThread. On success it returns the model as
 * an OK result and passes the sign id to the native side. Once the model's birthdaychanged flag is
 * set, a mask is shown and picker taps are ignored. Back and save can first raise confirmation
 * dialogs, whose answers come back through handlePopupButtons.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * initList relies on getBody having run first, because setUIData and initBtn write to the views
 * that getBody looks up.
 */
public class SettingBirthdayHandler extends AbstractBaseListUIHandler {
    // 定数
    private static final int CONST_NONE = 1;
    /**
     * These are the codes stored in smodel.birthdaypublicflag. setUIData maps 1, 2 and 9 to chk3,
     * chk2 and chk1, and saveBirthday maps the checked box back, so both places must keep the same
     * pairing.
     */
    private static final int CONST_WITH_FRIEND = 2;
    private static final int CONST_WITH_ALL = 9;

    // 星座種別
    private enum TYPE_STARSIGN {
        /**
         * Ordinal order matters: the ordinal of calculStarSign's result is the id saved in
         * smodel.starsignid, the index into signName and the offset added in setStarsignIcon.
         * SIGN_NONE must stay 0 and the signs must keep this order.
         */
        SIGN_NONE,
        SIGN_CAPRICONUS,
        SIGN_AQUARIUS,
        SIGN_PISCES,
        SIGN_ARIES,
        SIGN_TAURUS,
        SIGN_GEMINI,
        SIGN_CANCER,
        SIGN_LEO,
        SIGN_VIRGO,
        SIGN_LIBRA,
        SIGN_SCORPIUS,
        SIGN_SAGITTARIUS,
        /**
         * signName has 13 entries for ordinals 0 to 12, so SIGN_MAX has no name. calculStarSign
         * never returns it.
         */
        SIGN_MAX
    }

    private enum TYPE_DATE {
        /**
         * Selects the field calculTime changes. TYPE_NONE is only the default of
         * ContinuouslyUp.typeDate and matches no case, so calculTime given it changes no date but
         * still marks the birthday as edited.
         */
        TYPE_NONE,
        TYPE_YYYY,
        TYPE_MM,
        TYPE_DD,
    }

    // UI
    private TextView txtYear;
    private TextView txtMonth;
    private TextView txtDay;
    private TextView txtStarsign;
    /**
     * checkWatcher keeps exactly one of these checked after any tap. chk1, chk2 and chk3 stand for
     * the flags 9, 2 and 1.
     */
    private CheckBox chk1;
    private CheckBox chk2;
    private CheckBox chk3;
    private Button btnYearUp;
    private Button btnYearDown;
    private Button btnMonthUp;
    private Button btnMonthDown;
    private Button btnDayUp;
    private Button btnDayDown;
    private Button btnSave;
    /**
     * Shown when birthdaychanged is true, either on entry in setUIData or after a successful date
     * save in setResultModel.
     */
    private View layMask;
    /**
     * Base text size in px, scaled by mFactorSW in fitLayout.
     */
    private static final int FONT_SIZE = 25;

    // 値を長押ししたときに使用するTask
    private ContinuouslyUp upper;

    /**
     * Read from the extras under "modeldata", edited in place by saveBirthday, and sent back in
     * the result Intent under the same key.
     */
    private SettingM.MyProfileResultData smodel;

    // 値が変更されたか判断するフラグ
    private boolean isEditedBirthday = false;
    /**
     * Set after any successful server save. onBackPressed then returns RESULT_OK with smodel, even
     * after setResultModel has cleared isEditedBirthday.
     */
    private boolean serverSaved = false;

    // 現在設定中の年・月・日
    private int startYear = 0;
    /**
     * These start at 0 and are filled only from an 8-character birthdaystring. With no stored
     * birthday, the first year-up tap gives 1, which is clamped to 1900, and getMonthMaxDay uses
     * 31 while startMonth is still 0.
     */
    private int startMonth = 0;
    private int startDay = 0;
    // 年月日の設定最大年(今年)
    private int maxYear = 0;

    // 各月の最終日
    private int[] monthLastDay =
            {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    // 星座名（星座IDの順番で配列を格納しています）
    private String[] signName = {"なし",
            "やぎ座",
            "みずがめ座",
            "うお座",
            "おひつじ座",
            "おうし座",
            "ふたご座",
            "かに座",
            "しし座",
            "おとめ座",
            "てんびん座",
            "さそり座",
            "いて座"
    };

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... param) {
    }

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_edit_profile);
    }

    @Override
    public View getBody(View view) {
        // 背景色
        setBackgroundColor(0xFFf2f2f2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // With attachToRoot false, the throwaway parent only supplies LayoutParams; the inflated
        // view is returned unattached.
        LinearLayout uibody = (LinearLayout) inflater.inflate(R.layout.bdy_setting_birthday,
                new LinearLayout(getBaseContext()), false);


        txtYear = (TextView) uibody.findViewById(R.id.i_img_picker_mid_yyyy);
        txtMonth = (TextView) uibody.findViewById(R.id.i_img_picker_mid_mm);
        txtDay = (TextView) uibody.findViewById(R.id.i_img_picker_mid_dd);

        txtStarsign = (TextView) uibody.findViewById(R.id.i_txt_constellation);

        chk1 = (CheckBox) uibody.findViewById(R.id.i_chk_1);
        chk2 = (CheckBox) uibody.findViewById(R.id.i_chk_2);
        chk3 = (CheckBox) uibody.findViewById(R.id.i_chk_3);
        // Clicks on the boxes go to checkWatcher so the three boxes behave as one radio group.
        uibody.findViewById(R.id.i_chk_1).setOnClickListener(checkWatcher);
        uibody.findViewById(R.id.i_chk_2).setOnClickListener(checkWatcher);
        uibody.findViewById(R.id.i_chk_3).setOnClickListener(checkWatcher);

        btnYearUp = (Button) uibody.findViewById(R.id.i_btn_picker_top_year);
        btnYearDown = (Button) uibody.findViewById(R.id.i_btn_picker_btm_year);
        btnMonthUp = (Button) uibody.findViewById(R.id.i_btn_picker_top_mm);
        btnMonthDown = (Button) uibody.findViewById(R.id.i_btn_picker_btm_mm);
        btnDayUp = (Button) uibody.findViewById(R.id.i_btn_picker_top_dd);
        btnDayDown = (Button) uibody.findViewById(R.id.i_btn_picker_btm_dd);
        layMask = uibody.findViewById(R.id.i_lay_mask);

        btnSave = (Button) uibody.findViewById(R.id.i_btn_save);
        // Sizes are base px values times mFactorSW, e.g. 308 by 90 at a factor of 1.0 and 154 by
        // 45 at 0.5.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnSave,
                (int) (308 * mFactorSW), (int) (90 * mFactorSW));

        // Must come after the field lookups above, because fitLayout resizes the buttons and text
        // views through those fields.
        fitLayout(uibody);

        return uibody;
    }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public void initList(ListView list, Bundle extras) {
        if (extras != null) {
            // The same "modeldata" key is used when returning the result in onBackPressed and
            // setResultModel.
            smodel = (SettingM.MyProfileResultData) extras.getSerializable("modeldata");
        }

        // Slide-in animation for entering; the closing paths use the reverse slide.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // 最大年設定
        maxYear = Calendar.getInstance().get(Calendar.YEAR);

        // UIデータ設定
        setUIData();

        // Long-press repeat is wired only when the birthday has not been changed yet. A changed
        // birthday therefore cannot be stepped by holding a button, and handleButtons ignores taps
        // as well.
        if (!smodel.birthdaychanged) {
            initBtn();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void finalize() {
    }

    @Override
    public boolean handleButtons(View view) {
        if (view.getId() == R.id.i_btn_save) {
            // 保存ボタンが押されたとき
            String birthday = "" + txtYear.getText() + txtMonth.getText() + txtDay.getText();
            // The text views are concatenated into yyyyMMdd, e.g. "2001" + "04" + "09" gives
            // "20010409", and compared with the stored string. If they differ, a dialog with
            // request code 37685 is shown, and saveBirthday runs only when handlePopupButtons sees
            // the positive button.
            if (smodel != null && !TextUtils.isEmpty(smodel.birthdaystring)) {
                // 今変更された誕生日が元々登録された内容とちがう場合、確認ダイアログを表示させ、
                if (!birthday.equals(smodel.birthdaystring)) {
                    String message = getString(R.string.m_want_to_change_birthday, txtYear.getText().toString(), txtMonth.getText().toString(), txtDay.getText().toString());
                    showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_save_and_close), message, 2, 37685));
                    return false;
                }
            }

            // Reached when there is no stored birthday or the date is unchanged; only the
            // visibility flag may differ.
            saveBirthday(false);

        } else {
            // Once the birthday has been changed, picker taps are ignored.
            if (smodel.birthdaychanged) {
                return false;
            }

            // Each top button steps its field by +1 and each bottom button by -1.
            switch (view.getId()) {
                case R.id.i_btn_picker_top_year:
                    calculTime(TYPE_DATE.TYPE_YYYY, 1);
                    break;
                case R.id.i_btn_picker_btm_year:
                    calculTime(TYPE_DATE.TYPE_YYYY, -1);
                    break;
                case R.id.i_btn_picker_top_mm:
                    calculTime(TYPE_DATE.TYPE_MM, 1);
                    break;
                case R.id.i_btn_picker_btm_mm:
                    calculTime(TYPE_DATE.TYPE_MM, -1);
                    break;
                case R.id.i_btn_picker_top_dd:
                    calculTime(TYPE_DATE.TYPE_DD, 1);
                    break;
                case R.id.i_btn_picker_btm_dd:
                    calculTime(TYPE_DATE.TYPE_DD, -1);
                    break;
            }
            // Runs for every non-save view that gets past the guard, even ids not matched above,
            // recomputing the sign from the displayed month and day.
            displayStarsign();

        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // 変更があった場合は確認ダイアログを表示させる
        if (isEditedBirthday) {
            // Request code 37682 makes handlePopupButtons either save and then finish, or cancel
            // and finish.
            String message = getString(R.string.m_want_to_cancel_birthday, txtYear.getText().toString(), txtMonth.getText().toString(), txtDay.getText().toString());
            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_save_and_close), message, 2, 37682));

        } else {
            // 変更が無い場合は、画面を閉じる

            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            // Even with no pending edit, an earlier successful save must report OK so the caller
            // receives the updated model.
            if (serverSaved) {
                // サーバに保存したので仕方が無いから、OKにして帰ります
                Intent resultData = new Intent();
                resultData.putExtra("modeldata", smodel);
                setResult(Activity.RESULT_OK, resultData);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

        }

        return true;
    }

    @Override
    public boolean handlePopupButtons(View view, int requestCode, Object obj) {
        // On the 37682 dialog, any button other than positive finishes with RESULT_CANCELED and
        // returns at once, skipping the base handler. The positive button calls
        // saveBirthday(true), which finishes only after the server reports success; on failure the
        // screen stays open with an error dialog.
        if (requestCode == 37682) {
            // 編集中のデータを保存するか確認されたダイアログ
            if (view.getId() != R.id.i_btn_positive) {
                // 保存ボタンが押されていないからそのまま終了（結果はCancel）
                setResult(Activity.RESULT_CANCELED);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
                return true;
            }
            // 保存ボタンが押された。保存して終了。
            saveBirthday(true);
        } else if (requestCode == 37685 && view.getId() == R.id.i_btn_positive) {
            // 誕生日変更の確認ダイアログで保存が押された
            saveBirthday(false);
        }

        // Except on the cancel-and-exit path, the base handler also receives the popup click.
        return super.handlePopupButtons(view, requestCode, obj);
    }

    // UIデータ設定
    private void setUIData() {
        // ラジオボタン初期設定
        if (smodel == null) {
            chk3.setChecked(true);
        } else {
            // Unknown flag values fall back to chk3, the same as a null model.
            switch (smodel.birthdaypublicflag) {
                // なし
                case CONST_NONE:
                    chk3.setChecked(true);
                    break;
                // フレンドのみ
                case CONST_WITH_FRIEND:
                    chk2.setChecked(true);
                    break;
                // 全表示
                case CONST_WITH_ALL:
                    chk1.setChecked(true);
                    break;
                default:
                    chk3.setChecked(true);
                    break;
            }
        }

        // 表示データ設定
        if (smodel != null && !TextUtils.isEmpty(smodel.birthdaystring)) {
            // 誕生日設定 (yyyyMMdd形式)
            if (smodel.birthdaystring.length() == 8) {
                // Split at fixed positions: "19990307" gives "1999", "03" and "07" and start
                // values 1999, 3 and 7. A string of any other length leaves the fields and start
                // values untouched, and non-digit text makes parseInt throw NumberFormatException.
                String birthdaystr = smodel.birthdaystring;
                String tempStr;

                tempStr = birthdaystr.substring(0, 4);
                txtYear.setText(tempStr);
                startYear = Integer.parseInt(tempStr);

                tempStr = birthdaystr.substring(4, 6);
                txtMonth.setText(birthdaystr.substring(4, 6));
                startMonth = Integer.parseInt(tempStr);

                tempStr = birthdaystr.substring(6);
                txtDay.setText(birthdaystr.substring(6));
                startDay = Integer.parseInt(tempStr);

            }

            // 星座設定
            setStarsignIcon(smodel.starsignid);
            // The stored sign id and name are shown as they are. calculStarSign runs only after a
            // picker change or on save.
            txtStarsign.setText(smodel.starsignname);
        }

        // The mask covers the picker once the birthday has already been changed.
        if (smodel != null && smodel.birthdaychanged) {
            layMask.setVisibility(View.VISIBLE);
        } else {
            layMask.setVisibility(View.INVISIBLE);
        }
    }

    // 長押しで連続して値を増減させるリスナー設定
    private void initBtn() {
        // Each long press creates a new ContinuouslyUp, stores it in upper and starts it. The
        // touch listeners cancel whatever upper holds when the finger is released.
        btnYearUp.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_YYYY, 1);
            upper.execute();
            return true;
        });

        // Returning false leaves the event to the button, so click and long-click detection still
        // work. Only release or cancel stops the repeat; all six buttons share the one upper field.
        btnYearUp.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

        btnYearDown.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_YYYY, -1);
            upper.execute();
            return true;
        });

        btnYearDown.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

        // The month and day buttons follow the same long-press and release pattern as the year
        // buttons, each with its own field and step.
        btnMonthUp.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_MM, 1);
            upper.execute();
            return true;
        });

        btnMonthUp.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

        btnMonthDown.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_MM, -1);
            upper.execute();
            return true;
        });

        btnMonthDown.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

        btnDayUp.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_DD, 1);
            upper.execute();
            return true;
        });

        btnDayUp.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

        btnDayDown.setOnLongClickListener(v -> {
            upper = new ContinuouslyUp(TYPE_DATE.TYPE_DD, -1);
            upper.execute();
            return true;
        });

        btnDayDown.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (upper != null) {
                    upper.cancel(true);
                }
            }
            return false;
        });

    }

    /**
     * 値計算。
     *
     * @param type 値タイプ
     */
    private void calculTime(TYPE_DATE type, int calcul) {
        // Each branch clamps in a fixed order, rewrites the text views it touched, then re-clamps
        // the day to the month length. For example, 31 March stepped to April becomes 30 April.
        switch (type) {
            case TYPE_YYYY:
                // 年計算
                startYear += calcul;
                // Years are kept within 1900 to maxYear. Stepping past either end stays at the
                // bound and does not wrap.
                if (startYear < 1900) {
                    startYear = 1900;
                }

                // 今年以降に設定できない
                if (startYear > maxYear) {
                    startYear = maxYear;
                }

                txtYear.setText(String.valueOf(startYear));
                // A year change matters for February: 2000-02-29 stepped to 2001 becomes
                // 2001-02-28, because isLeapYear(2001) is false.
                int monthMaxDay = getMonthMaxDay();
                if (startDay > monthMaxDay) {
                    startDay = monthMaxDay;
                }
                txtDay.setText(String.format(Locale.getDefault(), "%02d", startDay));

                break;

            case TYPE_MM:
                // 月計算
                startMonth += calcul;
                // Months are kept within 1 to 12 without wrapping, so 12 plus 1 stays 12 and the
                // year is not changed.
                if (startMonth < 1) {
                    startMonth = 1;
                }
                if (startMonth > 12) {
                    startMonth = 12;
                }

                // ローカル時刻取得
                Calendar calendar = Calendar.getInstance();
                // 月は１ベースでないと一ヶ月足らなくなるため。
                int currentMonth = calendar.get(Calendar.MONTH) + 1;

                // 今年と同じの場合、別設定
                if (startYear == maxYear && startMonth > currentMonth) {
                    // In the current year, the month cannot go past the current month.
                    startMonth = currentMonth;
                }
                // Zero-padded so the text fits the yyyyMMdd layout, e.g. 3 becomes "03". The year
                // is not padded because it is at least 1900.
                txtMonth.setText(String.format(Locale.getDefault(), "%02d", startMonth));

                monthMaxDay = getMonthMaxDay();
                if (startDay > monthMaxDay) {
                    startDay = monthMaxDay;
                }
                txtDay.setText(String.format(Locale.getDefault(), "%02d", startDay));

                break;

            case TYPE_DD:
                // 日計算
                startDay += calcul;
                // Days stop at 1 and do not wrap into the previous month.
                if (startDay < 1) {
                    startDay = 1;
                }

                // 現時点より前に設定
                Calendar today = Calendar.getInstance();
                int currentDay = today.get(Calendar.DATE);
                // When the year is the current year, the day is capped at today's day of the
                // month; for example, on the 15th a value of 20 becomes 15.
                if (startYear == maxYear && startDay > currentDay) {
                    startDay = currentDay;
                }

                // 該当の月の最終日までしか設定できない
                monthMaxDay = getMonthMaxDay();
                // The month-length cap runs last, so it wins over the current-date cap.
                if (startDay > monthMaxDay) {
                    startDay = monthMaxDay;
                }
                txtDay.setText(String.format(Locale.getDefault(), "%02d", startDay));

                break;
        }

        // Every call marks the birthday edited and enables save, even when clamping leaves the
        // value unchanged.
        isEditedBirthday = true;
        btnSave.setEnabled(true);
    }

    /**
     * Reads the text views rather than the start fields, so it must run after calculTime has
     * updated them.
     */
    private void displayStarsign() {
        TYPE_STARSIGN starsignType = calculStarSign();
        String starsignName = getSignname(starsignType);
        txtStarsign.setText(starsignName);
        setStarsignIcon(starsignType.ordinal());
    }

    /**
     * 各月の最終日（閏年も考慮）
     *
     * @return 最終日
     */
    private int getMonthMaxDay() {
        // startMonth 1..12 indexes the table as month minus one; with no month set yet the longest
        // month length is used. February gets one extra day in leap years, e.g. 2000 gives 29.
        int maxDay = startMonth < 1 ? 31 : monthLastDay[startMonth - 1];
        if (startMonth == 2 && isLeapYear(startYear)) {
            maxDay++;
        }
        return maxDay;
    }

    private void setStarsignIcon(int starsignid) {
        // 星座アイコンは星座IDの順にリソースが並んでいる
        int res = 2131166768;
        Drawable icon;
        res += starsignid;
        icon = getBaseContext().getResources().getDrawable(res);
        // The bounds are a scaled 47-wide by 42-high box starting 5 units to the left.
        // setCompoundDrawables uses these bounds as given, not the drawable's intrinsic size.
        icon.setBounds((int) (-5 * mFactorSW), 0, (int) (42 * mFactorSW), (int) (42 * mFactorSW));
        txtStarsign.setCompoundDrawables(icon, null, null, null);
    }

    // 誕生日保存
    private void saveBirthday(boolean isExit) {
        // 保存前のデータの整合性チェック
        // 変更済みの場合（反映済みの場合）は、不正なデータがあるはずでないため、チェックしなくていい。
        if (!smodel.birthdaychanged) {
            // 変更されたデータを保存用データに置き換え
            smodel.birthdaystring = "" + txtYear.getText() + txtMonth.getText() + txtDay.getText();
            // The sign id is recomputed from the text views. This stored id is the one later sent
            // to the native side as JSON.
            smodel.starsignid = calculStarSign().ordinal();
        }

        // チェック状態設定
        if (chk1.isChecked()) {
            // If no box is checked, the previous flag is kept.
            smodel.birthdaypublicflag = CONST_WITH_ALL;
        } else if (chk2.isChecked()) {
            smodel.birthdaypublicflag = CONST_WITH_FRIEND;
        } else if (chk3.isChecked()) {
            smodel.birthdaypublicflag = CONST_NONE;
        }

        // The request goes through SettingThread. The loading indicator is turned on right after
        // this call and off again in the callback.
        SettingThread.updateProfileInfoWithBirth(smodel, new PocketColonyListener(getActivity(), false) {
            @Override
            protected void onComplete(JsonResultModel result, Object extra) {
                // View and dialog work from the callback is posted to the UI thread.
                SettingBirthdayHandler.this.runOnUiThread(() -> {
                    SettingBirthdayHandler.this.showLoading(false, "");
                    if (result.success) {
                        // setResultModel stores the OK result first; when isExit is true, it also
                        // finishes the screen.
                        SettingBirthdayHandler.this.setResultModel(isExit);

                        // Built by string concatenation; for example, starsignid 4 gives
                        // {"data":{"starsignid":4}}.
                        String jsonData = "{\"data\":{\"" + "starsignid" + "\":" + SettingBirthdayHandler.this.smodel.starsignid + "}}";
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STARSIGN_ID.value(), jsonData);

                        SettingBirthdayHandler.this.serverSaved = true;

                        // 保存成功メッセージ
                        if (!isExit) {
                            // The success dialog is shown only when the screen stays open.
                            Bundle b = NotificationDialog.makeBundle(SettingBirthdayHandler.this.getString(R.string.l_edit_profile),
                                    SettingBirthdayHandler.this.getString(R.string.l_saving_setting_data_done));
                            SettingBirthdayHandler.this.showDialog(58764, b);
                        }
                    } else {
                        // On failure, an error dialog is shown with an empty title. The values
                        // already written into smodel above stay as they are.
                        SettingBirthdayHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                    }
                });
            }
        });
        showLoading(true, "");

    }

    /**
     * 星座を計算して、星座種類を返す。 <br />
     * IMG用の星座を返すため、計算結果の値はINDEXとする
     *
     * @return 計算された星座
     */
    private TYPE_STARSIGN calculStarSign() {
        // Returns SIGN_NONE when either field is empty or is not a number.
        TYPE_STARSIGN starsign = TYPE_STARSIGN.SIGN_NONE;
        String month = String.valueOf(txtMonth.getText());
        String day = String.valueOf(txtDay.getText());
        if (!TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
            try {
                // MMdd形式の数値。
                int mmdd = Integer.parseInt(txtMonth.getText().toString()) * 100 + Integer.parseInt(txtDay.getText().toString());

                // Capricorn spans the end of the year, so it uses OR: 1225 and 105 both match. The
                // twelve ranges do not overlap and cover every valid date, so exactly one branch
                // sets the sign.
                if (mmdd >= 1222 || mmdd <= 119) {
                    starsign = TYPE_STARSIGN.SIGN_CAPRICONUS;
                }
                if (mmdd >= 120 && mmdd <= 218) {
                    starsign = TYPE_STARSIGN.SIGN_AQUARIUS;
                }
                if (mmdd >= 219 && mmdd <= 320) {
                    starsign = TYPE_STARSIGN.SIGN_PISCES;
                }
                if (mmdd >= 321 && mmdd <= 419) {
                    starsign = TYPE_STARSIGN.SIGN_ARIES;
                }
                if (mmdd >= 420 && mmdd <= 520) {
                    starsign = TYPE_STARSIGN.SIGN_TAURUS;
                }
                if (mmdd >= 521 && mmdd <= 621) {
                    starsign = TYPE_STARSIGN.SIGN_GEMINI;
                }
                if (mmdd >= 622 && mmdd <= 722) {
                    starsign = TYPE_STARSIGN.SIGN_CANCER;
                }
                if (mmdd >= 723 && mmdd <= 822) {
                    starsign = TYPE_STARSIGN.SIGN_LEO;
                }
                if (mmdd >= 823 && mmdd <= 922) {
                    starsign = TYPE_STARSIGN.SIGN_VIRGO;
                }
                if (mmdd >= 923 && mmdd <= 1023) {
                    starsign = TYPE_STARSIGN.SIGN_LIBRA;
                }
                if (mmdd >= 1024 && mmdd <= 1121) {
                    starsign = TYPE_STARSIGN.SIGN_SCORPIUS;
                }
                if (mmdd >= 1122 && mmdd <= 1221) {
                    starsign = TYPE_STARSIGN.SIGN_SAGITTARIUS;
                }

            } catch (Exception e) {
                // Parse failures are only logged, and the result stays SIGN_NONE.
                e.printStackTrace();
            }
        }

        return starsign;
    }

    /**
     * 閏年判定
     *
     * @param year 西暦
     * @return trueの場合は、閏年
     */
    private boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
    }

    private String getSignname(TYPE_STARSIGN signid) {

        // Indexes signName by ordinal, so only SIGN_NONE through SIGN_SAGITTARIUS have names.
        return signName[signid.ordinal()];
    }

    /**
     * 編集結果を戻すように、modelにセットしてfinish()。
     */
    private void setResultModel(boolean isExit) {
        // Only the first successful save of a real date change sets birthdaychanged. This shows
        // the mask and clears isEditedBirthday so Back no longer asks to save. A save that changes
        // only the visibility flag leaves both untouched.
        if (isEditedBirthday && !smodel.birthdaychanged) {
            smodel.birthdaychanged = true;
            layMask.setVisibility(View.VISIBLE);
            isEditedBirthday = false;
        }
        // The OK result with the edited model is stored even when the screen stays open. A later
        // Back then reports OK through serverSaved.
        Intent resultData = new Intent();
        resultData.putExtra("modeldata", smodel);
        setResult(Activity.RESULT_OK, resultData);

        if (isExit) {
            finish();
        }

    }

    // チェックウォッチャー
    private View.OnClickListener checkWatcher = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears all three boxes, then checks the tapped one. It enables save but does not set
            // isEditedBirthday, so Back after changing only the flag closes without asking.
            btnSave.setEnabled(true);
            chk1.setChecked(false);
            chk2.setChecked(false);
            chk3.setChecked(false);
            ((CheckBox) view).setChecked(true);
        }
    };

    /**
     * Every size is a base px value times mFactorSW, truncated by the int cast; for example, 70 at
     * a factor of 1.5 gives 105.
     */
    private void fitLayout(View root) {
        int tmpWidth;
        int tmpHeight;
        int infoHeight = (int) (70 * mFactorSW);
        int infoFontSize = (int) (FONT_SIZE * mFactorSW);

        int entryWidth = (int) (150 * mFactorSW);
        int entryHeight = (int) (85 * mFactorSW);

        TextView schoolNotSaveText = (TextView) root.findViewById(R.id.i_txt_all);
        // The three option labels share the same scaled font size and row height.
        schoolNotSaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoFontSize);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, schoolNotSaveText, infoHeight);
        TextView noneSaveText = (TextView) root.findViewById(R.id.i_txt_friend);
        noneSaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoFontSize);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, noneSaveText, infoHeight);
        TextView allSaveText = (TextView) root.findViewById(R.id.i_txt_none);
        allSaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoFontSize);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, allSaveText, infoHeight);

        // 注釈テキスト
        TextView noticeText = (TextView) root.findViewById(R.id.i_txt_notice);
        // 70 percent of the info font: 25 at a factor of 1.0 gives 17.
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (infoFontSize * 0.7));

        TextView birthdayText = (TextView) root.findViewById(R.id.i_txt_birth);
        birthdayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE * mFactorSW));
        // 60 percent of the info row height, which is 42 at a factor of 1.0.
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, birthdayText, (int) (infoHeight * 0.6));

        // 境界線(長い)
        View longline1 = root.findViewById(R.id.icn_line_1);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, longline1, (int) (20 * mFactorSW), 0, 0, 0);

        View longline2 = root.findViewById(R.id.icn_line_2);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, longline2, (int) (20 * mFactorSW), 0, 0, 0);

        // 日付選択分全体
        View toplay = root.findViewById(R.id.i_lay_yyyy);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, toplay, (int) (20 * mFactorSW), 0, 0, 0);
        tmpWidth = (int) (172 * mFactorSW);
        tmpHeight = (int) (233 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, toplay, tmpWidth, tmpHeight);

        View midlay = root.findViewById(R.id.i_lay_mm);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, midlay, 0, 0, 0, 0);
        tmpWidth = (int) (112 * mFactorSW);
        tmpHeight = (int) (233 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, midlay, tmpWidth, tmpHeight);

        View btmlay = root.findViewById(R.id.i_lay_dd);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, btmlay, 0, 0, (int) (20 * mFactorSW), 0);
        tmpWidth = (int) (116 * mFactorSW);
        tmpHeight = (int) (233 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btmlay, tmpWidth, tmpHeight);

        // ラジオボタン
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, chk1, 0, 0, (int) (20 * mFactorSW), 0);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, chk2, 0, 0, (int) (20 * mFactorSW), 0);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, chk3, 0, 0, (int) (20 * mFactorSW), 0);

        // 年部分、月部分、日部分
        EditText editView = (EditText) root.findViewById(R.id.i_img_picker_mid_yyyy);
        // The year, month and day views are cast to EditText here, although the fields hold them
        // as TextView. The layout must declare them as EditText or the cast throws.
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (42 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, editView, entryWidth, entryHeight);
        editView = (EditText) root.findViewById(R.id.i_img_picker_mid_mm);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (42 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, editView, entryWidth, entryHeight);
        editView = (EditText) root.findViewById(R.id.i_img_picker_mid_dd);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (42 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, editView, entryWidth, entryHeight);

        tmpWidth = (int) (172 * mFactorSW);
        tmpHeight = (int) (78 * mFactorSW);
        // Button widths match the column widths set above (172, 112 and 116). Top buttons are 78
        // high and bottom buttons 80.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnYearUp, tmpWidth, tmpHeight);
        tmpHeight = (int) (80 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnYearDown, tmpWidth, tmpHeight);
        tmpWidth = (int) (112 * mFactorSW);
        tmpHeight = (int) (78 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnMonthUp, tmpWidth, tmpHeight);
        tmpHeight = (int) (80 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnMonthDown, tmpWidth, tmpHeight);
        tmpWidth = (int) (116 * mFactorSW);
        tmpHeight = (int) (78 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnDayUp, tmpWidth, tmpHeight);
        tmpHeight = (int) (80 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, btnDayDown, tmpWidth, tmpHeight);

        tmpWidth = (int) (172 * mFactorSW);
        tmpHeight = (int) (75 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtYear, tmpWidth, tmpHeight);
        tmpWidth = (int) (112 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtMonth, tmpWidth, tmpHeight);
        tmpWidth = (int) (116 * mFactorSW);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtDay, tmpWidth, tmpHeight);


        tmpWidth = (int) (180 * mFactorSW);
        // The sign label is 180 wide and 70 percent of the info row height, with a scaled bottom
        // margin.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, txtStarsign, tmpWidth, (int) (infoHeight * 0.7));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtStarsign, 0, 0, 0, (int) (10 * mFactorSW));
        txtStarsign.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * mFactorSW));
    }

    /**
     * カウントアップ為の内部クラス。
     *
     */
    public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {

        // 間隔
        private static final int INTERVAL = 100;

        TYPE_DATE typeDate = TYPE_DATE.TYPE_NONE;
        int plusDate = 0;

        /**
         * Stores which field to step and the step size, +1 or -1, for each tick.
         */
        public ContinuouslyUp(TYPE_DATE type, int plus) {
            typeDate = type;
            plusDate = plus;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loops on a background thread until cancelled. cancel(true) also interrupts the
            // sleep, and the catch below ends the loop.
            while (!isCancelled()) {
                try {
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
                // Each tick is handed to onProgressUpdate on the UI thread, so calculTime never
                // runs off it. With an INTERVAL of 100 ms, a one-second hold steps about ten
                // times.
                publishProgress((Void[]) null);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            // Does the same work as a single button tap, but through calculTime directly rather
            // than handleButtons, so the birthdaychanged guard there does not apply.
            calculTime(typeDate, plusDate);
            displayStarsign();
        }
    }
}
