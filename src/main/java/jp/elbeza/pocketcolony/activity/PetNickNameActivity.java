/*
 * Shows a screen where the user enters or edits a pet's nickname and returns it to the calling
 * screen. Intent extras set the mode: CHANGE pre-fills the current name. They also set the planet
 * type (dog or cat), which selects the title image and label text. onCreate reads the extras, then
 * chooses drawables, loads bitmaps through RmpManager, scales the layout from a 640-pixel-wide
 * design, and wires the views, in that order, because each step reads fields set by the one
 * before. OK sends back the trimmed name and planet index with RESULT_OK, while back finishes
 * without setting a result.
 */
package jp.elbeza.pocketcolony.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

public class PetNickNameActivity extends AbstractActivity {

    /**
     * REGISTER and CHANGE are values of the "ba_loading_type" extra; only CHANGE is tested here,
     * to pre-fill the field with "ba_nickname".
     */
    public static final int REGISTER = 0x2710;

    public static final int CHANGE = 0x2711;

    /**
     * Stays 0 when the intent has no extras, which matches neither REGISTER nor CHANGE, so the
     * field starts empty.
     */
    private int loadingType;

    /**
     * Font size in design pixels; code multiplies it by SC_FACTOR before use.
     */
    public static final int FONT_SIZE = 28;

    private Activity _act; // 버튼 클릭과 관련되어 Runnable언어를 사용할때 참조가 사용될 변수

    /**
     * Screen width divided by the 640-pixel design width, set in onCreate before _fitLayout and
     * _init read it. For example, a 1080-pixel-wide screen gives 1.6875, so the 122-pixel title
     * bar becomes (int) 205.875 = 205 pixels.
     */
    private float SC_FACTOR = 0;

    /**
     * Starts as the dog ordinal from the constructor and is replaced by the "ba_pet_planet_no"
     * extra when extras exist.
     */
    private int planetTypeIndex;

    private RmpManager rmpManager;

    private EditText editTxtView_Top;
    private Button okBtn;
    private Button titleRbtn;

    /**
     * Drawable ids filled in by resourceIndexBinding; they stay 0 if the planet type is neither
     * dog nor cat.
     */
    private int bgi_list_header_pet_namesapce;

    private int bgi_input_box_460;

    private int title_pet_nickname;

    private int icn_name_tips;

    /**
     * Empty unless the screen opens in CHANGE mode; _init copies it into the edit field.
     */
    private String init_nickname = "";

    private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;

    public PetNickNameActivity() {
        super();
        rmpManager = null;

        planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            // Bundle.getInt returns 0 for a missing key, so an intent without this extra takes
            // neither mode path.
            loadingType = extras.getInt("ba_loading_type");

            if (loadingType == CHANGE) {
                init_nickname = extras.getString("ba_nickname");
            }

            planetTypeIndex = extras.getInt("ba_pet_planet_no");
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scr_act_pet_nickname);

        overridePendingTransition(0, 0);

        // Must run before _loadBitmap and _init, which use the drawable ids it sets; it decides
        // from the planetTypeIndex field, not from its argument.
        resourceIndexBinding(planetTypeIndex);

        // act 변수.
        _act = this;

        mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);

        // Must be computed before _fitLayout and _init, since every size they set is a design
        // value times this factor.
        SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;

        // Bitmaps are attached first, then views are resized, then text, listeners and filters are
        // set.
        _loadBitmap();
        _fitLayout();
        _init();
    }

    @Override
    protected void onDestroy() {
        // Releases the bitmaps held by the manager before the background is recycled and
        // references are unbound.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_lay_background);
        ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
        super.onDestroy();
        // Unregisters the closing receiver created in onCreate from the app-local broadcast
        // manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Passes null so buttonClickSound plays nothing for the hardware back key; the activity
        // then finishes with no result.
        PetNickNameActivity.this.onBack(null);
    }

    /**
     * Dog and cat share the header, input box and tip icon; only the title image differs.
     */
    private void resourceIndexBinding(int langIndex) {

        if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
            // dog.


            bgi_list_header_pet_namesapce = R.drawable.bgi_list_header_pet_namesapce;

            bgi_input_box_460 = R.drawable.bgi_input_box_460;

            icn_name_tips = R.drawable.icn_name_tips;

            title_pet_nickname = R.drawable.title_pet_nickname;

        } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            // cat.

            bgi_list_header_pet_namesapce = R.drawable.bgi_list_header_pet_namesapce;

            bgi_input_box_460 = R.drawable.bgi_input_box_460;

            icn_name_tips = R.drawable.icn_name_tips;

            title_pet_nickname = R.drawable.title_pet_cat_nickname;
        }

    }

    /**
     * Any earlier manager is cleared and dropped before a new one is built, so calling this again
     * does not leave a second set of bitmaps attached. It then sets backgrounds for the title bar
     * and input box and the tip icon's image source.
     */
    private void _loadBitmap() {
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        rmpManager = new RmpManager(this, getWindow());
        rmpManager.addBackgroundBitmap(R.id.i_lay_sign_titlebar, bgi_list_header_pet_namesapce);
        rmpManager.addBackgroundBitmap(R.id.i_edt_top, bgi_input_box_460);

        rmpManager.addSrcBitmap(R.id.i_img_cmt_tip, icn_name_tips);
    }

    /**
     * Positions and sizes are design pixels for a 640-wide screen; the int cast truncates each
     * scaled value.
     */
    private void _fitLayout() {
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_sign_titlebar),
                (int) (122.0f * SC_FACTOR));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_l),
                (int) (18.0f * SC_FACTOR), (int) (10.0f * SC_FACTOR), (int) (70.0f * SC_FACTOR),
                (int) (74.0f * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_titlebar_r),
                (int) (554.0f * SC_FACTOR), (int) (10.0f * SC_FACTOR), (int) (70.0f * SC_FACTOR),
                (int) (78.0f * SC_FACTOR));

        LinearLayout signContentBox = (LinearLayout) findViewById(R.id.i_lay_signbox_lnr);

        // -100000 keeps the current margin / position
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, signContentBox, -100000,
                (int) (20.0f * SC_FACTOR), -100000, -100000,
                (int) (586.0f * SC_FACTOR), (int) (600.0f * SC_FACTOR));
        signContentBox.setPadding((int) (63.0f * SC_FACTOR), (int) (0.0f * SC_FACTOR), (int) (63.0f * SC_FACTOR),
                (int) (10.0f * SC_FACTOR));
    }

    private void _init() {

        // TITLE
        titleRbtn = (Button) findViewById(R.id.i_btn_titlebar_r);

        TextView topTitle = (TextView) this.findViewById(R.id.i_txt_top);

        editTxtView_Top = (EditText) this.findViewById(R.id.i_edt_top);

        TextView txt_cmt_top_01 = (TextView) this.findViewById(R.id.i_txt_cmt_top_01);

        ImageView img_cmt_tip = (ImageView) this.findViewById(R.id.i_img_cmt_tip);
        okBtn = (Button) this.findViewById(R.id.i_btn_ok);

        // 제목.
        ImageView frameTitle_text = (ImageView) findViewById(R.id.i_img_title);
        // Blocks line feeds in the nickname; it is installed at the end of _init together with the
        // length limit.
        InputFilter inputFilter = StringUtil.getTextViewLineFeedDisableFilter();

        frameTitle_text.setImageResource(title_pet_nickname);

        // -100000 keeps the title's current x position, as in _fitLayout.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, frameTitle_text, -100000,
                (int) (25 * SC_FACTOR), (int) (453 * SC_FACTOR), (int) (56 * SC_FACTOR));

        // title button done
        titleRbtn.setVisibility(View.VISIBLE);
        titleRbtn.setEnabled(true);

        // Box Top
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE * SC_FACTOR + 1));
        topTitle.setTextColor(0xFFBA6363);

        if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
            // dog.
            topTitle.setText(R.string.l_pet_tag_nickname_dog);
        } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            // cat.
            topTitle.setText(R.string.l_pet_tag_nickname_cat);
            // For cats this replaces the scaled pixel size with 15 in the default scaled-sp unit,
            // so the cat label does not follow SC_FACTOR.
            topTitle.setTextSize(15.0f);
        }

        topTitle.setGravity(Gravity.CENTER);

        // eidt top
        editTxtView_Top.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE * SC_FACTOR));
        editTxtView_Top.setTextColor(0xFF000000);

        editTxtView_Top.setPadding((int) (20.0f * SC_FACTOR), 0, (int) (20.0f * SC_FACTOR), 0);

        editTxtView_Top.setText(init_nickname);

        editTxtView_Top.setHint(R.string.l_pet_hint_nickname);

        // text
        txt_cmt_top_01.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0f * SC_FACTOR));
        txt_cmt_top_01.setTextColor(0xFFD7918F);
        txt_cmt_top_01.setText(R.string.l_signup_hint_nickname_cmt_01);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, img_cmt_tip, -100000,
                -100000, (int) (28.0f * SC_FACTOR), (int) (28.0f * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, editTxtView_Top, -100000,
                (int) (10.0f * SC_FACTOR), (int) (460.0f * SC_FACTOR), (int) (70.0f * SC_FACTOR));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, okBtn, -100000,
                (int) (40.0f * SC_FACTOR), (int) (324.0f * SC_FACTOR), (int) (104.0f * SC_FACTOR));

        editTxtView_Top.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Enables OK while the field holds text and disables it when the field is empty,
                // so an empty field cannot be submitted.
                if (editTxtView_Top.getText().length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickSound(v);
                // Click listeners already run on the UI thread, so runOnUiThread runs this block
                // immediately instead of posting it.
                _act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Intent resultIntent = new Intent();
                        // Returns the trimmed nickname together with the planet index, so the
                        // caller knows which pet type the name belongs to.
                        resultIntent.putExtra("ba_pet_nickname",
                                StringUtil.trimOnlySpace(editTxtView_Top.getText().toString()));
                        resultIntent.putExtra("ba_pet_planet_no", planetTypeIndex);
                        setResult(Activity.RESULT_OK, resultIntent);
                        _act.finish();
                    }
                });
            }
        });

        // setFilters replaces any existing filters with the line-feed blocker and a 16-length
        // limit. They are set after the initial text, so only later edits pass through them.
        editTxtView_Top.setFilters(new InputFilter[] { inputFilter,
                new StringUtil.LimitLengthFilter(16, editTxtView_Top, this
                        .getBaseContext()) });
    }


    /**
     * Plays only when a view is given. Any exception from the sound call is ignored, so the click
     * action still runs.
     */
    private void buttonClickSound(View v) {
        if (v != null) {
            try {
                SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
            } catch (Exception e) {
            }
        }
    }

    // clicked : onBack
    public void onBack(View btnView) {
        // onBackPressed passes null here, so only real button presses make a sound before the
        // activity finishes without a result.
        buttonClickSound(btnView);

        finish();
    }

}
