/*
 * Builds a two-button notification popup and sizes it to the screen. Its title, message, button
 * set, button labels, text alignment and button colours all come from a Bundle. The static
 * makeBundle overloads fill that Bundle, each adding keys on top of a simpler overload. prepare
 * reads the Bundle after fitLayout has scaled the views to the screen width. handlePopupButtons
 * intercepts two button ids and opens another dialog, using parameters that makeParamsForProfile
 * builds from the shared PocketColonyDirector state; every other id goes to the base class.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * 有効な招待コードのお知らせポップアップ
 */
public class ValidInviteNotificationDialog extends AbstractCommonDialog
{
    public static final String DATA_KEY_S_TITLE = "title";
    public static final String DATA_KEY_S_MESSAGE = "message";
    //Integerの1～4のいずれか
    public static final String DATA_KEY_I_BUTTONS = "buttons";
    public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
    public static final String DATA_KEY_B_ALLIGN_LEFT = "msg_align_left";
    public static final String DATA_KEY_B_ALLIGN_RIGHT = "msg_align_right";
    public static final String DATA_KEY_B_BUTTON_COLORS = "buttonColors";
	public static final String DATA_KEY_B_SET_MARGIN = "set_margin";
    //拡大率
    public static final double FONT_RATE = 0.039;

    //ダイアログ表示用のBundleを作ります
    public static Bundle makeBundle(String title, String message){
        // Holds only title and message; prepare then falls back to one button because the buttons
        // key is absent.
        Bundle b = new Bundle();

        b.putString(DATA_KEY_S_TITLE, title);
        b.putString(DATA_KEY_S_MESSAGE, message);
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons){
        Bundle b = null;
        b = makeBundle(title, message);
        // Each longer overload starts from this one, so every bundle it builds carries title,
        // message and button count.
        b.putInt(DATA_KEY_I_BUTTONS,buttons);
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId){

        Bundle b = null;
        b = makeBundle(title, message, buttons);
        // The caller id goes under "userdata" as an int. The overloads below add a second value
        // under "userdata2", stored as a String, int, long or Serializable depending on which
        // overload the argument type selects.
        b.putInt("userdata", callerId);
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId,
                                    String extraTag) {

        Bundle b = null;
        b = makeBundle(title, message, buttons);
        b.putInt("userdata", callerId);
        // A null extra leaves "userdata2" out rather than storing null, so a reader sees the key
        // as absent.
        if (extraTag != null) {
            b.putString("userdata2", extraTag);
        }
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId,
                                    Integer extra) {
        Bundle b = null;
        b = makeBundle(title, message, buttons);
        b.putInt("userdata", callerId);
        if (extra != null) {
            b.putInt("userdata2", extra);
        }
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId,
                                    Integer extra, int bbs_type) {
        Bundle b = null;
        b = makeBundle(title, message, buttons);
        b.putInt("userdata", callerId);
        if (extra != null) {
            b.putInt("userdata2", extra);
        }
        // Only a positive bbs_type is stored; zero or a negative value leaves "bbstype" absent.
        if (bbs_type > 0) {
            b.putInt("bbstype",bbs_type);
        }

        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId,
                                    Long extra) {

        Bundle b = null;
        b = makeBundle(title, message, buttons);

        b.putInt("userdata", callerId);
        if (extra != null) {
            b.putLong("userdata2", extra);
        }
        return b;
    }
    public static Bundle makeBundle(String title, String message, int buttons, int callerId,
                                    Serializable extra) {
        Bundle b = null;
        b = makeBundle(title, message, buttons);

        b.putInt("userdata", callerId);
        if (extra != null) {
            b.putSerializable("userdata2", extra);
        }
        return b;
    }

    private TextView txtDesc;
    /**
     * Screen-width scale with 640 px as the design width; a 1080 px wide screen gives 1080 / 640 =
     * 1.6875.
     */
    private double mFactorSW;
    int item_height;

    //コンストラクタ　ダイアログのレイアウトセット
    public ValidInviteNotificationDialog(Context context) {
        super(context);
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
        // At a factor of 1.6875 this is (int)101.25 = 101 px.
        item_height = (int)(mFactorSW * 60);

        this.setContentView(R.layout.pop_notification_valid_code);

        //ボタンのIDを保持
        this.registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);

        this.setBackbuttonRefButton(R.id.i_btn_negative);
    }

    //アクティビティからこのクラスが呼ばれた時の処理
    //表示ダイアログの設定等
    public void prepare(Bundle data)
    {
        // A null bundle returns before super.prepare and fitLayout, leaving the views as any
        // earlier prepare set them.
        if(data == null){
            return;
        }
        super.prepare(data);
        // Scaling sets only sizes, padding and text sizes, so running it before the texts are
        // filled in does not affect their content.
        fitLayout();

        //タイトル
        TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
        txtTitle.setText(data.getString(DATA_KEY_S_TITLE));

        //デスクリプション
        txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
        txtDesc.setText(data.getString(DATA_KEY_S_MESSAGE));
        // Makes the message scrollable by touch when it is longer than its TextView can show.
        txtDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        //ボタン
        Button btnPositive = (Button) findViewById(R.id.i_btn_positive);
        Button btnNegative = (Button) findViewById(R.id.i_btn_negative);

        // A missing key gives mode 1, which hides the positive button and turns the negative one
        // into a confirm button with the positive background. Modes 2 to 4 show both buttons with
        // different label pairs. Any other value matches no branch and leaves visibility, labels
        // and backgrounds as the layout or an earlier prepare set them.
        int buttons = data.getInt(DATA_KEY_I_BUTTONS, 1);//ボタンはこの4つのどれか
        if(buttons == 1){
            btnPositive.setVisibility(View.GONE);
            btnNegative.setText(R.string.l_confirm);
            btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);

        }else if(buttons == 2){
            btnPositive.setVisibility(View.VISIBLE);
            btnNegative.setText(R.string.l_no);
            btnPositive.setText(R.string.l_ok);

        }else if(buttons == 3){
            btnPositive.setVisibility(View.VISIBLE);
            btnNegative.setText(R.string.l_dont_save_and_close);
            btnPositive.setText(R.string.l_save_and_close);
        }else if(buttons == 4){
            btnPositive.setVisibility(View.VISIBLE);
            btnNegative.setText(R.string.l_goback_hira);
            btnPositive.setText(R.string.l_ok);
        }

        //ボタン名変更 引数に配列を与えるとボタンの文字を変えることが出来る
        if(data.containsKey(DATA_KEY_SA_BUTTON_NAMES)){
            // Runs after the mode labels, so custom names override them. Index 0 labels the
            // negative button and index 1 the positive one, and extra entries are ignored. For
            // example, {"Cancel"} with mode 2 gives "Cancel" on the negative button and the l_ok
            // label on the positive one.
            String[] buttonNames = data.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
            if(buttonNames.length > 0){
                btnNegative.setText(buttonNames[0]);
            }

            if(buttonNames.length > 1){
                btnPositive.setText(buttonNames[1]);
            }
        }
        //本文の文字寄せをします
        if(data.containsKey(DATA_KEY_B_ALLIGN_LEFT)){

            // The left key wins whenever it is present. If it is present but false, the right key
            // is not checked at all and gravity keeps its earlier value.
            if(data.getBoolean(DATA_KEY_B_ALLIGN_LEFT)){
                //left
                txtDesc.setGravity(Gravity.START);
            }
        }else if(data.containsKey(DATA_KEY_B_ALLIGN_RIGHT)){

            if(data.getBoolean(DATA_KEY_B_ALLIGN_RIGHT)){
                //right
                txtDesc.setGravity(Gravity.END);
            }
        }

        //ボタンの色指定
        if(data.containsKey(DATA_KEY_B_BUTTON_COLORS)){

            // A true flag swaps the usual backgrounds, putting the positive drawable on the
            // negative button. Without the key, modes other than 1 get the usual pair, while mode
            // 1 keeps the positive drawable set above. A key that is present but false changes
            // nothing.
            if(data.getBoolean(DATA_KEY_B_BUTTON_COLORS)){
                btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
                btnPositive.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
            }
        }else if(buttons != 1){
            btnNegative.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
            btnPositive.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
        }
    }

    public static void setButtonColors(int negative, int positive)
    {
    }

    //画面表示後
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

    }

    /**
     * Listener to handle pops behaviour
     * @param v
     * @param btn_id
     * @param clue
     */
    public boolean handlePopupButtons(View v, int btn_id, Object clue)
    {
        // Both handled ids open dialog 58768 with profile parameters that differ only in the block
        // flag, and both return true without calling the base handler. The dialog is skipped while
        // the owner activity is finishing, but true is still returned.
        if (btn_id == 48763) {
            if(!getOwnerActivity().isFinishing()){
                getOwnerActivity().showDialog(
                        58768,
                        makeParamsForProfile("Y"));
            }
            return true;
        }else if(btn_id == 48765){
            if(!getOwnerActivity().isFinishing()){
                getOwnerActivity().showDialog(
                        58768,
                        makeParamsForProfile("N"));
            }
            return true;
        }else{
            return super.handlePopupButtons(v,btn_id,clue);
        }
    }

    public Bundle makeParamsForProfile(String block){
        // The director's stored colonian set is used when present; otherwise one is built from the
        // current room id.
        ProfileDialog.UserColonianIdSet colonianIdSet = PocketColonyDirector.getInstance().getColonianSet();
        if (colonianIdSet == null) {
            colonianIdSet = new ProfileDialog.UserColonianIdSet(PocketColonyDirector.getInstance().getRoomMid());
        }

        ProfileM profileM = PocketColonyDirector.getInstance().getProfileModel();
        // Writes the flag into the director's shared ProfileM instance, so anything else holding
        // that model sees the change.
        profileM.block = block;

        Bundle b = new Bundle();
        b.putSerializable("profile", profileM);
        b.putInt("userdata", 58768);
        // Stores a new set holding just the user id, not the director's object itself.
        b.putSerializable("userdata2", new ProfileDialog.UserColonianIdSet(colonianIdSet.userId));
        b.putBoolean("toRoom", true);

        // The set is cleared after being read, so the next call falls back to the room id unless a
        // new set is stored in between.
        PocketColonyDirector.getInstance().setColonianSet(null);

        return b;
    }

    //各パーツの大きさをきめる
    private void fitLayout(){

        //[1]大枠のアレ達
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_title),(int)(575*mFactorSW),(int)(64*mFactorSW));
        // Every size here is the 640 px design value times mFactorSW, truncated to int; at 1.6875
        // the 575 by 64 title above becomes 970 by 108 px.
        TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
        // Text sizes are set in raw pixels, so they follow the screen-width scale rather than the
        // user's font scale; 30 design px becomes (int)50.6 = 50 px at 1.6875.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(30 * mFactorSW));

        //[2]本文枠あれこれ
        View text;
        text = findViewById(R.id.i_txt_noti_desc);
        ((TextView)text).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(28 * mFactorSW));
        text.setVisibility( View.VISIBLE );
        // Padding is scaled the same way: left and right 7, top 15, bottom 20 design px.
        text.setPadding((int)(7*mFactorSW), (int)(15*mFactorSW), (int)(7*mFactorSW), (int)(20*mFactorSW));

        //[3]ボタンあれ

        View dialogbtn;
        dialogbtn = findViewById(R.id.i_btn_negative);
        ((Button)dialogbtn).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(28 * mFactorSW));
        dialogbtn.setPadding(0, 0, 0, (int)(12 * mFactorSW));
        // Both buttons get the same 228 by 80 design size, which is 384 by 135 px at 1.6875.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialogbtn,(int)(228 * mFactorSW),(int)(80 * mFactorSW));
        dialogbtn = findViewById(R.id.i_btn_positive);
        ((Button)dialogbtn).setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(28 * mFactorSW));
        dialogbtn.setPadding(0, 0, 0, (int)(12 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialogbtn,(int)(228 * mFactorSW),(int)(80 * mFactorSW));

        // The side frame strips get only a scaled width of 22 design px; the other argument is the
        // fixed -100000 value used across these calls.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml),(int)(22 * mFactorSW),-100000);LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr),(int)(22 * mFactorSW),-100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub),(int)(22 * mFactorSW),-100000);LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub),(int)(22 * mFactorSW),-100000);
        //下枠
        LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb),(int)(22 * mFactorSW),(int)(34 * mFactorSW));
        // The bottom middle strip gets only a scaled height, with -100000 passed for its width.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb),-100000,(int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb),(int)(22 * mFactorSW),(int)(34 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_buttons),-100000,(int)(80 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom),(int)(575 * mFactorSW),(int)(34 * mFactorSW));
    }
}
